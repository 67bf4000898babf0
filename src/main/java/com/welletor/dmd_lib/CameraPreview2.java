package com.welletor.dmd_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * <h1><b>CameraPreview</b></h1>
 *
 * <p>This is a class extending TextureView.<br /> </p>
 */
public class CameraPreview2 extends TextureView {

    //The aspect ratio
    private int mRatioWidth = 0, mRatioHeight = 0;

    /**
     * Constructor
     *
     * @param context the context
     */
    public CameraPreview2(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CameraPreview2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     *
     * @param context  the context
     * @param attrs    the attributes
     * @param defStyle the default style
     */
    public CameraPreview2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the aspect ratio for this view.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    public void setAspectRatio(int width, int height) {
        // Zero is accepted and means "no ratio": onMeasure then uses the full size. Only negative
        // values are rejected.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        mRatioWidth = width;

        mRatioHeight = height;

        // Triggers a new measure pass so onMeasure applies the new ratio.
        requestLayout();

    }

    // Event: onMeasure
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Call super
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {

            // Fits the ratio inside the available box using integer division. For example,
            // 1080x1920 at 4:3 gives 1920*4/3=2560, which is more than 1080. So the result is
            // 1080x810, taken as 1080*3/4.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
