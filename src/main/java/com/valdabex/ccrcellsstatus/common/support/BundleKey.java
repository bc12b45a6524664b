package com.valdabex.ccrcellsstatus.common.support;

/**
 * Bundle key for reporting
 */
public enum BundleKey {
    /**
     * The text of each key is what appears in the event bundle.
     */
    MESSAGE("message"),
    CATEGORY("category")
    ;

    private String key;

    BundleKey(String key) {
        this.key = key;
    }

    /**
     * toString returns the bundle key string used by AnalyticsTracker.
     */
    @Override
    public final String toString() {
        return key;
    }
}
