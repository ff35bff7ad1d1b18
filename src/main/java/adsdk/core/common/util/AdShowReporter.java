/*
 * Reports an ad that could not be shown, with its context.
 */
package adsdk.core.common.util;

// 广告未能展示时的上报
public class AdShowReporter {
    public static void report(String uuid, String positionId, String packageName, String adStyle,
                              String condition, String mediaSource, String requestMode, String token,
                              String reason, String count, String cached, String adType) {
        // Every argument is a string, sent in this order; a null one becomes an empty value, so
        // callers format numbers and flags to text first.
        HttpUtils.report("show", "uuid", uuid, "positionId", positionId, "packageName", packageName,
                "adStyle", adStyle, "condition", condition, "mediaSource", mediaSource,
                "requestMode", requestMode, "token", token, "reason", reason, "count", count,
                "cached", cached, "adType", adType);
    }
}
