/*
 * A RelativeLayout whose clicks reach the listener together with the last press and release
 * coordinates.
 */
package adsdk.core.ad.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdContainerLayout extends RelativeLayout {
    /**
     * Installs itself as the touch and click listener, so replacing either one directly breaks the
     * coordinate clicks.
     */
    private final TouchTracker tracker = new TouchTracker(this);

    public AdContainerLayout(Context context) {
        super(context);
    }

    public void setOnADWidgetClickListener(ADWidgetClickListener listener) {
        tracker.listener = listener;
    }
}
