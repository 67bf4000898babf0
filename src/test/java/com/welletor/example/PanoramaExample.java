package com.welletor.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.welletor.viewerlibrary.DMDViewer;

/**
 * The panorama library's example, as a caller writes it: a DMDViewer for the panorama image named
 * by the intent is put into the screen's layout, paused and resumed with the screen, and released
 * on Back; the screen closes once the viewer reports it released.
 */
public class PanoramaExample extends Activity implements DMDViewer.DMDViewerCallBacks {
    public static final String PANORAMA = "PANORAMA";

    private final DMDViewer viewer = new DMDViewer();
    public volatile boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(viewer.init(this, getIntent().getStringExtra(PANORAMA), 360, "s", this));
        setContentView(layout);
    }

    @Override
    protected void onPause() {
        viewer.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewer.resume();
    }

    @Override
    public void onBackPressed() {
        viewer.release();
    }

    @Override
    public void onFinishLoading(boolean success) {
        loaded = success;
    }

    @Override
    public void afterPanoLoad() {
    }

    @Override
    public void onReleased() {
        finish();
    }
}
