/*
 * Process-wide settings held in one instance. setServerUrl must be called before any request or
 * report, since HttpUtils.url starts every URL from it.
 */
package adsdk.core.common.config;

// SDK 全局配置，广告服务地址由接入方设置
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();
    private String serverUrl;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    // Seconds; the floor for every banner's refresh interval.
    public int getRefreshInterval() {
        return 30;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
