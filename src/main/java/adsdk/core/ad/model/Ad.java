/*
 * Parses one ad object from the server's array and leaves fields null, 0 or empty when their key
 * is absent. Nested objects become their model types only when present, so callers such as BaseAd
 * null-check appInfo and material. Every field is fixed after construction except adStyle, which
 * setAdStyle changes in place.
 */
package adsdk.core.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// 广告数据，由服务端返回的 JSON 解析
public class Ad {
    private final String uuid;
    private final String token;
    private final String materialId;
    private final String adType;       // app, link, appointment; anything else is an image ad
    private final int materialType;
    private int adStyle;
    private final int[] extraIds;
    private final AdConfig config;
    private final AdMaterial material;
    private final AdAppInfo appInfo;
    private final AdInteractionInfo interactionInfo;
    private final AdInteractionInfo linkInteractionInfo;
    private final String adMarkUrl;
    private final String adMarkText;
    private final String adTag;
    private final String landingUrl;
    private final List<String> dislikeReasons = new ArrayList<>();

    public Ad(JSONObject json) {
        // Absent keys give null here because of the explicit null fallback.
        uuid = json.optString("uuid", null);
        token = json.optString("token", null);
        materialId = json.optString("materialId", null);
        // A missing adType matches none of isAppAd, isLinkAd or isAppointmentAd.
        adType = json.optString("adType");
        // Both default to 0 when the key is absent or not a number.
        materialType = json.optInt("materialType");
        adStyle = json.optInt("adStyle");
        JSONArray ids = json.optJSONArray("extraIds");
        // Zero length when absent; entries that are not numbers become 0, so [3, "x"] gives {3,
        // 0}.
        extraIds = new int[ids == null ? 0 : ids.length()];
        for (int i = 0; i < extraIds.length; i++) {
            extraIds[i] = ids.optInt(i);
        }
        JSONObject o;
        // Each nested object is parsed only if present; o is reused as a scratch variable for
        // every lookup.
        config = (o = json.optJSONObject("config")) == null ? null : new AdConfig(o);
        material = (o = json.optJSONObject("material")) == null ? null : new AdMaterial(o);
        appInfo = (o = json.optJSONObject("appInfo")) == null ? null : new AdAppInfo(o);
        interactionInfo = (o = json.optJSONObject("interactionInfo")) == null ? null : new AdInteractionInfo(o);
        linkInteractionInfo = (o = json.optJSONObject("linkInteractionInfo")) == null ? null
                : new AdInteractionInfo(o);
        adMarkUrl = json.optString("adMarkUrl", null);
        adMarkText = json.optString("adMarkText", null);
        adTag = json.optString("adTag", null);
        landingUrl = json.optString("landingUrl", null);
        JSONArray reasons = json.optJSONArray("dislikeReasons");
        // Reasons keep the server's order, which is the order DislikeDialog shows them in.
        for (int i = 0; reasons != null && i < reasons.length(); i++) {
            dislikeReasons.add(reasons.optString(i));
        }
    }

    public String getUuid() { return uuid; }

    public String getToken() { return token; }

    public String getMaterialId() { return materialId; }

    public int getMaterialType() { return materialType; }

    public int getAdStyle() { return adStyle; }

    /**
     * The only setter; BaseAd.applyStyle calls it before re-rendering.
     */
    public void setAdStyle(int adStyle) { this.adStyle = adStyle; }

    /**
     * Returns the array itself, which wrapError passes on to AdError.
     */
    public int[] getExtraIds() { return extraIds; }

    public AdConfig getConfig() { return config; }

    public AdMaterial getMaterial() { return material; }

    public AdAppInfo getAppInfo() { return appInfo; }

    public AdInteractionInfo getInteractionInfo() { return interactionInfo; }

    public AdInteractionInfo getLinkInteractionInfo() { return linkInteractionInfo; }

    public String getAdMarkUrl() { return adMarkUrl; }

    public String getAdMarkText() { return adMarkText; }

    public String getAdTag() { return adTag; }

    public String getLandingUrl() { return landingUrl; }

    /**
     * The live list, not a copy.
     */
    public List<String> getDislikeReasons() { return dislikeReasons; }

    /**
     * An exact, case-sensitive match on the adType string.
     */
    public boolean isAppAd() { return "app".equals(adType); }

    public boolean isLinkAd() { return "link".equals(adType); }

    public boolean isAppointmentAd() { return "appointment".equals(adType); }
}
