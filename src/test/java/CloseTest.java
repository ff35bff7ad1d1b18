/*
 * Checks the ways a banner ends. With no dislike reasons, the close control calls onAdClose at
 * once; otherwise it opens a dialog of reasons and closes when one is chosen. Removing the view
 * closes the banner, and adding it back fetches again. destroy removes the view without a close
 * callback. After a close button or a destroy, no further fetch may follow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import ad.banner.BannerAd;

// Close with and without dislike reasons, detach and attach, destroy.
public class CloseTest extends BannerTestBase {
    private ViewGroup shown(BannerAd banner) throws Exception {
        waitFor(() -> callbacks.contains("show"));
        return (ViewGroup) banner.getView();
    }

    private void assertNoMoreRequests() {
        long ads = requests("/ads");
        // Moves the main-looper clock on 120 s, four times the 30 s refresh floor, and expects no
        // new /ads request in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(ads, requests("/ads"));
    }

    @Test
    public void closeWithoutReasons() throws Exception {
        shown(show("buttons")).getChildAt(1).performClick();
        assertEquals(List.of("ready", "show", "close"), callbacks);
        waitFor(() -> requests("/report/close?positionId=buttons&uuid=book-5") == 1);
        assertNoMoreRequests();
    }

    @Test
    public void closeWithReasons() throws Exception {
        shown(show("banner")).getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content frame holds one container whose children are the reason rows; this
        // ad is expected to give two.
        ViewGroup rows = dialog.findViewById(android.R.id.content);
        rows = (ViewGroup) rows.getChildAt(0);
        assertEquals(2, rows.getChildCount());
        assertFalse(callbacks.contains("close"));
        rows.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("close", callbacks.get(callbacks.size() - 1));
        // The chosen reason arrives URL-encoded, with spaces as %20, and the source parameter is
        // empty.
        waitFor(() -> requests("/report/dislike?reason=Seen%20too%20often&source=&uuid=app-1") == 1);
        assertNoMoreRequests();
    }

    @Test
    public void detachClosesAndAttachFetchesAgain() throws Exception {
        ViewGroup root = shown(show("banner"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.removeView(root);
        assertEquals("close", callbacks.get(callbacks.size() - 1));
        content.addView(root);
        // Adding the same detached view back leads to a second /ads request.
        waitFor(() -> requests("/ads") == 2);
    }

    @Test
    public void destroyEndsTheBanner() throws Exception {
        BannerAd banner = show("banner");
        ViewGroup content = activity.findViewById(android.R.id.content);
        shown(banner);
        banner.destroy();
        assertEquals(0, content.getChildCount());
        assertEquals(List.of("ready", "show"), callbacks);
        assertNoMoreRequests();
        assertEquals(List.of("ready", "show"), callbacks);
    }
}
