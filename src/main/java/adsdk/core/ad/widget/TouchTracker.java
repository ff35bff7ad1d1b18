/*
 * Attaches to a view as both its touch and its click listener. Touches only record coordinates,
 * and the view's own click handling then calls onClick, which forwards them.
 */
package adsdk.core.ad.widget;

import android.view.MotionEvent;
import android.view.View;

// 记录控件最近一次按下与抬起的屏幕坐标，点击时交给 ADWidgetClickListener
class TouchTracker implements View.OnTouchListener, View.OnClickListener {
    /**
     * Package-private and set directly by the widget classes; while it is null, clicks are
     * dropped.
     */
    ADWidgetClickListener listener;
    private int downX;
    private int downY;
    private int upX;
    private int upY;

    TouchTracker(View view) {
        view.setOnTouchListener(this);
        view.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down and up events are recorded; moves and cancels leave the earlier values in
        // place.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            upX = (int) event.getRawX();
            upY = (int) event.getRawY();
        }
        // Not consumed, so the view still turns the touch into a click.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The coordinates stay 0 until the first touch, so a programmatic performClick sends
            // zeros or the previous touch's values.
            listener.onADWidgetClick(v, downX, downY, upX, upY, false);
        }
    }
}
