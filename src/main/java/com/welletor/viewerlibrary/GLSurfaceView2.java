package com.welletor.viewerlibrary;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView whose drawn frames reach the screen only once buffer swapping is enabled; until
 * then its renderer is set up and sized but draws nothing. release() ends the render thread.
 */
public class GLSurfaceView2 extends GLSurfaceView {

    /** The renderer's calls, on the render thread. */
    public interface Renderer extends GLSurfaceView.Renderer {
    }

    private volatile boolean bufferSwapEnabled = false;

    public GLSurfaceView2(Context context, final Renderer renderer) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                if (bufferSwapEnabled) {
                    renderer.onDrawFrame(gl);
                }
            }
        });
    }

    public void enableBufferSwap() {
        bufferSwapEnabled = true;
    }

    /** Stops rendering and ends the render thread; the view draws nothing more. */
    public void release() {
        bufferSwapEnabled = false;
        onPause();
    }
}
