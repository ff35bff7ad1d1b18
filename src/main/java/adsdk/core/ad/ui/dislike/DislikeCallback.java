/*
 * Told which reason the user picked, after the dialog has reported it and started closing.
 */
package adsdk.core.ad.ui.dislike;

public interface DislikeCallback {
    void onDislike(String reason);
}
