/*
 * Shows a long description from the LONG_DESCRITION extra as scrollable text and closes with a
 * slide_down exit animation. A GestureDetectorCompat is fed from the text view, the root layout
 * and the activity's own touch events, and a confirmed single tap finishes the activity while a
 * double tap does not. An ACTION_OUTSIDE event seen by any of the three handlers also finishes it.
 */
package com.lansaria.clearthreadjob.activities;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import com.lansaria.clearthreadjob.R;

public class PopUpActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {


    TextView popupText;

    String longDescription;

    private static final String DEBUG_TAG = "Gestures";
    private GestureDetectorCompat mDetector;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up);

        popupText = findViewById(R.id.txtView_Information);
        popupText.setMovementMethod(new ScrollingMovementMethod());

        // Instantiate the gesture detector with this
        // activity as context and as the
        // GestureDetector.OnGestureListener
        mDetector = new GestureDetectorCompat(this, this);

        Bundle extras  = getIntent().getExtras();
        longDescription = extras.getString("LONG_DESCRITION");

        // A missing or empty description falls back to a fixed notice, so the popup never opens
        // blank.
        if (longDescription != null && !longDescription.isEmpty()) {
            popupText.setText(longDescription);
        } else {
            popupText.setText("No description avaliable");
        }

        // The detector sees every event, and returning false hands each on to the text view,
        // whose movement method scrolls a long text. ACTION_OUTSIDE only arrives if the window
        // is set to watch outside touches.
        popupText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mDetector.onTouchEvent(motionEvent);

                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    finish();
                    overridePendingTransition(0, R.anim.slide_down);
                }

                return false;
            }
        });

        // The root layout consumes every touch by returning true, so touches there reach only the
        // detector and the ACTION_OUTSIDE check.
        findViewById(R.id.rv_popup_activity).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mDetector.onTouchEvent(motionEvent);

                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    finish();
                    overridePendingTransition(0, R.anim.slide_down);
                }

                return true;
            }
        });
    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All three callers ignore the detector's result, so the boolean returns of the gesture
        // callbacks below do not change touch dispatch; only onSingleTapConfirmed has an effect.
        this.mDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finish();
            overridePendingTransition(0, R.anim.slide_down);
        }

        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);

    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return true;
    }

    /**
     * This activity also implements OnDoubleTapListener, so the detector uses it for double taps
     * too; this fires only after the double-tap timeout passes with no second tap, and a double
     * tap leaves the popup open.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        finish();
        overridePendingTransition(0, R.anim.slide_down);
        return true;
    }


    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }


    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }
}
