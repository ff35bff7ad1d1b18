/*
 * A mutable holder filled through setters before it is passed to AdEventListener.
 */
package adsdk.core.common.util;

import adsdk.core.common.event.source.AdSource;

// 一次广告加载结果，交给 AdEventListener
public class AdEvent {
    private AdSource source;
    /**
     * The defaults are null, false and 0, so an event whose setters are never called reads as a
     * failure with code 0.
     */
    private boolean success;
    private String token;
    private String uuid;
    private int[] extraIds;
    private String materialId;
    private int errorCode;
    private String errorMessage;

    public AdSource getSource() { return source; }

    public void setSource(AdSource source) { this.source = source; }

    public boolean isSuccess() { return success; }

    public void setSuccess(boolean success) { this.success = success; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    /**
     * Returns the stored array itself, so changes to it show through.
     */
    public int[] getExtraIds() { return extraIds; }

    public void setExtraIds(int[] extraIds) { this.extraIds = extraIds; }

    public String getMaterialId() { return materialId; }

    public void setMaterialId(String materialId) { this.materialId = materialId; }

    public int getErrorCode() { return errorCode; }

    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    public String getErrorMessage() { return errorMessage; }

    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
}
