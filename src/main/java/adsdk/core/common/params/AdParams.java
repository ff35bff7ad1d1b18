/*
 * Request settings for one position: the position id is fixed, and the other fields may stay null
 * or 0.
 */
package adsdk.core.common.params;

// 接入方为一个广告位设置的请求参数
public class AdParams {
    private final String positionId;
    private int refreshInterval;  // 单位，秒
    private String sourceAppend;
    private String mediaSource;

    public AdParams(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() { return positionId; }

    /**
     * 0 when never set.
     */
    public int getRefreshInterval() { return refreshInterval; }

    public void setRefreshInterval(int refreshInterval) { this.refreshInterval = refreshInterval; }

    public String getSourceAppend() { return sourceAppend; }

    /**
     * Both this value and mediaSource are copied into BaseAd at construction, so later changes do
     * not reach an ad that is already built.
     */
    public void setSourceAppend(String sourceAppend) { this.sourceAppend = sourceAppend; }

    public String getMediaSource() { return mediaSource; }

    public void setMediaSource(String mediaSource) { this.mediaSource = mediaSource; }
}
