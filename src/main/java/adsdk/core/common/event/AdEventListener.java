/*
 * Receives AdEvent values that describe ad load outcomes.
 */
package adsdk.core.common.event;

import adsdk.core.common.util.AdEvent;

public interface AdEventListener {
    void onAdEvent(AdEvent event);
}
