/*
 * Static helpers for integer byte handling: counting how many bytes an int's significant bits
 * need, reading up to eight big-endian bytes as an unsigned value, and writing an int as four
 * big-endian bytes.
 */
package com.valdabex.ccrcellsstatus.logcodec;

import java.nio.ByteBuffer;

public final class ByteUtils {

  /**
   * The unsigned shift counts the bit length, so 0x1FF has 9 bits and needs 2 bytes, 0 needs 0
   * bytes, and any negative value needs 4 bytes.
   */
  public static int byteCount(int i) {
    int byteCount = 0;
    while (i != 0) {
      i = i >>> 1;
      byteCount++;
    }
    return (int)Math.ceil(byteCount / 8.0);
  }

  public static int readUnsigned(byte[] data, int index, int length) {
    byte alignedData[];
    if (length <= 4) {
      alignedData = new byte[4];
    } else {
      alignedData = new byte[8];
    }
    // The bytes are right-aligned in a zeroed buffer of 4 or 8 bytes, so {0x01,0x02} becomes
    // {0,0,1,2}, which reads as 258. A length above 8 makes arraycopy throw.
    System.arraycopy(data, index, alignedData, alignedData.length - length, length);
    int value = 0;
    if (length <= 4) {
      value = ByteBuffer.wrap(alignedData).getInt();
    } else {
      // The cast keeps only the low 32 bits of the long.
      value = (int) ByteBuffer.wrap(alignedData).getLong();
    }
    return value;
  }

  public static byte[] toBytes(int i)
  {
    ByteBuffer byteBuffer = ByteBuffer.allocate(4);
    byteBuffer.putInt(i);
    return byteBuffer.array();
  }
}
