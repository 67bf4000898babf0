// Stand-in for the native panorama renderer (com.nativesystem.Viewer), which can't be had here.
// It draws nothing: it keeps what the viewer hands it (the panorama, the view's size) and turns
// the touches into a viewing direction and zoom, so that the library's code runs and can be read.
package com.nativesystem;

import android.content.Context;

public class Viewer {
    public static Context mContext;

    public static String panoramaPath;
    public static boolean spherical;
    public static boolean rotated;
    public static int fov;
    public static int width;
    public static int height;
    public static int framesDrawn;
    public static boolean released;
    /** Viewing direction in degrees and zoom factor, moved by the touches. */
    public static float yaw;
    public static float pitch;
    public static float zoom = 1f;
    private static float lastX;
    private static float lastY;
    private static float zoomAtStart = 1f;
    public static boolean touching;

    public static void loadPanorama(String path, boolean rotated90, int fieldOfView) {
        panoramaPath = path;
        spherical = false;
        rotated = rotated90;
        fov = fieldOfView;
        released = false;
    }

    public static void loadPanoramaSpherical(String path, boolean rotated90) {
        panoramaPath = path;
        spherical = true;
        rotated = rotated90;
        fov = 360;
        released = false;
    }

    public static void setDim(int w, int h) {
        width = w;
        height = h;
    }

    public static void draw() {
        framesDrawn++;
    }

    public static void release() {
        panoramaPath = null;
        released = true;
    }

    public static void touchStart(float x, float y) {
        touching = true;
        lastX = x;
        lastY = y;
        zoomAtStart = zoom;
    }

    /** A drag across the whole view's width turns the view by the panorama's field of view. */
    public static void touchMove(float x, float y) {
        float degreesPerPixel = width > 0 ? Math.max(fov, 1) / (float) width / zoom : 0.1f;
        yaw = (yaw - (x - lastX) * degreesPerPixel) % 360f;
        pitch = Math.max(-90f, Math.min(90f, pitch + (y - lastY) * degreesPerPixel));
        lastX = x;
        lastY = y;
    }

    public static void touchEnd() {
        touching = false;
    }

    /** A double tap zooms in two steps, then back out. */
    public static void touchZoom(float x, float y) {
        zoom = zoom >= 4f ? 1f : zoom * 2f;
    }

    /** A pinch scales the zoom that the gesture started with. */
    public static void touchZoomsc(float scaleFactor) {
        zoom = Math.max(1f, Math.min(4f, zoomAtStart * scaleFactor));
    }
}
