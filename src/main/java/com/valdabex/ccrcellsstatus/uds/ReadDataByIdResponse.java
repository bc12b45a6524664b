/*
 * Parses and rebuilds the 0x62 reply, which carries a two-byte identifier followed by its value;
 * UdsClient.readDataByIdentifier returns the data field of the parsed reply.
 */
package com.valdabex.ccrcellsstatus.uds;

import com.valdabex.ccrcellsstatus.logcodec.ByteUtils;

import java.io.IOException;

// Used in message pairs 0x22 and 0x62
final class ReadDataByIdResponse implements Response {

    private final int identifier;
    final byte[] data;

    private ReadDataByIdResponse(int identifier, byte[] data) {
        this.identifier = identifier;
        this.data = data;
    }

    public static ReadDataByIdResponse parse(byte[] buff) throws IOException {
        if (buff == null || buff[0] != 0x62 || buff.length < 4) {
            throw new IOException("failed to parse");
        }

        // The identifier is big-endian from bytes 1 and 2, e.g. 0xF1 0x90 gives 0xF190; masking
        // keeps the bytes from sign-extending.
        int identifier = ((buff[1] & 0xff) << 8) | (buff[2] & 0xff);
        // At least one value byte is required, since buff.length must be 4 or more; everything
        // after byte 2 is the value.
        byte[] data = new byte[buff.length - 3];
        System.arraycopy(buff, 3, data, 0, data.length);

        return new ReadDataByIdResponse(identifier, data);
    }

    @Override
    public final byte[] encode() {
        byte[] idVal = ByteUtils.toBytes(identifier);

        // 0    1            2            3..n
        // 0x62 DID upper    DID lower    Data bytes
        byte[] buff = new byte[3 + data.length];

        buff[0] = 0x62;
        buff[1] = idVal[2];
        buff[2] = idVal[3];

        System.arraycopy(data, 0, buff, 3, data.length);

        return buff;
    }
}
