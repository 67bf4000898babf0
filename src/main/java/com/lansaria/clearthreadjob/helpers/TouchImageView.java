/*
 * Zooms the whole view with a pinch by scaling it about its pivot, keeping the scale between 1 and
 * 4; isZoomed lets a pager decide whether a drag belongs to the photo.
 */
package com.lansaria.clearthreadjob.helpers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with a pinch, from its own size up to four times.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the product, so a scale of 3 with a factor of 1.5 gives 4.5, cut to 4;
                // shrinking stops at 1.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    /** Shows the photo file at the uri, decoded to a bitmap. */
    @Override
    public void setImageURI(Uri uri) {
        setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Reports the event as handled while a pinch is in progress, so the rest of its pointer
        // events keep arriving.
        return super.onTouchEvent(event) || scaleDetector.isInProgress();
    }
}
