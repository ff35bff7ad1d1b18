/*
 * A minimal host. It takes the server address from the "server" intent extra, sets a FrameLayout
 * as its content and adds a banner for position "banner". The banner's listener logs each callback
 * name under the tag "Example", which ExampleTest reads back.
 */
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import ad.banner.BannerAd;
import ad.banner.BannerAdListener;
import adsdk.core.ad.model.AdError;
import adsdk.core.common.config.SdkConfig;
import adsdk.core.common.params.AdParams;

// A host app's part: the server address, the params, a banner with a listener that logs, its view.
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the banner is created; if the extra is missing, null is passed to
        // setServerUrl.
        SdkConfig.getInstance().setServerUrl(getIntent().getStringExtra("server"));
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        BannerAd banner = new BannerAd(this, new AdParams("banner"), new BannerAdListener() {
            public void onAdClose() { Log.i("Example", "onAdClose"); }

            public void onAdShow() { Log.i("Example", "onAdShow"); }

            public void onAdClick() { Log.i("Example", "onAdClick"); }

            public void onAdReady() { Log.i("Example", "onAdReady"); }

            // A failure logs its code after the callback name, so that message is never exactly
            // "onAdFailed".
            public void onAdFailed(AdError error) { Log.i("Example", "onAdFailed " + error.getCode()); }
        });
        layout.addView(banner.getView());
    }
}
