/*
 * Status values for BaseAd.reportStatus, which sends the value's name.
 */
package adsdk.core.common.report.status;

public enum AdStatus {
    LOADED
}
