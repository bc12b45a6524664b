/*
 * Models the three-byte rejection message: 0x7f, the rejected service id and an error code. It can
 * be both sent and received, and parse is how UdsClient turns a 0x7f payload into one.
 */
package com.valdabex.ccrcellsstatus.uds;

import java.io.IOException;

public class NegativeResponse implements Request, Response {

    private final int requestService;

    private final int errorCode;

    public NegativeResponse(int requestService, int errorCode) {
        this.requestService = requestService;
        this.errorCode = errorCode;
    }

    public static NegativeResponse parse(byte[] buff) throws IOException {
        // Accepts only exactly three bytes starting with 0x7f; longer or shorter input fails
        // rather than being truncated.
        if (buff == null || buff.length != 3 || buff[0] != 0x7f) {
            throw new IOException("failed to parse");
        }

        byte requestService = buff[1];
        byte errorCode = buff[2];

        return new NegativeResponse(requestService, errorCode);
    }

    @Override
    public final byte[] encode() {
        // 0                   1            2
        // 0x7f                Svc id       Error code
        byte[] buff = new byte[3];
        buff[0] = 0x7f;
        buff[1] = (byte) requestService;
        buff[2] = (byte) errorCode;

        return buff;
    }
}
