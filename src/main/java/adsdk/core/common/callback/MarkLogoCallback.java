/*
 * The result of downloading an ad's mark image; both methods are called on the main thread.
 */
package adsdk.core.common.callback;

import adsdk.core.ad.model.AdError;

public interface MarkLogoCallback {
    void onSuccess();

    void onFailure(AdError error);
}
