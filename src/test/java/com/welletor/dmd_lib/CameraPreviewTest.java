/*
 * Checks two camera preview views on Robolectric. For CameraPreview1, a repeated startPreview
 * leaves the shadow camera previewing, and stopPreview then startPreview toggles it. For
 * CameraPreview2, measure() under AT_MOST bounds fits the set aspect ratio inside the given space.
 */
package com.welletor.dmd_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aCamerasPreviewStartsOnceAndStops() {
        Camera camera = Camera.open();
        CameraPreview1 preview = new CameraPreview1(context, camera);
        preview.startPreview();
        // A second start while already previewing must leave the camera previewing.
        preview.startPreview();
        assertTrue(shadowOf(camera).isPreviewing());
        preview.stopPreview();
        assertFalse(shadowOf(camera).isPreviewing());
        preview.startPreview();
        assertTrue(shadowOf(camera).isPreviewing());
    }

    /**
     * Measures the view with AT_MOST specs and returns "WxH" for a one-line comparison.
     */
    private static String measured(CameraPreview2 preview, int width, int height) {
        preview.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        return preview.getMeasuredWidth() + "x" + preview.getMeasuredHeight();
    }

    @Test
    public void theTextureViewFitsTheRatioInsideTheSpaceItIsGiven() {
        CameraPreview2 preview = new CameraPreview2(context);
        // With no ratio set, the view takes the whole space offered.
        assertEquals("1080x1920", measured(preview, 1080, 1920));
        preview.setAspectRatio(4, 3);
        // A 4:3 ratio in 1080x1920 is limited by width: 1080 * 3 / 4 = 810 high.
        assertEquals("1080x810", measured(preview, 1080, 1920));
        // In 1920x1080 it is limited by height: 1080 * 4 / 3 = 1440 wide.
        assertEquals("1440x1080", measured(preview, 1920, 1080));
    }
}
