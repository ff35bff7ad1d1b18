/*
 * Checks clicking. A tap before the ad is shown opens nothing. A tap on the action button opens
 * the ad's link and sends a click report with the touch coordinates. Once the target package is
 * installed with a launcher activity, a tap opens that app instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

// A click reports its coordinates, opens the ad and calls onAdClick.
public class ClickTest extends BannerTestBase {
    /**
     * Sends a down and then an up 2 px to the right and 1 px lower, so the report can tell the two
     * apart: tap(view, 10, 20) reports downX=10, downY=20, upX=12, upY=21.
     */
    private static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 2, y + 1, 0));
    }

    @Test
    public void clickOpensTheAd() throws Exception {
        ViewGroup root = (ViewGroup) show("banner").getView();
        tap(root, 5, 6);
        waitFor(() -> requests("/ads") == 1);
        // The tap came before the first ad arrived, so no activity may have been started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        waitFor(() -> callbacks.contains("show"));
        // Child 3 is the action button, which is why the report carries button=true.
        tap(root.getChildAt(3), 10, 20);
        waitFor(() -> callbacks.contains("click"));
        assertEquals("https://example.com/game", shadowOf(activity).getNextStartedActivity().getDataString());
        waitFor(() -> requests("/report/click?positionId=banner&uuid=app-1") == 1);
        assertEquals(1, requests("/report/click?positionId=banner&uuid=app-1&token=token-1&adType=3"
                + "&downX=10&downY=20&upX=12&upY=21&button=true"));

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(game);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game.packageName);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = game.packageName;
        main.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, main);
        // The same ad is still shown with no refresh, so this second click must launch the
        // installed package rather than the link.
        tap(root, 30, 40);
        waitFor(() -> requests("/report/click") == 2);
        assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
