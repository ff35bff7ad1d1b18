/*
 * Base for the banner tests. Before each test it starts a fresh AdServer on a free port, points
 * SdkConfig at it and sets up a focused Activity; after each test it stops the server. Subclasses
 * create banners through show, which adds the banner's view under the activity's content frame.
 * They then run the main looper with waitFor and count server hits with requests. The listener
 * appends each callback's name to callbacks and each failure's error to errors, so tests can
 * assert on the order of callbacks.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ad.banner.BannerAd;
import ad.banner.BannerAdListener;
import adsdk.core.ad.model.AdError;
import adsdk.core.common.config.SdkConfig;
import adsdk.core.common.params.AdParams;

// A focused host activity, the ad server stand-in, and a listener that records each callback.
@RunWith(RobolectricTestRunner.class)
public abstract class BannerTestBase {
    protected AdServer server;
    protected ActivityController<Activity> controller;
    protected Activity activity;
    protected final List<String> callbacks = new CopyOnWriteArrayList<>();
    protected final List<AdError> errors = new CopyOnWriteArrayList<>();
    protected final BannerAdListener listener = new BannerAdListener() {
        public void onAdClose() { callbacks.add("close"); }

        public void onAdShow() { callbacks.add("show"); }

        public void onAdClick() { callbacks.add("click"); }

        public void onAdReady() { callbacks.add("ready"); }

        public void onAdFailed(AdError error) { callbacks.add("failed"); errors.add(error); }
    };

    @Before
    public void startHost() throws Exception {
        // Port 0 lets the OS choose a free port, so the address is read from url() only after the
        // server exists.
        server = new AdServer(0);
        SdkConfig.getInstance().setServerUrl(server.url());
        controller = Robolectric.buildActivity(Activity.class).setup();
        // RefreshTest shows that a banner doesn't fetch while its window lacks focus, so every
        // test starts focused.
        controller.windowFocusChanged(true);
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // A banner for the position, created and added as a host app does.
    protected BannerAd show(String positionId) {
        return show(new AdParams(positionId));
    }

    protected BannerAd show(AdParams params) {
        BannerAd banner = new BannerAd(activity, params, listener);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner.getView());
        return banner;
    }

    // Runs the main looper until the condition holds; fails after 10 s.
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each turn checks the condition, fails once the real-time deadline has passed, and
        // otherwise runs the queued main-looper tasks, then sleeps 10 ms so the server's threads
        // can answer.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Counts recorded "path?query" strings that start with prefix. "/report/click" counts every
     * click report; a prefix that includes query parameters also checks their values and order.
     */
    protected long requests(String prefix) {
        return server.requests.stream().filter(request -> request.startsWith(prefix)).count();
    }
}
