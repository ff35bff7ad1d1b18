/*
 * Where an AdEvent came from; only one value exists.
 */
package adsdk.core.common.event.source;

public enum AdSource {
    DEFAULT
}
