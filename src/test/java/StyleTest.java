/*
 * Checks how a shown banner looks. The action button's normal and pressed colours depend on the ad
 * and on whether its package is installed. The close control and the ad mark move under the
 * bottom, top and full-screen layouts. The test also checks the mark's texts, the ad's duration,
 * and that style 6 hides the button.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;

import ad.banner.BannerAd;

// The action button's background, layouts and style, the ad's duration.
public class StyleTest extends BannerTestBase {
    private BannerAd shown(String positionId) throws Exception {
        // Callbacks build up over every banner in the test, so this waits for two more (ready and
        // show) rather than for a "show" that may already be in the list.
        int before = callbacks.size();
        BannerAd banner = show(positionId);
        waitFor(() -> callbacks.size() == before + 2);
        return banner;
    }

    // The button background's colour, normal and pressed, as hex.
    private static String colours(BannerAd banner) {
        // Child 3 is the action button; each of its background states is expected to draw a
        // BitmapDrawable.
        Drawable background = ((ViewGroup) banner.getView()).getChildAt(3).getBackground();
        StringBuilder colours = new StringBuilder();
        for (int[] state : new int[][]{{}, {android.R.attr.state_pressed}}) {
            background.setState(state);
            // Samples one pixel of the bitmap the state selects and keeps only its RGB, dropping
            // alpha. The empty state set picks the normal image and state_pressed the pressed one,
            // so matching halves such as "1E6FD9 1E6FD9" mean both states use the same colour.
            int pixel = ((BitmapDrawable) background.getCurrent()).getBitmap().getPixel(125, 10);
            colours.append(String.format("%06X ", pixel & 0xFFFFFF));
        }
        return colours.toString().trim();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void buttonBackgroundFollowsKindAndInstallState() throws Exception {
        BannerAd app = shown("banner");
        assertEquals("2E9E44 1C6229", colours(app));            // type 20, missing: click
        // AdServer gives each "buttons" banner that position's next ad, so the three calls show
        // three different ads.
        BannerAd appointment = shown("buttons");
        assertEquals("7B3FB5 4F2475", colours(appointment));    // type 20, missing: appointment
        assertEquals("1E6FD9 1E6FD9", colours(shown("buttons"))); // missing: download
        assertEquals("0F8A8A 0F8A8A", colours(shown("buttons"))); // link, status 1: detail
        install("com.example.game");
        install("com.example.soon");
        app.refreshStyle(2);
        appointment.refreshStyle(2);
        assertEquals("E07800 944F00", colours(app));            // installed: open
        assertEquals("E07800 944F00", colours(appointment));
    }

    @Test
    public void layoutsStyleAndDuration() throws Exception {
        BannerAd banner = show("banner");
        // The duration is 0 until the ad has been shown, then 15 for this ad.
        assertEquals(0, banner.getAdDuration());
        waitFor(() -> callbacks.contains("show"));
        assertEquals(15, banner.getAdDuration());
        ViewGroup root = (ViewGroup) banner.getView();
        LinearLayout close = (LinearLayout) root.getChildAt(1);
        ViewGroup mark = (ViewGroup) root.getChildAt(6);
        assertEquals("Ad", ((TextView) mark.getChildAt(1)).getText().toString());
        assertEquals("Sponsored", ((TextView) mark.getChildAt(2)).getText().toString());

        // A RelativeLayout rule array holds TRUE at a rule's index when that rule is set on the
        // view.
        banner.setBottomLayout();
        int[] closeRules = ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRules();
        int[] markRules = ((RelativeLayout.LayoutParams) mark.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, closeRules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, markRules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        banner.setTopLayout();
        markRules = ((RelativeLayout.LayoutParams) mark.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, markRules[RelativeLayout.ALIGN_PARENT_TOP]);
        banner.setFullScreenLayout();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);

        assertEquals(View.VISIBLE, root.getChildAt(3).getVisibility());
        banner.refreshStyle(6);
        assertEquals(View.GONE, root.getChildAt(3).getVisibility());
    }
}
