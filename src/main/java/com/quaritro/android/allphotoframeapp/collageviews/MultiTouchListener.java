package com.quaritro.android.allphotoframeapp.collageviews;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Moves the touched view with one finger and zooms it with two.
 */
public class MultiTouchListener implements View.OnTouchListener {
    /**
     * Pinch zoom is kept between half size and ten times size.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 10f;
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Created on the first touch, because it needs a Context and this listener gets one only
        // through the touched view.
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The new scale is the current scaleX times the pinch factor, clamped and
                    // applied to both axes. For example, 8 × 1.5 = 12 is clamped to 10.
                    float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * detector.getScaleFactor()));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    return true;
                }
            });
        }
        // Every event goes to the scale detector first, so isInProgress below reflects the current
        // gesture.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, because the view's own coordinates shift as it
                // is translated and would make the movement feed back on itself.
                lastX = event.getRawX();
                lastY = event.getRawY();
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves only with one finger, no pinch in progress and the first finger still
                // present.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()
                        && event.findPointerIndex(activePointerId) != -1) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                // The last position is updated even when nothing moved, so lifting a finger after
                // a pinch does not make the view jump.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        // Every event is consumed, so the view under it never gets taps or clicks.
        return true;
    }
}
