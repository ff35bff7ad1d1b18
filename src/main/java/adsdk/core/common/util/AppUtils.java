/*
 * Helpers for view visibility and installed-package checks.
 */
package adsdk.core.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;

public class AppUtils {
    // Shown, and at least partly on screen.
    public static boolean isViewVisible(Context context, View view) {
        // getGlobalVisibleRect returns false when the view is entirely clipped or off screen, so a
        // shown view scrolled out of sight counts as not visible.
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null name, as for an ad without app info, counts as not installed.
        if (packageName == null) {
            return false;
        }
        try {
            // Flags 0 asks only whether the package exists; a missing package throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
