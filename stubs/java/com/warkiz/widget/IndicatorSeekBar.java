// Stand-in for the IndicatorSeekBar library, which no registry here serves: a seek bar from 0 to
// 100 that snaps to its ticks and shows its value in an indicator text format.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Unlike the library's bar, which extends View and draws its own indicator, this one extends
 * SeekBar and shows the formatted value only as its content description.
 */
public class IndicatorSeekBar extends SeekBar {
    private int tickCount;
    private String indicatorTextFormat = "${PROGRESS}";
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && tickCount > 1) {
                    int step = 100 / (tickCount - 1);
                    int snapped = Math.min(100, Math.round(progress / (float) step) * step);
                    if (snapped != progress) {
                        setProgress(snapped);
                        return;
                    }
                }
                // Only ${PROGRESS} is filled in here, while the library also fills ${TICK_TEXT}.
                setContentDescription(indicatorTextFormat.replace("${PROGRESS}", String.valueOf(progress)));
                if (listener != null) listener.onSeeking(new SeekParams(IndicatorSeekBar.this, progress, fromUser));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }
}
