package com.valdabex.ccrcellsstatus.common.support;

/**
 * Events for reporting purposes
 */
public enum ComputerEvent {
    COMPUTER_NOT_FOUND("computer_not_found"),
    COMPUTER_FOUND("computer_found"),
    COMPUTER_FOUND_NO_SDP("computer_without_sdp"),
    COMPUTER_VERSION("shearwater_version"),
    NO_UUID("shearwater_no_uuid"),
    UUID("shearwater_uuid"),
    UUID_TIMEOUT("shearwater_uuid_timeout"),
    COMPUTE_SCREEN("compute_data_screen"),
    DATA_FILE("data_file_imported"),

    ;

    private String text;

    ComputerEvent(String text) {
        this.text = text;
    }

    /**
     * toString gives the event name sent to analytics, so renaming a constant leaves reported data
     * unchanged but editing the text does not.
     */
    @Override
    public final String toString() {
        return text;
    }
}
