/*
 * Parses and rebuilds the 0x75 reply to an upload request, which reports a maximum block length.
 * Byte 1 carries, in its high nibble, how many length bytes follow from offset 2.
 */
package com.valdabex.ccrcellsstatus.uds;

import com.valdabex.ccrcellsstatus.logcodec.ByteUtils;

import java.io.IOException;

public final class RequestUploadResponse implements Response {

    public final int blockLength;

    private RequestUploadResponse(int blockLength) {
        this.blockLength = blockLength;
    }

    public static RequestUploadResponse parse(byte[] buff) throws IOException {
        if (buff == null || buff[0] != 0x75 || buff.length < 3) {
            throw new IOException("failed to parse");
        }

        // The arithmetic shift keeps the byte's sign, so a byte 1 at or above 0x80 yields a
        // negative count, which the next check rejects.
        int lengthFormatId = buff[1] >> 4;
        // upper nibble stores lengthFormatId, the lower nibble is ignored;
        // that many bytes of max block length follow

        if (lengthFormatId < 0 || lengthFormatId > buff.length - 2) {
            throw new IOException("failed to parse");
        }

        // A count of zero means there are no length bytes, and the block length is 0.
        int blockLength = lengthFormatId != 0 ? ByteUtils.readUnsigned(buff, 2, lengthFormatId) : 0;

        return new RequestUploadResponse(blockLength);
    }

    @Override
    public final byte[] encode() {
        int lengthFormatId = ByteUtils.byteCount(blockLength);

        // 0            1        2..n
        // 0x75         Flags    maximum block length
        byte[] buff = new byte[2 + lengthFormatId];
        buff[0] = 0x75;
        // Byte 1 starts at zero, so the OR leaves the low nibble clear and puts the byte count in
        // the high nibble.
        buff[1] |= lengthFormatId << 4;

        byte[] idVal = ByteUtils.toBytes(blockLength);

        System.arraycopy(idVal, idVal.length - lengthFormatId, buff, 2, lengthFormatId);

        return buff;
    }
}
