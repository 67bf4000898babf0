// Stand-in for the device's OpenGL ES stack behind android.opengl.GLSurfaceView (EGL, the GPU
// driver and GLES20), which the Android host here (Robolectric) does not emulate: the view's
// render thread is a plain thread that, once the device has given the view its surface, calls the
// renderer as GLSurfaceView does (surface created, size changed, a frame for each render request
// or continuously) and runs the queued events between frames. The GL calls go nowhere. The tests
// install it through robolectric.properties, as the device has its GPU.
package stubdevice;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;

import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> null);

    private final ArrayDeque<Runnable> events = new ArrayDeque<>();
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean paused;
    private boolean hasSurface;
    private boolean created;
    private boolean sizeChanged;
    private boolean renderRequested;
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        Thread thread = new Thread(this::render, "GLThread");
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected synchronized void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        notifyAll();
    }

    @Implementation
    protected synchronized void requestRender() {
        renderRequested = true;
        notifyAll();
    }

    @Implementation
    protected synchronized void queueEvent(Runnable event) {
        events.add(event);
        notifyAll();
    }

    @Implementation
    protected synchronized void onPause() {
        paused = true;
    }

    @Implementation
    protected synchronized void onResume() {
        paused = false;
        notifyAll();
    }

    @Implementation
    protected synchronized void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        notifyAll();
    }

    @Implementation
    protected synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
        sizeChanged = true;
        renderRequested = true;
        notifyAll();
    }

    @Implementation
    protected synchronized void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private synchronized boolean readyToDraw() {
        return hasSurface && !paused && width > 0 && height > 0
                && (renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    private void render() {
        while (true) {
            Runnable event;
            boolean resized;
            synchronized (this) {
                while (events.isEmpty() && !readyToDraw()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                event = events.poll();
                resized = sizeChanged;
                if (event == null) {
                    sizeChanged = false;
                    renderRequested = false;
                }
            }
            if (event != null) {
                event.run();
                continue;
            }
            if (!created) {
                renderer.onSurfaceCreated(GL, null);
                created = true;
            }
            if (resized) renderer.onSurfaceChanged(GL, width, height);
            renderer.onDrawFrame(GL);
        }
    }

    /** GLES20's calls on the device's driver, which draw nothing here. */
    @Implements(GLES20.class)
    public static class GLES {
        @Implementation
        public static void __staticInitializer__() {
        }

        @Implementation
        protected static void glClearColor(float red, float green, float blue, float alpha) {
        }

        @Implementation
        protected static void glClear(int mask) {
        }
    }
}
