/*
 * Reads the display size from the system resources, which know no app or window context, and gives
 * a view's screen position and current size as [x, y] and [width, height] pairs.
 */
package adsdk.core.common.util;

import android.content.res.Resources;
import android.view.View;

public class ScreenUtils {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static int[] getViewSize(View view) {
        // Both values are 0 until the view has been laid out.
        return new int[]{view.getWidth(), view.getHeight()};
    }
}
