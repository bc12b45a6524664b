/*
 * Checks DiveLogParser against byte images built by the LogImages helpers. The cases are a
 * compressed selective log, a full dump in which a dive crosses the end of the log area, the
 * version 3 and version 4 sample layouts, the manifest of dive slots, and a log without its
 * trailer. The second argument of parseDiveLogs is 1 for the selective log, for the trailerless
 * log and for standard-size images. It is 0 for the full dumps in the version test and when a
 * dive's own raw bytes are parsed again.
 */
package com.valdabex.ccrcellsstatus.divelog2;

import static com.valdabex.ccrcellsstatus.LogImages.*;
import static org.junit.Assert.*;

import com.valdabex.ccrcellsstatus.logcodec.LogDecompressor;
import com.valdabex.ccrcellsstatus.logcodec.LogDecompressor.CompressionType;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiveLogParserTest {

    @Test
    public void compressedSelectiveLogDecodesIntoOneDive() {
        byte[] plain = selective(7, 1_600_000_000);
        // Compressing with 32 and decompressing by the type named in the tag must give back
        // exactly the plain bytes before anything is parsed.
        byte[] decoded = LogDecompressor.decompress(compress(plain, 32), CompressionType.fromTag("SWLOGZP"));
        assertArrayEquals(plain, decoded);

        List<DiveLog> logs = DiveLogParser.parseDiveLogs(decoded, 1);
        assertEquals(1, logs.size());
        DiveLog log = logs.get(0);
        assertEquals(7, (int) log.header.diveNumber);
        assertEquals(1_600_000_000, (int) log.header.startTimeSeconds);
        assertEquals(0x43, (int) log.header.firmwareVersion);
        assertEquals(3, log.samples.size());
        DiveSample first = log.samples.get(0);
        assertEquals(0.8, first.ppo2, 1e-9);
        assertEquals(40, (int) first.cell1Mv);
        assertEquals(20, (int) first.cell2Mv);
        assertEquals(1, (int) log.samples.get(2).circuitMode);
        assertEquals(20, (int) log.samples.get(2).timeSeconds);
        assertEquals(3600, (int) log.details.durationSeconds);
        assertEquals(3.7, log.details.batteryVoltage, 1e-9);
        assertTrue(log.details.cell1Enabled && log.details.cell2Enabled && log.details.cell3Enabled);
        // rawData keeps the whole decoded log, with the same length as the plain input.
        assertEquals(plain.length, log.rawData.length);
    }

    @Test
    public void fullDumpReadsEachDiveOnceAndJoinsTheOneThatWraps() {
        byte[] image = fullDump(5);
        // areaEnd leaves the last 128 + 2560 bytes of the image outside the dive area. Dive 2
        // starts 160 bytes before that end and continues at offset 0.
        int areaEnd = FULL_SIZE - 128 - 2560;
        put(image, 256, dive(1, 1000, 16));
        put(image, areaEnd - 160, header(2, 0, 2000, 0x43));
        put(image, areaEnd - 32, sample(16, 70, 38, 19, 38, false));
        put(image, areaEnd - 16, sample(16, 130, 62, 31, 62, false));
        // After the sample at areaEnd - 16 the area is full, so the third sample is placed at the
        // image start, followed by the details at offset 16.
        put(image, 0, sample(16, 100, 50, 25, 50, false));
        put(image, 16, details(2, 60, 0, 0, 0, 1));

        List<DiveLog> logs = DiveLogParser.parseDiveLogs(image, DiveLogParser.isStandardSize(image) ? 1 : 0);
        assertEquals(2, logs.size());
        assertEquals(1, (int) logs.get(0).header.diveNumber);
        DiveLog wrapped = logs.get(1);
        assertEquals(2, (int) wrapped.header.diveNumber);
        assertEquals(3, wrapped.samples.size());
        // The third sample is the one read back from offset 0 after the wrap, and it gives ppO2
        // 1.0.
        assertEquals(1.0, wrapped.samples.get(2).ppo2, 1e-9);
        // The joined length counts the 160 bytes from the header up to areaEnd, plus 144 bytes,
        // plus 128 + 2560.
        assertEquals(160 + 144 + 128 + 2560, wrapped.rawData.length);

        // the stored part of a dive parses again on its own
        List<DiveLog> again = DiveLogParser.parseDiveLogs(wrapped.rawData, 0);
        assertEquals(1, again.size());
        assertEquals(3, again.get(0).samples.size());
    }

    @Test
    public void versionThreeLogsReadOldSamplesUnlessTheExtraBlockMarksVersionFour() {
        byte[] v3 = fullDump(3);
        put(v3, 0, dive(4, 1000, 16));
        // In the version 3 layout the first sample has no cell millivolts or battery voltage, and
        // the value 40 lands in circuitMode.
        DiveSample old = DiveLogParser.parseDiveLogs(v3, 0).get(0).samples.get(0);
        assertNull(old.cell1Mv);
        assertEquals(40, (int) old.circuitMode);
        assertNull(old.batteryVoltage);

        byte[] v4 = v3.clone();
        // Writing 0xFF 0xFC at areaEnd makes the same dive read in the newer layout: 40 moves to
        // cell1Mv, circuit mode reads 0, and there are 64 primary alarm bits.
        put(v4, FULL_SIZE - 128 - 2560, new byte[] {(byte) 0xFF, (byte) 0xFC});
        DiveLog log = DiveLogParser.parseDiveLogs(v4, 0).get(0);
        assertEquals(40, (int) log.samples.get(0).cell1Mv);
        assertEquals(0, (int) log.samples.get(0).circuitMode);
        assertEquals(64, log.details.alarmBitsPrimary.size());
    }

    @Test
    public void manifestFindsTheDiveAfterTwoErasedSlots() {
        byte[] manifest = new byte[1536];
        // Bytes 0 to 63 are 0xFF; the four bytes at 64 form the only record kept, and its last
        // byte is dive number 9.
        Arrays.fill(manifest, 0, 64, (byte) 0xFF);
        put(manifest, 64, new byte[] {(byte) 0xA5, (byte) 0xC4, 0, 9});
        List<DiveEntry> records = new ManifestParser(manifest).records;
        assertEquals(1, records.size());
        assertEquals(9, records.get(0).diveNumber);
    }

    @Test(expected = IllegalStateException.class)
    public void logWithoutTrailerIsRefused() {
        // An all-zero 256-byte log has no trailer, so parsing throws IllegalStateException.
        DiveLogParser.parseDiveLogs(new byte[256], 1);
    }
}
