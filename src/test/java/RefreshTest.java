/*
 * Checks the refresh timer by moving the main-looper clock forward. A new /ads request comes after
 * the interval, and an interval under 30 s waits 30 s. A failed refresh doesn't stop the cycle,
 * and nothing is fetched while the window lacks focus.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

import ad.banner.BannerAd;
import adsdk.core.common.params.AdParams;

// A new ad every refresh interval while visible and focused; 30 s is the floor.
public class RefreshTest extends BannerTestBase {
    private ViewGroup root;

    private BannerAd shown(int refreshInterval) throws Exception {
        AdParams params = new AdParams("banner");
        params.setRefreshInterval(refreshInterval);
        BannerAd banner = show(params);
        root = (ViewGroup) banner.getView();
        waitFor(() -> callbacks.contains("show"));
        return banner;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void nextAdAfterTheInterval() throws Exception {
        // 10 s is under the floor, so at 29 s there is still one request, and the next one comes
        // at 30 s.
        shown(10);
        idle(29);
        assertEquals(1, requests("/ads"));
        idle(1);
        waitFor(() -> Collections.frequency(callbacks, "show") == 2);
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
        assertEquals(View.GONE, root.getChildAt(2).getVisibility());
        waitFor(() -> requests("/report/interaction?positionId=banner&uuid=app-1") == 1);
        // Forced layout passes and a real 300 ms wait must not send the interaction report a
        // second time.
        for (int frame = 0; frame < 3; frame++) {
            root.requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        assertEquals(1, requests("/report/interaction"));
    }

    @Test
    public void failedRefreshIsTriedAgain() throws Exception {
        shown(30);
        idle(30);
        waitFor(() -> Collections.frequency(callbacks, "ready") == 2);
        idle(30);
        waitFor(() -> callbacks.contains("failed"));
        idle(30);
        // The first load, the refresh at 30 s, the failed one at 60 s and the retry at 90 s make
        // four requests.
        waitFor(() -> requests("/ads") == 4);
    }

    @Test
    public void longerIntervalIsUsed() throws Exception {
        // The 20 s set after creation does not shorten the 60 s given in the params.
        shown(60).setRefreshInterval(20);
        idle(59);
        assertEquals(1, requests("/ads"));
        idle(1);
        waitFor(() -> requests("/ads") == 2);
    }

    @Test
    public void noFetchWhileUnfocused() throws Exception {
        shown(30);
        controller.windowFocusChanged(false);
        idle(120);
        assertEquals(1, requests("/ads"));
        controller.windowFocusChanged(true);
        // Once focus returns, a fetch comes within 5 s rather than after a full interval.
        idle(5);
        waitFor(() -> requests("/ads") == 2);
    }
}
