/*
 * Builds the 0x37 request that ends an upload; parameterData is always null, so encode yields the
 * single byte 0x37.
 */
package com.valdabex.ccrcellsstatus.uds;

// Used in message pairs 0x37, 0x77
public final class TransferExitRequest implements Request {

    private final byte[] parameterData = null;

    @Override
    public final byte[] encode() {
        // 0                    1
        // Message opcode       parameter data
        byte[] buff = new byte[1 + (parameterData != null ? parameterData.length : 0)];
        buff[0] = 0x37;

        if (parameterData != null) {
            System.arraycopy(parameterData, 0, buff, 1, buff.length);
        }

        return buff;
    }
}
