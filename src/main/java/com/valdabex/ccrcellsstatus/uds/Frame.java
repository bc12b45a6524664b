/*
 * Wraps a service payload in a four-byte header of source, destination, length and protocol type,
 * giving the frame that UdsClient escapes and sends; UdsClient also rebuilds one from each
 * received packet to read its service id.
 */
package com.valdabex.ccrcellsstatus.uds;

public final class Frame implements Encodable {
    private final int source;
    private final int destination;

    final int protocolType;

    final byte[] data;

    public Frame(int source, int destination, int protocolType, byte[] data) {
        this.source = source;
        this.destination = destination;
        this.protocolType = protocolType;
        this.data = data;
    }

    /**
     * The service id is the first payload byte masked to 0..255; an empty payload would throw, so
     * UdsClient checks the length first.
     */
    public final int getServiceId() {
        return data[0] & 0xff;
    }

    @Override
    public final byte[] encode() {
        byte[] buffer = new byte[data.length + 4];

        buffer[0] = (byte) source;
        buffer[1] = (byte) destination;
        // Length counts the protocol-type byte plus the payload, e.g. a 3-byte payload gives 4;
        // the receiver subtracts that one back.
        buffer[2] = (byte) (data.length + 1);
        buffer[3] = (byte) protocolType;

        System.arraycopy(data, 0, buffer, 4, data.length);

        return buffer;
    }
}
