/*
 * Unique view ids from the platform's View.generateViewId.
 */
package adsdk.core.common.util;

import android.view.View;

public class IdGenerator {
    public static int generateViewId() {
        return View.generateViewId();
    }
}
