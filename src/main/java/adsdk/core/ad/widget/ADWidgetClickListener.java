/*
 * A click with raw screen coordinates for press and release; TouchTracker always passes false for
 * shakeType.
 */
package adsdk.core.ad.widget;

import android.view.View;

public interface ADWidgetClickListener {
    void onADWidgetClick(View view, int downX, int downY, int upX, int upY, boolean shakeType);
}
