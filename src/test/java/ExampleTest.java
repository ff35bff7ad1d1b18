/*
 * Runs ExampleActivity against the test's AdServer and checks what a user would see: the callbacks
 * it logged, the title and description cut short with an ellipsis, and exactly one request each
 * for the ad and its reports.
 */
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

// Shows a banner as the example host runs it and prints the callbacks it got.
public class ExampleTest extends BannerTestBase {
    @Test
    public void showsTheFirstAd() throws Exception {
        // The base class's own activity also runs but creates no banner, so every request counted
        // here comes from the example.
        ActivityController<ExampleActivity> host = Robolectric.buildActivity(ExampleActivity.class,
                new Intent().putExtra("server", server.url())).setup();
        // Without window focus the banner would not fetch.
        host.windowFocusChanged(true);
        waitFor(() -> callbacks("Example").contains("onAdShow"));
        List<String> got = callbacks("Example");
        got.forEach(callback -> System.out.println("Example got " + callback));
        assertEquals(List.of("onAdReady", "onAdShow"), got);

        ViewGroup banner = (ViewGroup) ((ViewGroup) host.get().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup root = (ViewGroup) banner.getChildAt(0);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("Puzzle G...", ((TextView) root.getChildAt(4)).getText().toString());
        assertEquals("Match three flo...", ((TextView) root.getChildAt(5)).getText().toString());
        // The other counts are checked only once the exposure report has arrived.
        waitFor(() -> requests("/report/exposure") == 1);
        for (String path : new String[]{"/ads", "/report/fetchSuccess", "/report/status", "/report/materialLoad"}) {
            assertEquals(path, 1, requests(path));
        }
    }

    /**
     * Reads the messages ShadowLog captured for the tag, in order; this method hides the base
     * class's callbacks list by name only.
     */
    private static List<String> callbacks(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
