package com.valdabex.ccrcellsstatus.common.support;

/**
 * Categories for reporting purposes
 */
public enum ReportCategory {
    CATEGORY_IMPORT("Import Data"),
    ;

    private String label;

    ReportCategory(String label) {
        this.label = label;
    }

    /**
     * toString returns the label, not the constant name, so reports show the readable text.
     */
    @Override
    public final String toString() {
        return label;
    }
}
