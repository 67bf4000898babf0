package com.welletor.viewerlibrary;

import android.content.Context;

/**
 * The panorama's GL view, rendered by the viewer's renderer.
 */
public class ViewerGLView extends GLSurfaceView2 {

    public ViewerGLView(Context context, GLSurfaceView2.Renderer renderer) {
        super(context, renderer);
    }
}
