/*
 * Builds the 0x22 request that asks for the value stored under a two-byte data identifier.
 */
package com.valdabex.ccrcellsstatus.uds;

import com.valdabex.ccrcellsstatus.logcodec.ByteUtils;

// Used in message pairs 0x22, 0x62
final class ReadDataByIdRequest implements Request {

    private final int identifier;

    public ReadDataByIdRequest(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public final byte[] encode() {
        // 0                   1            2
        // MessageId           DID upper    DID lower
        byte[] buff = new byte[3];
        buff[0] = 0x22;
        // Only the last two bytes of ByteUtils.toBytes are sent, so any higher bytes of identifier
        // are dropped on the wire.
        byte[] idVal = ByteUtils.toBytes(identifier);
        buff[1] = idVal[2];
        buff[2] = idVal[3];

        return buff;
    }
}
