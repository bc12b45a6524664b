package com.valdabex.ccrcellsstatus.importdata.progress;

/**
 * BluetoothScanReceiver reports it silently through ACRA on SDP timeout and when no device is
 * found; it is never thrown there.
 */
public final class ScanException extends Exception {

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public ScanException() {
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public ScanException(String detailMessage) {
        super(detailMessage);
    }
}
