/*
 * The result of a material download; totalTime is the milliseconds from the fetch call to the
 * failure.
 */
package adsdk.core.common.callback;

import adsdk.core.ad.model.Ad;
import adsdk.core.ad.model.AdError;

public interface AdMaterialCallback {
    void onMaterialLoaded(Ad ad);

    void onMaterialFailed(AdError error, long totalTime);
}
