/*
 * Builds the 0x35 upload request naming a data format, a start address and a size. Each number is
 * sent in as many bytes as ByteUtils.byteCount reports for it, and a header byte tells the
 * receiver those two counts.
 */
package com.valdabex.ccrcellsstatus.uds;

import com.valdabex.ccrcellsstatus.logcodec.ByteUtils;

public final class RequestUploadRequest implements Request {

    private final int dataFormat;

    private final int address;

    private final int size;

    public RequestUploadRequest(int dataFormat, int address, int size) {
        this.dataFormat = dataFormat;
        this.address = address;
        this.size = size;
    }

    @Override
    public final byte[] encode() {
        // 0          1              2                     3..n
        // 0x35       Data format    Address/size lengths  Address, Size
        // byte 2: low nibble = address byte count, high nibble = size byte count

        int addrSize = ByteUtils.byteCount(address);
        int sizeSize = ByteUtils.byteCount(size);
        byte[] buff = new byte[3 + addrSize + sizeSize];
        buff[0] = 0x35;
        buff[1] = (byte) dataFormat;
        buff[2] = (byte) addrSize;
        // The high nibble holds the size byte count and the low nibble the address byte count; if
        // byteCount gave 4 and 2, byte 2 would become 0x24.
        buff[2] |= sizeSize << 4;

        // For a zero value the copy is skipped and its field keeps the zero bytes from allocation;
        // otherwise the trailing count bytes of toBytes are copied.
        if (address != 0) {
            byte[] addrVal = ByteUtils.toBytes(address);
            System.arraycopy(addrVal, addrVal.length - addrSize, buff, 3, addrSize);
        }

        if (size != 0) {
            byte[] sizeVal = ByteUtils.toBytes(size);
            System.arraycopy(sizeVal, sizeVal.length - sizeSize, buff, 3 + addrSize, sizeSize);
        }

        return buff;
    }
}
