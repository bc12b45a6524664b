/*
 * Parses and rebuilds the 0x77 reply that ends an upload. Any bytes after the opcode are kept as
 * parameter data and written back after 0x77 on encode.
 */
package com.valdabex.ccrcellsstatus.uds;

import java.io.IOException;

public class TransferExitResponse implements Response {

    private final byte[] data;

    private TransferExitResponse(byte[] data) {
        this.data = data;
    }

    public static TransferExitResponse parse(byte[] buff) throws IOException {
        // Byte 0 is read without a length check; UdsClient calls this only with a non-empty
        // payload whose first byte is 0x77.
        if (buff[0] != 0x77) {
            throw new IOException("failed to parse");
        }

        // A lone opcode gives an empty, non-null parameter array.
        byte[] parameterData = new byte[buff.length - 1];
        System.arraycopy(buff, 1, parameterData, 0, parameterData.length);

        return new TransferExitResponse(parameterData);
    }

    @Override
    public final byte[] encode() {
        // 0                    1
        // Message opcode       parameter data
        byte[] buff = new byte[1 + (data != null ? data.length : 0)];
        buff[0] = 0x77;

        if (data != null) {
            System.arraycopy(data, 0, buff, 1, data.length);
        }

        return buff;
    }
}
