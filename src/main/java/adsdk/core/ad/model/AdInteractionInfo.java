/*
 * Interaction data from JSON; status is 0 when absent or not a number.
 */
package adsdk.core.ad.model;

import org.json.JSONObject;

public class AdInteractionInfo {
    private final int status;

    public AdInteractionInfo(JSONObject json) {
        status = json.optInt("status");
    }

    public int getStatus() { return status; }
}
