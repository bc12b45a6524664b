package com.valdabex.ccrcellsstatus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** Builds dive log images in the device's record layout, and their compressed form. */
public final class LogImages {

    /** Size of a full memory dump. */
    public static final int FULL_SIZE = 131200;

    /** One sample: ppO2 in hundredths and the three cells' mV; gas switch flag in bit 4. */
    public static byte[] sample(int stride, int ppo2, int mv1, int mv2, int mv3, boolean gasSwitch) {
        byte[] s = new byte[stride];
        s[1] = 50; // depth 5.0 m
        s[6] = (byte) ppo2;
        s[10] = 20; // temperature byte
        s[11] = (byte) (gasSwitch ? 0x10 : 0);
        s[12] = (byte) mv1;
        s[13] = 18; // temperature
        s[14] = (byte) mv2;
        s[15] = (byte) mv3;
        return s;
    }

    /** The 0xFFFF record: number, units, start time (seconds) and firmware. */
    public static byte[] header(int number, int units, int startSeconds, int firmware) {
        byte[] h = new byte[128];
        h[0] = (byte) 0xFF;
        h[1] = (byte) 0xFF;
        h[2] = (byte) (number >> 8);
        h[3] = (byte) number;
        h[8] = (byte) units;
        h[12] = (byte) (startSeconds >> 24);
        h[13] = (byte) (startSeconds >> 16);
        h[14] = (byte) (startSeconds >> 8);
        h[15] = (byte) startSeconds;
        h[19] = (byte) firmware;
        return h;
    }

    /** The 0xFFFE record: number, dive time, depth, battery in tenths of volts, cns, cell bits. */
    public static byte[] details(int number, int seconds, int depth, int battery, int cns, int cells) {
        byte[] d = new byte[128];
        d[0] = (byte) 0xFF;
        d[1] = (byte) 0xFE;
        d[2] = (byte) (number >> 8);
        d[3] = (byte) number;
        d[4] = (byte) (seconds >> 8);
        d[5] = (byte) seconds;
        d[7] = (byte) depth;
        d[9] = (byte) battery;
        d[11] = (byte) cns;
        d[16] = (byte) cells;
        return d;
    }

    /** The 0xFFFD trailer carrying the log version. */
    public static byte[] trailer(int version) {
        byte[] t = new byte[128];
        t[0] = (byte) 0xFF;
        t[1] = (byte) 0xFD;
        t[12] = (byte) version;
        return t;
    }

    /** A dive: header, ppO2 0.80 and 1.20 samples with mV = 50 ppO2 (cell 2: 25 ppO2), a gas switch, details. */
    public static byte[] dive(int number, int startSeconds, int stride) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(header(number, 0, startSeconds, 0x43));
        out.writeBytes(sample(stride, 80, 40, 20, 40, false));
        out.writeBytes(sample(stride, 120, 60, 30, 60, false));
        out.writeBytes(sample(stride, 100, 99, 99, 99, true));
        out.writeBytes(details(number, 3600, 30, 37, 12, 0x07));
        return out.toByteArray();
    }

    /** A selective download: the dive in the extended layout, then the trailer. */
    public static byte[] selective(int number, int startSeconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(dive(number, startSeconds, 32));
        out.writeBytes(trailer(5));
        return out.toByteArray();
    }

    /** A full dump of erased memory with the trailer; dives are put in with {@link #put}. */
    public static byte[] fullDump(int version) {
        byte[] image = new byte[FULL_SIZE];
        Arrays.fill(image, (byte) 0xFF);
        put(image, FULL_SIZE - 128, trailer(version));
        return image;
    }

    public static void put(byte[] image, int offset, byte[] part) {
        System.arraycopy(part, 0, image, offset, part.length);
    }

    /** Compresses as the device does: XOR with the byte blockSize before, then 9-bit run codes. */
    public static byte[] compress(byte[] plain, int blockSize) {
        byte[] diff = plain.clone();
        for (int i = diff.length - 1; i >= blockSize; i--) {
            diff[i] = (byte) (plain[i] ^ plain[i - blockSize]);
        }
        ByteArrayOutputStream codes = new ByteArrayOutputStream();
        int zeros = 0;
        for (byte b : diff) {
            if (b == 0 && zeros < 255) {
                zeros++;
                continue;
            }
            if (zeros > 0) {
                writeCode(codes, zeros);
                zeros = b == 0 ? 1 : 0;
            }
            if (b != 0) {
                writeCode(codes, 0x100 | (b & 0xFF));
            }
        }
        if (zeros > 0) {
            writeCode(codes, zeros);
        }
        byte[] c = codes.toByteArray();
        int count = c.length / 2 + 1; // with the end code
        int padded = (count + 7) / 8 * 8;
        byte[] packed = new byte[padded * 9 / 8];
        for (int i = 0; i < c.length / 2; i++) {
            int code = ((c[2 * i] & 0xFF) << 8) | (c[2 * i + 1] & 0xFF);
            for (int bit = 0; bit < 9; bit++) {
                if ((code & (0x100 >> bit)) != 0) {
                    int pos = i * 9 + bit;
                    packed[pos / 8] |= (byte) (0x80 >> (pos % 8));
                }
            }
        }
        return packed;
    }

    private static void writeCode(ByteArrayOutputStream out, int code) {
        out.write(code >> 8);
        out.write(code);
    }
}
