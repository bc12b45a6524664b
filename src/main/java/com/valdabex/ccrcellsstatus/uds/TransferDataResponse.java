/*
 * Carries one 0x76 block, a sequence number and the bytes after it, as parsed from a received
 * payload or encoded back to bytes.
 */
package com.valdabex.ccrcellsstatus.uds;

public class TransferDataResponse implements Response {

    public final int blockSequence;
    public final byte[] data;

    private TransferDataResponse(int sequence, byte[] data) {
        this.blockSequence = sequence;
        this.data = data;
    }

    /**
     * Relies on its caller for input of at least two bytes, which UdsClient checks before calling;
     * the sequence is read as 0..255.
     */
    public static TransferDataResponse parse(byte[] buff) {
        int sequence = buff[1] & 0xff;
        // A two-byte input gives an empty data array, not null.
        byte[] data = new byte[buff.length - 2];
        System.arraycopy(buff, 2, data, 0, data.length);

        return new TransferDataResponse(sequence, data);
    }

    @Override
    public final byte[] encode() {
        // 0                    1            2..n
        // Message opcode       Block sequence Data
        byte[] buff = new byte[2 + (data != null ? data.length : 0)];
        buff[0] = 0x76;
        buff[1] = (byte) blockSequence;

        if (data != null) {
            System.arraycopy(data, 0, buff, 2, data.length);
        }

        return buff;
    }
}
