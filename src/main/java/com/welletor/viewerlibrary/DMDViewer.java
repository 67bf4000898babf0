/*
 * Wraps a native panorama viewer in an Android view: init checks the image, builds a
 * RelativeLayout holding a FrameLayout and a GL surface, and starts a timer that requests a frame
 * every few milliseconds. The renderer validates the file and its EXIF orientation, reports
 * through the callbacks, hands the image to Viewer, then draws each requested frame. Touch, pinch
 * and double-tap events drive a small state machine in lastActionItemType and are queued to the GL
 * thread as Viewer calls. The flags success, imageLoaded and shouldRelease are written on one
 * thread and read on the other, and release completes only inside a drawn frame.
 */
package com.welletor.viewerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welletor.viewerlibrary.TouchActionItem.TouchActionItemType;
import com.nativesystem.Viewer;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DMDViewer {

	/**
	 * Set once after Viewer has loaded the panorama; it gates drawing and stops a recreated
	 * surface from loading the image again.
	 */
	private boolean imageLoaded = false;
	private FrameLayout _fl = null;
	private ViewerGLView glview = null;
	/**
	 * Result of loadImage; while false, onSurfaceChanged and onDrawFrame do nothing. It is also
	 * cleared after Viewer.release so no later frame draws.
	 */
	private boolean success = false;
	
	private String imagePath = null;
	private int fov = 0;
	private String viewerType = null;
	
	private Context cont = null;
	
	private RelativeLayout rl = null;
	
	/**
	 * Written by release on the caller's thread and consumed by onDrawFrame on the render thread.
	 */
	private boolean shouldRelease = false;
	
	private DMDViewerCallBacks callbacks = null;
	
	/**
	 * A positive value makes init reject images taller than this once rotation is applied; zero
	 * skips the check.
	 */
	private int max_height_allowed = 0;
	
	/**
	 * Set by loadImage when EXIF reports a 90 degree rotation and passed to both Viewer load
	 * calls.
	 */
	boolean rotated90 = false;

	/**
	 * Returns null when the size check rejects the image, otherwise the root view to attach;
	 * callbacks is used without a null check, and init must run before pause, resume or release
	 * because it creates glview.
	 */
	public View init(Context cont,String imagePath,int fov,String viewerType,final DMDViewerCallBacks callbacks)
	{
		if(max_height_allowed > 0)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only decoding fills outWidth and outHeight without allocating pixels, so
			// decodeFile normally returns null here.
			options.inJustDecodeBounds = true;
			Bitmap b = BitmapFactory.decodeFile(imagePath, options);
			if(b != null)
				b.recycle();
			
			int ori = 0;
			try {
				ExifInterface exif = new ExifInterface(imagePath);
				String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				if(orientation != null)
					ori = Integer.parseInt(orientation);
			}catch (Exception e) {
			}
			// With a 90 degree rotation the stored width becomes the shown height. Example with a
			// limit of 3000: a 4000x2000 image rotated 90 has outWidth 4000 and is rejected, while
			// the same image unrotated has outHeight 2000 and passes.
			if((ori == ExifInterface.ORIENTATION_ROTATE_90 && options.outWidth > max_height_allowed) || 
					(ori != ExifInterface.ORIENTATION_ROTATE_90 && options.outHeight > max_height_allowed))
				return null;
		}
		
		this.imagePath = imagePath;
		this.fov = fov;
		this.cont = cont;
		// Viewer.mContext is static, so it holds the context from the most recent init.
		Viewer.mContext = cont;
		this.viewerType = viewerType;
		this.callbacks = callbacks;
		
		_fl = new FrameLayout(this.cont);
		
		glview = new ViewerGLView(this.cont,mRenderer);
		
		RelativeLayout.LayoutParams paramsView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		glview.setLayoutParams(paramsView);
		// render only when requested by the timer
		glview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		glview.enableBufferSwap();
		glview.setOnTouchListener(mOnTouchListenerGLSurfaceView);
		_fl.addView(glview);
		
		RelativeLayout.LayoutParams paramsFrame = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		rl = new RelativeLayout(this.cont);
		rl.setLayoutParams(paramsFrame);
		rl.addView(_fl);
		
		// Starts the periodic render requests that drive drawing under the when-dirty render mode.
		startTimer();
		
		mScaleGestDetect = new ScaleGestureDetector(this.cont,new ScaleListener());
        mDoubleTapGestDetect = new GestureDetector(this.cont,new DoubleTapListener());
		
		return rl;
	}
	
	/**
	 * Runs on the render thread, so the callbacks it invokes arrive there rather than on the main
	 * thread.
	 */
	private GLSurfaceView2.Renderer mRenderer = new GLSurfaceView2.Renderer() {
		
		@Override
	    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
	        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT);

		    // Each surface creation re-checks the file and calls onFinishLoading, but
		    // afterPanoLoad fires only on the first successful load because of imageLoaded.
		    success = loadImage();
	    	if(!success)
	    	{
				callbacks.onFinishLoading(false);
	    		return;
	    	}
	    	callbacks.onFinishLoading(true);
	    	
	    	if(!imageLoaded)
	    	{			
	    		// Only the exact string "s" selects the spherical loader; any other type uses the
	    		// flat loader with fov.
	    		if(viewerType.equals("s"))
	    			Viewer.loadPanoramaSpherical(imagePath,rotated90);
	    		else
	    			Viewer.loadPanorama(imagePath,rotated90,fov);
	    	
	    		imageLoaded = true;
				callbacks.afterPanoLoad();
	    	}
	    }
		
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if(!success)
				return;
			
			gl.glViewport(0, 0, width, height);
			Viewer.setDim(width, height);
		}
		
		@Override
		public void onDrawFrame(GL10 gl) {
			if(!success)
				return;
			
			if(imageLoaded)
				Viewer.draw();
			// Release waits for a drawn frame so Viewer.release runs on the render thread. Once
			// released, no frame draws again and the timer stops.
			if(shouldRelease)
			{
				Viewer.release();
				success = false;
				shouldRelease = false;
				// Posts the cleanup to the main looper so stopTimer, glview.release and onReleased
				// run on the main thread.
				final Handler h = new Handler(cont.getMainLooper());
				h.post(new Runnable() {
					
					@Override
					public void run() {
						stopTimer();
						glview.release();
						callbacks.onReleased();
					}
				});
			}
		}
	};
	
	/**
	 * Only stops render requests; no frames draw until resume or release requests one.
	 */
	public void pause()
	{
		stopTimer();
	}
	
	/**
	 * Does nothing if the timer is already running.
	 */
	public void resume()
	{
		startTimer();
	}
	
	/**
	 * Deferred. onReleased arrives on the main thread after the next drawn frame, which is
	 * requested here while the timer is paused.
	 */
	public void release()
	{
		shouldRelease = true;
		// A running timer will trigger the releasing frame on its next tick; when paused, one
		// frame is requested here instead.
		if (mTimer == null)
			glview.requestRender();
	}
	
	private Timer mTimer = null;
	/**
	 * Period in milliseconds for the render timer, first run with no delay, so up to 200 render
	 * requests per second.
	 */
	private long mTimerStep = 5;
	
	/**
	 * Product of pinch scale factors since the last finger lift; events of 1.1 then 1.2 give 1.32
	 * for Viewer.touchZoomsc.
	 */
	private float mScaleFactor = 1.f;
	private ScaleGestureDetector mScaleGestDetect;
	private GestureDetector mDoubleTapGestDetect;
	private int mActivePointerId;
	private int INVALID_POINTER_ID = -1;
	/**
	 * Gesture state. A down moves TouchEnd to TouchStart; moves keep Start or Move as Move;
	 * pinches move Start, Move or PinchZoom to PinchZoom; a double tap moves Start, Move or End to
	 * Zoom; lifting moves any other state to End, so touchEnd is sent once per gesture.
	 */
	private TouchActionItemType lastActionItemType = TouchActionItemType.TouchEnd;
	
	private View.OnTouchListener mOnTouchListenerGLSurfaceView = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While a pinch is in progress the event is consumed here and never reaches the drag
			// handling below.
			if(mScaleGestDetect.onTouchEvent(event) && mScaleGestDetect.isInProgress())
				return true;
			
			// Only onDoubleTap returns true in DoubleTapListener, so this branch runs on the
			// second down of a double tap and that down skips ACTION_DOWN handling.
			if(mDoubleTapGestDetect.onTouchEvent(event)){
				final float x = event.getX();
				final float y = event.getY();
				// During a drag the zoom reuses the current touch; from TouchEnd, touchStart is
				// sent first to anchor it. From Zoom or PinchZoom no call is queued.
				if(lastActionItemType == TouchActionItemType.TouchStart || lastActionItemType == TouchActionItemType.TouchMove)
				{
					lastActionItemType = TouchActionItemType.TouchZoom;
					glview.queueEvent(new Runnable() {
						@Override
						public void run() {
							Viewer.touchZoom(x,y);
						}
					});
				}else if(lastActionItemType == TouchActionItemType.TouchEnd)
				{
					lastActionItemType = TouchActionItemType.TouchZoom;
					glview.queueEvent(new Runnable() {
						@Override
						public void run() {
							Viewer.touchStart(x,y);
							Viewer.touchZoom(x,y);
						}
					});
				}
				return true;
			}

			final int action = event.getAction();
			// Masking strips the pointer index bits, so secondary pointer down and up actions
			// match no case here.
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = event.getX();
		        final float y = event.getY();
				// Moves follow this pointer id, because pointer indices can shift as other fingers
				// go down or up.
				mActivePointerId = event.getPointerId(0);
				// After a double tap the state is TouchZoom, so downs queue nothing until a lift
				// resets it to TouchEnd.
				if(lastActionItemType == TouchActionItemType.TouchEnd)
				{
					lastActionItemType = TouchActionItemType.TouchStart;
					glview.queueEvent(new Runnable() {
						@Override
						public void run() {
							Viewer.touchStart(x,y);
							Viewer.touchMove(x,y);
						}
					});
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				final int pointerIndex = event.findPointerIndex(mActivePointerId);
				// After a cancel the id is -1 and findPointerIndex returns -1, so moves are
				// ignored until the next down.
				if(pointerIndex < 0 || pointerIndex >= event.getPointerCount())
		        	return false;
		            
				final float x = event.getX(pointerIndex);
		        final float y = event.getY(pointerIndex);
				if(lastActionItemType == TouchActionItemType.TouchStart || lastActionItemType == TouchActionItemType.TouchMove)
				{
					lastActionItemType = TouchActionItemType.TouchMove;
					glview.queueEvent(new Runnable() {
						@Override
						public void run() {
							Viewer.touchMove(x,y);
						}
					});
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Resetting to 1 makes the next pinch start from the current zoom instead of
				// compounding the previous one.
				mScaleFactor = 1;
				mActivePointerId = INVALID_POINTER_ID;
				if(lastActionItemType != TouchActionItemType.TouchEnd)
				{
					lastActionItemType = TouchActionItemType.TouchEnd;
					glview.queueEvent(new Runnable() {
						@Override
						public void run() {
							Viewer.touchEnd();
						}
					});
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				mActivePointerId = INVALID_POINTER_ID;
				break;
			}
			}
			
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return true;
		}

	};
	
	/**
	 * The null check keeps a single timer; each tick runs on the timer's own thread and only
	 * requests a render.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(glview == null)
					{
						stopTimer();
						return;
					}
					
					glview.requestRender();
				}
			}, 0, mTimerStep);
		}
	}

	/**
	 * Nulling the field matters because a cancelled java.util.Timer cannot schedule again, so
	 * startTimer must create a new one.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Returns false for a missing file or any EXIF orientation other than undefined, normal or
	 * rotate 90; for example a rotate 180 image fails. An unreadable EXIF block leaves ori at 0
	 * and is accepted.
	 */
	private boolean loadImage() {
		File imgFile = new  File(imagePath);
		int ori = 0;
        if(imgFile.exists()){
        	try {
        		ExifInterface exif = new ExifInterface(imagePath);
        		String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        		if(orientation != null)
        			ori = Integer.parseInt(orientation);
    			if (ori != ExifInterface.ORIENTATION_UNDEFINED &&
						ori != ExifInterface.ORIENTATION_NORMAL &&
						ori != ExifInterface.ORIENTATION_ROTATE_90) {
					return false;
				}
			} catch (IOException e) {
			}

        	// The flag is only ever set, never cleared.
        	if(ori == ExifInterface.ORIENTATION_ROTATE_90)
        		rotated90 = true;
        	return true;
        }else
        	return false;
	}
	
	/**
	 * Unlike the touch handlers, this calls Viewer directly on the caller's thread instead of
	 * queueing it to the GL thread.
	 */
	public void stopViewer()
	{
		Viewer.touchStart(0.f, 0.f);
	}
	
	/**
	 * Returning true from onScale makes the detector measure each factor against the previous
	 * event, which is why mScaleFactor multiplies them to get the total.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
	
		@Override
		public boolean onScale(final ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();
			if(lastActionItemType == TouchActionItemType.TouchStart 
					|| lastActionItemType == TouchActionItemType.TouchPinchZoom
					|| lastActionItemType == TouchActionItemType.TouchMove)
			{
				lastActionItemType = TouchActionItemType.TouchPinchZoom;
				// Copied to a final local because the queued runnable runs later while
				// mScaleFactor keeps changing.
				final float scaleFactor = mScaleFactor;
				glview.queueEvent(new Runnable() {
					@Override
					public void run() {
						Viewer.touchZoomsc(scaleFactor);
					}
				});
			}
	
			return true;
		}
	}
	
	private class DoubleTapListener
	  	  implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{

	  	@Override
	  	public boolean onDoubleTap(MotionEvent event) {
	  		return true;
	  	}

	  	@Override
	  	public boolean onDoubleTapEvent(MotionEvent event) {
	  		return false;
	  	}

	  	@Override
	  	public boolean onDown(MotionEvent event) {
	  		return false;
	  	}

	  	@Override
	  	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
	  			float velocityY) {
	  		return false;
	  	}

	  	@Override
	  	public void onLongPress(MotionEvent event) {

	  	}

	  	@Override
	  	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
	  			float distanceY) {
	  		return false;
	  	}

	  	@Override
	  	public void onShowPress(MotionEvent event) {
	  	}

	  	@Override
	  	public boolean onSingleTapConfirmed(MotionEvent event) {
	  		return false;
	  	}

	  	@Override
	  	public boolean onSingleTapUp(MotionEvent event) {
	  		return false;
	  	}
	  }
	  
	  /**
	   * onFinishLoading and afterPanoLoad are called from the render thread, onReleased from the
	   * main thread.
	   */
	  public interface DMDViewerCallBacks
	  {
		  public void onFinishLoading(boolean success);
		  public void afterPanoLoad();
		  public void onReleased();
	  }
}
