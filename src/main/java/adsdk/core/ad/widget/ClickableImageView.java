/*
 * An ImageView whose clicks reach ADWidgetClickListener with the last press and release
 * coordinates; its tracker must stay the view's touch and click listener.
 */
package adsdk.core.ad.widget;

import android.content.Context;
import android.widget.ImageView;

public class ClickableImageView extends ImageView {
    private final TouchTracker tracker = new TouchTracker(this);

    public ClickableImageView(Context context) {
        super(context);
    }

    public void setOnADWidgetClickListener(ADWidgetClickListener listener) {
        tracker.listener = listener;
    }
}
