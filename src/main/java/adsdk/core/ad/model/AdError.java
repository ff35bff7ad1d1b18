/*
 * An immutable failure value with a code, a message and the ids of the ad it concerns, any of
 * which may be null.
 */
package adsdk.core.ad.model;

public class AdError {
    private final int code;
    private final String message;
    private final String materialId;
    private final String uuid;
    private final int[] extraIds;

    /**
     * Leaves materialId null; BaseAd's request and download errors use this form with null ids as
     * well.
     */
    public AdError(int code, String message, String uuid, int[] extraIds) {
        this(code, message, null, uuid, extraIds);
    }

    public AdError(int code, String message, String materialId, String uuid, int[] extraIds) {
        this.code = code;
        this.message = message;
        this.materialId = materialId;
        this.uuid = uuid;
        this.extraIds = extraIds;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public String getMaterialId() { return materialId; }

    public String getUuid() { return uuid; }

    public int[] getExtraIds() { return extraIds; }
}
