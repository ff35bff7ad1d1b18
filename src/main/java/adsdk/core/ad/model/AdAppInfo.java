/*
 * Holds the two package names an ad may open: BaseAd.handleClick uses appointmentPackage for
 * appointment ads and packageName for the rest, and each is null when absent.
 */
package adsdk.core.ad.model;

import org.json.JSONObject;

public class AdAppInfo {
    private final String packageName;
    private final String appointmentPackage;

    public AdAppInfo(JSONObject json) {
        packageName = json.optString("packageName", null);
        appointmentPackage = json.optString("appointmentPackage", null);
    }

    public String getPackageName() { return packageName; }

    public String getAppointmentPackage() { return appointmentPackage; }
}
