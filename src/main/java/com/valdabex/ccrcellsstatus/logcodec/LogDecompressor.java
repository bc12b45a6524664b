package com.valdabex.ccrcellsstatus.logcodec;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/** Decompresses the swlog data. */
public final class LogDecompressor {

  /**
   * Each type's tag picks it through fromTag; blockSize is the XOR distance that undiff uses.
   */
  public enum CompressionType {
    //Type without compression
    NO_COMPRESSION(0,"swlogdata",16),

    //Type 1 compression
    COMPRESSION_V1(16,"swlogz",16),

    //Type 2 compression
    COMPRESSION_V2(16,"swlogz2",16),

    //Type Selective compression
    SELECTIVE(16,"swlogzp",32);

    public int dataFormat;

    //Tag of the logs associated to type
    public String tag;

    int blockSize;

    /**
     * Filled once when the enum is loaded; every tag is lowercase.
     */
    private static final HashMap<String, CompressionType> BY_TAG = new HashMap<>();
    static
    {
      for(CompressionType type : values())
      {
        BY_TAG.put(type.tag, type);
      }
    }

    CompressionType(int dataFormat, String tag, int blockSize)
    {
      this.dataFormat = dataFormat;
      this.tag = tag;
      this.blockSize = blockSize;
    }

    /**
     * The input is lowercased, so "SWLOGZ" finds COMPRESSION_V1. An unknown tag gives null, and a
     * null tag throws.
     */
    public static CompressionType fromTag(String tagCompression)
    {
      return BY_TAG.get(tagCompression.toLowerCase());
    }
  }

  /**
   * Reads a stream of 9-bit big-endian codes. A code with 0x100 set writes its low byte (0x1A5
   * writes 0xA5). Any other nonzero code n writes n zero bytes (0x003 writes three zeros). Code 0
   * ends the data and returns true.
   */
  private static boolean decodeLre(byte[] compressed, ByteArrayOutputStream out)
  {
    boolean isComplete = false;
    int SIZE_NEXT_NUMBER = 9;
    // 9 bits per number

    final int totalBits = compressed.length * 8;

    // We verify data length
    if (totalBits % SIZE_NEXT_NUMBER != 0) {
      throw new IllegalArgumentException("LRE illegal argument : data not multiple of 9 bits");
    }


    for (int bitIndex = 0; bitIndex + SIZE_NEXT_NUMBER <= totalBits; bitIndex += SIZE_NEXT_NUMBER) {

      int byteIndex = bitIndex / 8;

      // Two bytes form a 16-bit window, and the shift drops the bits after the code. At bitIndex
      // 9, byteIndex is 1 and the shift is 6.
      int unusedBits = 16 - ((bitIndex % 8) + SIZE_NEXT_NUMBER);

      int code = (((compressed[byteIndex] & 0xFF) << 8) + (compressed[byteIndex + 1] & 0xFF));

      // Extract current sample
      code = (code >> unusedBits) & 0x1FF;

      // Test isLog flag
      if ((code & 0x100) == 0x100) {
        // Write log value
        out.write(code & 0xFF);

      } else {

        // End of data
        if(code==0)
        {
          isComplete = true;
          break;
        }

        // Write iteration number of 0
        for (int i = 0; i < code; i++) {
          out.write(0);
        }
      }
    }
    return isComplete;
  }

  /**
   * Works in place and in ascending order, so bytes restored earlier feed later ones. The first
   * blockSize bytes stay unchanged.
   */
  private static void undiff(byte[] in, int blockSize) {
    for (int i = blockSize; i < in.length; i++) {
      in[i] = (byte) (in[i] ^ in[i - blockSize]);
    }
  }

  public static byte[] decompress(byte[] data, CompressionType type) {
    // This is only the starting capacity; the stream grows past it.
    ByteArrayOutputStream out = new ByteArrayOutputStream(131200);

    // Decompress
    decodeLre(data, out);
    byte[] decompressed = out.toByteArray();

    //Undiff
    undiff(decompressed, type.blockSize);

    //Return
    return decompressed;
  }
}
