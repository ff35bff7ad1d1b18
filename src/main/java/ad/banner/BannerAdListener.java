package ad.banner;

import adsdk.core.ad.model.AdError;

/**
 * 横幅广告回调接口
 * Host-side callbacks for the lifecycle of one banner ad.
 */
public interface BannerAdListener {
    void onAdClose();

    void onAdShow();

    void onAdClick();

    void onAdReady();

    void onAdFailed(AdError error);
}
