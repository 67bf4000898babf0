/*
 * Drives PanoramaExample under Robolectric. showPanorama writes a 2000x500 JPEG, starts the
 * activity with its path and hands the GL view's fake surface holder a 480x320 surface. It then
 * waits until the example reports loading and Viewer's static fields show that path and width. The
 * tests send synthesized touches and Back, then poll Viewer's statics (yaw, zoom, touching,
 * released, framesDrawn), which another thread writes. That is why waitFor polls and idles the
 * main looper rather than asserting at once.
 */
package com.welletor.viewerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.nativesystem.Viewer;
import com.welletor.example.PanoramaExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DMDViewerTest {

    /** Lets the main looper and the render thread run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 10-second deadline makes a wait that never ends fail the test with an AssertionError
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Running the main looper's pending work lets anything posted to the main thread
            // complete between checks. The sleep gives other threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The varargs hold x,y pairs, one per pointer, with ids 0 to count-1. For example,
     * (200,160,280,160) gives two fingers. Every event of a gesture shares one down time.
     */
    private static MotionEvent touch(long down, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private File panorama;

    /** The example showing a panorama, once the device gave its GL view a 480x320 surface. */
    private ActivityController<PanoramaExample> showPanorama() throws Exception {
        panorama = new File(RuntimeEnvironment.getApplication().getCacheDir(), "aisle.jpg");
        try (FileOutputStream out = new FileOutputStream(panorama)) {
            Bitmap.createBitmap(2000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ActivityController<PanoramaExample> controller = Robolectric.buildActivity(PanoramaExample.class,
                new Intent().putExtra(PanoramaExample.PANORAMA, panorama.getPath())).setup();
        PanoramaExample example = controller.get();
        SurfaceView view = findGlView(example.getWindow().getDecorView());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Each registered callback is told of the surface and then its 480x320 size, in the order
        // the device gives them.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 480, 320);
        }
        waitFor(() -> example.loaded && panorama.getPath().equals(Viewer.panoramaPath) && Viewer.width == 480);
        return controller;
    }

    @Test
    public void aPanoramaIsShownTurnedByADragZoomedByAPinchAndReleased() throws Exception {
        ActivityController<PanoramaExample> controller = showPanorama();
        PanoramaExample example = controller.get();
        try {
            SurfaceView view = findGlView(example.getWindow().getDecorView());
            assertTrue(Viewer.spherical);

            long down = SystemClock.uptimeMillis();
            // A 240-pixel horizontal drag, half the 480-pixel width, is expected to turn the yaw
            // to -180 within 0.01.
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100, 160));
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 340, 160));
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 340, 160));
            waitFor(() -> !Viewer.touching);
            assertEquals(-180f, Viewer.yaw, 0.01f);

            // A later down time makes the pinch a separate gesture from the drag.
            down = SystemClock.uptimeMillis() + 1000;
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 200, 160));
            // POINTER_DOWN with index 1 shifted into the action adds the second finger at x 280.
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 160, 280, 160));
            // Five moves spread the fingers 20 pixels further each side per step, ending at x 100
            // and 380.
            for (int spread = 20; spread <= 100; spread += 20) {
                view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 200 - spread, 160, 280 + spread, 160));
            }
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 160, 380, 160));
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 100, 160));
            waitFor(() -> Viewer.zoom > 1f && !Viewer.touching);

            example.onBackPressed();
            // released on the render thread: no frame is drawn after it, while the timer still runs
            long end = System.currentTimeMillis() + 10000;
            // This loop does not idle the main looper; it waits only for the release to be
            // reported.
            while (!Viewer.released) {
                if (System.currentTimeMillis() > end) throw new AssertionError("never released");
                Thread.sleep(10);
            }
            // The frame count unchanged over 100 ms shows that no frame is drawn after release.
            int drawn = Viewer.framesDrawn;
            Thread.sleep(100);
            assertEquals(drawn, Viewer.framesDrawn);
            // The activity finishes when the viewer calls onReleased.
            waitFor(example::isFinishing);
        } finally {
            // The lifecycle is driven to destroy even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aPausedViewerIsReleased() throws Exception {
        ActivityController<PanoramaExample> controller = showPanorama();
        PanoramaExample example = controller.get();
        try {
            // Back comes only after pause, so the release must still complete while the viewer is
            // paused.
            controller.pause();
            example.onBackPressed();
            waitFor(() -> Viewer.released && example.isFinishing());
        } finally {
            controller.stop().destroy();
        }
    }

    /**
     * Searches the view tree depth-first and returns the first ViewerGLView, or null if none is
     * found.
     */
    private static SurfaceView findGlView(View view) {
        if (view instanceof ViewerGLView) return (SurfaceView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findGlView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
