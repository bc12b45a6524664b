/*
 * Builds the 0x36 transfer request for one block sequence number. The only constructor leaves data
 * null, so it encodes as two bytes: the opcode and the sequence.
 */
package com.valdabex.ccrcellsstatus.uds;

public final class TransferDataRequest implements Request {

    private final int blockSequence;
    private final byte[] data;

    public TransferDataRequest(int blockSequence) {
        this.blockSequence = blockSequence;
        this.data = null;
    }

    @Override
    public final byte[] encode() {
        // 0                    1            2..n
        // Message opcode       Block sequence Data
        int dataLen = data == null ? 0 : data.length;
        byte[] buff = new byte[2 + dataLen];
        buff[0] = 0x36;
        // The sequence is truncated to its low byte, so 256 is sent as 0.
        buff[1] = (byte) blockSequence;

        if (dataLen > 0) {
            System.arraycopy(data, 0, buff, 2, data.length);
        }

        return buff;
    }
}
