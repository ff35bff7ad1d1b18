/*
 * Ad settings from JSON; only duration, which is 0 when absent or not a number.
 */
package adsdk.core.ad.model;

import org.json.JSONObject;

public class AdConfig {
    private final int duration;

    public AdConfig(JSONObject json) {
        duration = json.optInt("duration");
    }

    public int getDuration() { return duration; }
}
