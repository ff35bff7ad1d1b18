/*
 * Sends material-load reports in the background.
 */
package adsdk.core.common.util;

import adsdk.core.ad.model.Ad;

public class AdLoadReporter {
    // Reports whether an ad's material loaded (result 1) or not (0).
    public static void reportMaterialLoad(String scene, Ad ad, int result) {
        // ad must be non-null; scene and result are sent as given, so result 1 becomes result=1.
        HttpUtils.report("materialLoad", "scene", scene, "uuid", ad.getUuid(), "result", String.valueOf(result));
    }
}
