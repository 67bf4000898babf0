package com.lansaria.clearthreadjob.helpers;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a fling of the finger across a view by its main direction. The touch is passed on, so the
 * view still scrolls and takes taps.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_THRESHOLD = 100;
    private float downX;
    private float downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float diffX = event.getX() - downX;
            float diffY = event.getY() - downY;
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD) {
                if (diffX > 0) onSwipeRight(); else onSwipeLeft();
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD) {
                if (diffY > 0) onSwipeBottom(); else onSwipeTop();
            }
        }
        return false;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
