package com.valdabex.ccrcellsstatus.logcodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Helper class to read from a byte array. */
public final class ByteReader {

  /**
   * The buffer is public, so callers and every read here share one position.
   */
  public final ByteBuffer buffer;

  public ByteReader(byte[] b, int index) {
    this(b, index, b.length - index);
  }

  public ByteReader(byte[] b, int index, int length) {
    // Position starts at index and the limit is index + length, but absolute reads still count
    // from the start of b.
    buffer = ByteBuffer.wrap(b, index, length);
  }

  /** Read a big endian int. */
  public final int readInt() {
    // The order is set again on each read because the public buffer can be changed from outside.
    buffer.order(ByteOrder.BIG_ENDIAN);
    return buffer.getInt();
  }

  /** Read a big endian unsigned short. */
  public final int readUnsignedShort() {
    buffer.order(ByteOrder.BIG_ENDIAN);
    return buffer.getShort() & 0xFFFF;
  }

  /** Read an unsigned byte. */
  public final int readUnsignedByte() {
    return buffer.get() & 0xFF;
  }

  /** Read 8 bytes. */
  public final byte[] readBytes() {
    // Always exactly 8 bytes; throws if fewer remain before the limit.
    byte[] ret = new byte[8];
    buffer.get(ret);
    return ret;
  }

  /** Get an unsigned byte at a specific location. */
  public final int getUnsignedByteAt(int index) {
    return buffer.get(index) & 0xFF;
  }

  /** Skip some bytes. */
  public final void skip(int n) {
    ((Buffer) buffer).position(buffer.position() + n);
  }
}
