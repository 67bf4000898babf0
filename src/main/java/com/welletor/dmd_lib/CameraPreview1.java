package com.welletor.dmd_lib;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class CameraPreview1 extends SurfaceView implements SurfaceHolder.Callback {

    private String TAG = "DMD_Library";
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * Tracks whether the preview is running so that start and stop are not repeated.
     */
    private boolean mIsCameraStarted = false;


    public CameraPreview1(Context context, Camera camera) {
        super(context);
        mCamera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // deprecated setting
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void startPreview() {
        if (mCamera != null && !mIsCameraStarted) {
            try {
                mCamera.startPreview();
                // The flag is set only when startPreview did not throw. After a swallowed failure
                // it stays false, so a later call tries again.
                mIsCameraStarted = true;
            } catch (Exception e) {
            }
        }
    }

    public void stopPreview() {
        if (mCamera != null && mIsCameraStarted) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
            } finally {
                // The flag is cleared even when stopPreview throws, so the next startPreview is
                // not skipped.
                mIsCameraStarted = false;
            }
        }
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (mHolder.getSurface() == null) {
            // Preview surface does not exist
            return;
        }

        // With no camera set yet, nothing is attached. setCamera alone never starts the preview.
        if (mCamera == null) {
            return;
        }

        try {
            // The preview is stopped before the holder is reattached and then restarted. If
            // setPreviewDisplay throws, the preview stays stopped.
            stopPreview();
            mCamera.setPreviewDisplay(mHolder);
            // Start preview with new settings
            startPreview();
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
