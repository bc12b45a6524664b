/*
 * Decodes a raw dive computer memory dump into DiveLog objects by scanning it as a ring of
 * fixed-size blocks. parseDiveLogs first reads the format version from the 128-byte trailer, then
 * walks the data from offset 0. A 0xFFFF block opens a dive and fills its DiveHeader, and the
 * non-empty blocks after it become DiveSample entries. A 0xFFFE block with the same dive number
 * fills DiveDetails, copies the dive's bytes into rawData and adds the dive to the result. Past
 * the end of the dive area the walk restarts at 0 and stops on reaching the first header again.
 */
package com.valdabex.ccrcellsstatus.divelog2;

import android.util.Log;

import com.valdabex.ccrcellsstatus.logcodec.ByteReader;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DiveLogParser {
    /**
     * Two-byte markers compared with the first unsigned short of a block: 0xFFFF opens a dive
     * header, 0xFFFE a details block, 0xFFFD starts the trailer, and 0xFFFC starts the 2560-byte
     * extra block just before the trailer.
     */
    private static final int HEADER_MARKER = 0xFFFF;
    private static final int DETAILS_MARKER = 0xFFFE;
    private static final int EXTRA_DATA_MARKER = 0xFFFC;
    private static final int END_MARKER = 0xFFFD;
    /**
     * Header and details blocks each take ELEMENT_SIZE * 8 = 128 bytes; sample records take 16
     * bytes, or 32 in the extended mode.
     */
    private static final int ELEMENT_SIZE = 16;

    /**
     * Fixed list of the values 1 to 8; Arrays.asList returns a fixed-size list, so add or remove
     * calls throw UnsupportedOperationException.
     */
    public static final List<Integer> validIndexes = Arrays.asList(0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08);

    /**
     * Return a list of dive logs
     * @param rawBytes raw log data
     * @param mode 1 selects the extended record layout
     * @return the dive logs found
     */

     public static List<DiveLog> parseDiveLogs(byte[] rawBytes, int mode) {
        // The trailer is the last 128 bytes; if it does not start with END_MARKER the dump is
        // rejected with an IllegalStateException.
        ByteReader endMarkerReader = new ByteReader(rawBytes, rawBytes.length - 128, 128);

        if (endMarkerReader.readUnsignedShort() != END_MARKER)
            throw new IllegalStateException("should never happen");

        // After the marker and ten more bytes, the next byte is the log format version, which
        // gates the optional fields read below.
        endMarkerReader.skip(10);
        int version = endMarkerReader.readUnsignedByte();
        if (version == 3) {
            //check if at location, we have the marker FFFC, sign of version 4 of memory log
            ByteReader memReader = new ByteReader(rawBytes, rawBytes.length - 128 - 2560, 2560);
            if (memReader.readUnsignedShort() == EXTRA_DATA_MARKER) {
                version = 4;
            }
        }


        // Any mode other than 1 is treated as the standard layout.
        int mode_bit = 0;
        if (mode == 1) mode_bit = 1;

        // diveMarker holds the position of the first header found and is where the scan stops;
        // head2 is 1 while samples belong to an open header; dumpDStart is that header's position,
        // the start of its rawData.
        int diveMarker = -1;
        int head2 = 0;
        int dumpDStart = 0;
        // dumpDiveEnd is the first byte past the ring of dive blocks; every byte from it to the
        // end of the array is the tail appended to each dive's rawData.
        int dumpDiveEnd = rawBytes.length - 128;

        // Dumps longer than 128 * 1025 = 131200 bytes end the ring only 10 bytes before the end
        // instead of before the 128-byte trailer.
        if (rawBytes.length > 128 * 1025) {
            Log.d("DiveLogParser", "getDiveLogs : size is to long, try with that");
            dumpDiveEnd = rawBytes.length - 10;
        }
        // From version 4 in the standard layout, the 2560-byte extra block is kept out of the ring
        // and so lands in the tail: a 65664-byte dump ends the ring at 65664 - 128 - 2560 = 62976.
        if (version >= 4 && mode_bit == 0) {
            dumpDiveEnd = dumpDiveEnd - 2560;
        }

        ByteReader divelogbuf = new ByteReader(rawBytes, 0, rawBytes.length);
        List<DiveLog> diveList = new ArrayList<>();

        // Step for sample and unrecognised blocks; header and details blocks skip 128 bytes
        // instead.
        int offset1 = (mode_bit != 0 ? 32 : 16);
        DiveLog currentDive = null;

        // The scan treats the dump as circular. It ends when the position comes back to diveMarker
        // after a wrap, which can only happen once a header has been seen, because diveMarker
        // starts at -1.
        while (divelogbuf.buffer.position() != diveMarker) {

            // Separate readers serve the header and details tests, so each test starts at the
            // block's first byte and divelogbuf moves only through the skips below.
            ByteReader headerReader = new ByteReader(rawBytes, divelogbuf.buffer.position());
            ByteReader markerReader = new ByteReader(rawBytes, divelogbuf.buffer.position());
            // A header needs 0xFFFF followed by two bytes that are not both 0xFF, so a run of 0xFF
            // filler is not taken as a header; because of &&, the fourth byte is read only when
            // the third is 0xFF.
            if (headerReader.readUnsignedShort() == HEADER_MARKER && !((headerReader.readUnsignedByte() == 0xff) && (headerReader.readUnsignedByte() == 0xFF))) {

                // Only the first header seen sets diveMarker, which fixes where the wrapped scan
                // stops.
                if (diveMarker == -1)
                    diveMarker = divelogbuf.buffer.position();


                // A new header replaces any open dive; a dive that never met its details block is
                // dropped, since only the details branch adds to diveList.
                currentDive = new DiveLog();
                DiveHeader h = new DiveHeader();
                int headerCursor = divelogbuf.buffer.position();
                ByteReader hbuf = new ByteReader(rawBytes, headerCursor);

                hbuf.skip(2);//skip marker
                h.diveNumber = hbuf.readUnsignedShort();
                h.gasSwitches = hbuf.readUnsignedByte();
                h.pressureSamples = hbuf.readUnsignedByte();
                h.tempSamples = hbuf.readUnsignedShort();
                h.unitSystem = hbuf.readUnsignedByte();
                // Scaled one-byte fields: a raw 103 gives waterDensity 10.3, while the salinity
                // and tissue bytes divide by 100, so 103 gives 1.03.
                h.waterDensity = hbuf.readUnsignedByte() / 10.0;
                h.altitudeLevel = hbuf.readUnsignedShort();
                h.startTimeSeconds = hbuf.readInt();
                // One alarm byte holds three flags in bits 0 to 2; its higher bits are ignored.
                int alarmByte = hbuf.readUnsignedByte();
                h.gasAlarm = (alarmByte & 0x01) != 0;
                h.decoAlarm = (alarmByte & 0x02) != 0;
                h.ppO2Alarm = (alarmByte & 0x04) != 0;
                h.salinityValue = hbuf.readUnsignedByte() / 100.0;
                h.tissueValue = hbuf.readUnsignedByte() / 100.0;
                h.firmwareVersion = hbuf.readUnsignedByte();
                h.heliumLimit = hbuf.readUnsignedByte();
                h.nitrogenLimit = hbuf.readUnsignedByte();
                h.gasCount = hbuf.readUnsignedByte();
                h.tankCount = hbuf.readUnsignedByte();
                h.tankVolume = hbuf.readUnsignedByte();
                h.pressureReserve = hbuf.readUnsignedByte();
                h.minCeiling = hbuf.readUnsignedByte();
                h.maxCeiling = hbuf.readUnsignedByte();
                h.ascentRate = hbuf.readUnsignedByte();
                h.descentRate = hbuf.readUnsignedByte();
                h.startPressure = hbuf.readUnsignedByte();
                h.startPressureB = hbuf.readUnsignedByte();
                h.gasMixA = hbuf.readUnsignedByte();
                h.gasMixB = hbuf.readUnsignedByte();
                h.gasMixC = hbuf.readUnsignedByte();
                h.flagsA = hbuf.readUnsignedByte();
                h.flagsB = hbuf.readUnsignedByte();
                h.flagsC = hbuf.readUnsignedByte();
                h.flagsD = hbuf.readUnsignedByte();
                h.flagsE = hbuf.readUnsignedByte();
                h.heartRateMin = hbuf.readUnsignedByte();
                h.heartRateMax = hbuf.readUnsignedByte();
                h.sampleCount = hbuf.readUnsignedByte();
                h.profileId = hbuf.readUnsignedByte();
                h.surfaceMode = hbuf.readUnsignedByte();

                // The fields from here on exist only from version 5; in older logs these header
                // fields stay null, 0 or false.
                if (version >= 5) {
                    hbuf.skip(2);
                    h.cnsValue = hbuf.readUnsignedShort();

                    // unpackBits reads the first eight bytes of each array, so each packed field
                    // must supply at least eight bytes.
                    byte[] bytes1 = hbuf.readBytes();
                    hbuf.skip(1);
                    byte[] bytes2=   hbuf.readBytes();
                    h.bitsA = unpackBits(bytes1);
                    h.bitsB = unpackBits(bytes2);
                    h.otuValue = hbuf.readUnsignedByte();
                    h.ascentTime = hbuf.readUnsignedByte();
                    h.descentTime = hbuf.readUnsignedByte();
                    h.safetyStopTime = hbuf.readUnsignedByte() != 0;
                    h.safetyStopDepth = hbuf.readUnsignedByte() / 100.0;
                    h.decoTime = hbuf.readUnsignedByte() / 100.0; // deco stop time
                    h.avgDepthMeters = hbuf.readUnsignedByte() / 100.0; //avg depth
                    h.maxDepthMeters = hbuf.readUnsignedByte() / 100.0; // max depth
                    h.ceilingMeters = hbuf.readUnsignedByte() / 100.0; // ceiling
                    h.sampleRate = hbuf.readUnsignedByte();
                    h.repetitiveFlag = hbuf.readUnsignedByte() != 0;
                    h.startTime = hbuf.readUnsignedByte();
                    h.endTime = hbuf.readUnsignedShort();
                    h.duration = hbuf.readUnsignedByte();
                    h.surfaceTime = hbuf.readUnsignedByte();
                    h.diveModeFlag = hbuf.readUnsignedByte() != 0;
                    h.oxygenLimit = hbuf.readUnsignedShort();

                    // Both branches consume 11 bytes (1 + 1 + 2 + 2 + 2 + 1 + 1 + 1), which keeps
                    // the status fields that follow at the same offset in either mode.
                    if (mode_bit != 0) {
                        h.headerSize = hbuf.readUnsignedByte();
                        int flags = hbuf.readUnsignedByte();
                        h.boolA = (flags & 0x01) != 0;
                        h.boolB = (flags & 0x02) != 0;
                        h.boolC = (flags & 0x04) != 0;
                        h.pressureUnit = hbuf.readUnsignedShort();
                        h.temperatureUnit = hbuf.readUnsignedShort();
                        h.depthUnit = hbuf.readUnsignedShort();
                        h.extraLimitA = hbuf.readUnsignedByte();
                        h.extraLimitB = hbuf.readUnsignedByte();
                        h.extraLimitC = hbuf.readUnsignedByte();
                    } else {
                        hbuf.skip(11);
                    }

                    h.statusA = hbuf.readUnsignedByte();
                    h.statusB = hbuf.readUnsignedByte();
                    h.statusC = hbuf.readUnsignedByte();
                    h.statusD = hbuf.readUnsignedByte();
                    h.extraByteA = hbuf.readUnsignedShort();
                    h.extraByteB = hbuf.readUnsignedShort();
                    h.extraByteC = hbuf.readUnsignedShort();
                    h.extraByteD = hbuf.readUnsignedShort();
                    h.extraByteE = hbuf.readUnsignedShort();
                    h.seriesCount = hbuf.readUnsignedShort();
                }

                currentDive.header = h;


                // The list starts empty, so sample timestamps, which come from its size, start at
                // 0.
                currentDive.samples = new ArrayList<>();
                currentDive.mode = mode;
                // The header's start becomes the first byte of rawData, and head2 = 1 lets the
                // sample branch accept the blocks that follow.
                dumpDStart = divelogbuf.buffer.position();
                head2 = 1;


                // The header fills a whole 128-byte block, so the scan jumps past it instead of
                // stepping by offset1.
                divelogbuf.skip(ELEMENT_SIZE * 8);

            } else if (currentDive != null && markerReader.readUnsignedShort() == DETAILS_MARKER && !((markerReader.readUnsignedByte() == 0xff) && (markerReader.readUnsignedByte() == 0xFF))) {

                // the dive number following the details marker is read big endian
                int diveNumberPosition = divelogbuf.buffer.position() + 2;
                // This byte order stays set on divelogbuf.buffer for the rest of the scan, and
                // each later details block sets it again before its getShort.
                divelogbuf.buffer.order(ByteOrder.BIG_ENDIAN);

                // getShort is absolute, so the scan position does not change; masking with 0xffff
                // maps the signed short to 0 to 65535, so 0x8001 compares as 32769 rather than
                // -32767.
                int newDiveNumber = divelogbuf.buffer.getShort(diveNumberPosition) & 0xffff;

                // Get details log information.


                if (currentDive.header.diveNumber == newDiveNumber) {

                    // Details are used only when their dive number equals the open header's; on a
                    // mismatch nothing is added, but sample collection still stops below.
                    ByteReader dbuf = new ByteReader(rawBytes, divelogbuf.buffer.position());

                    // The first four bytes are the marker and the dive number already checked.
                    dbuf.skip(4);

                    DiveDetails d = new DiveDetails();
                    d.durationSeconds = dbuf.readUnsignedShort(); // dive time
                    d.maxDepth = dbuf.readUnsignedShort();
                    dbuf.skip(1);
                    // batteryVoltage is in tenths: raw 37 gives 3.7.
                    d.batteryVoltage = dbuf.readUnsignedByte() / 10.0;
                    d.cns = dbuf.readUnsignedShort();
                    d.gasSwitchCount = dbuf.readInt();

                    // Bits 0 to 2 of this byte enable cells 1 to 3.
                    int kindBits = dbuf.readUnsignedByte();

                    d.cell1Enabled = (kindBits & 0x01) != 0;
                    d.cell2Enabled = (kindBits & 0x02) != 0;
                    d.cell3Enabled = (kindBits & 0x04) != 0;
                    // Both depth bytes are in hundredths, so they never exceed 2.55.
                    d.averageDepth = dbuf.readUnsignedByte() / 100.0;
                    d.maxDepthMeters = dbuf.readUnsignedByte() / 100.0;
                    dbuf.skip(1);
                    d.altitude = dbuf.readUnsignedByte();
                    d.deviceId = dbuf.readUnsignedByte();
                    d.firmwareVersion = dbuf.readUnsignedByte();
                    d.serialNumber = dbuf.readUnsignedByte();
                    d.pressureUnit = dbuf.readUnsignedByte();
                    d.startPressure = dbuf.readUnsignedByte();
                    d.endPressure = dbuf.readUnsignedByte();
                    d.gasMixId = dbuf.readUnsignedByte();
                    d.oxygenPercent = dbuf.readUnsignedByte();
                    d.heliumPercent = dbuf.readUnsignedByte();
                    d.tankCount = dbuf.readUnsignedByte();
                    d.salinity = dbuf.readUnsignedByte();
                    d.density = dbuf.readUnsignedByte();
                    d.maxTemperature = dbuf.readUnsignedByte();
                    d.minTemperature = dbuf.readUnsignedByte();
                    d.nitrogenPercent = dbuf.readUnsignedByte();
                    d.surfaceInterval = dbuf.readUnsignedByte();
                    d.maxOxygenLimit = dbuf.readUnsignedByte();
                    d.tissueLoadPercent = dbuf.readUnsignedByte();
                    d.noDecoLimit = dbuf.readUnsignedByte();
                    d.cylinderVolume = dbuf.readUnsignedByte();
                    d.workingPressure = dbuf.readUnsignedByte();
                    d.oxygenReserve = dbuf.readUnsignedByte();
                    d.gasUsed = dbuf.readUnsignedByte();
                    d.heartRate = dbuf.readUnsignedByte();

                    // Version 4 and later add a cylinder count, two 64-flag alarm fields and two
                    // pressure and battery readings; below version 4 these fields stay null.
                    if (version >= 4) {
                        d.cylinderCount = dbuf.readUnsignedByte();
                        dbuf.skip(3);
                        byte[] p1 = dbuf.readBytes();
                        dbuf.skip(1);
                        byte[] p2 = dbuf.readBytes();


                        d.alarmBitsPrimary = unpackBits(p1);
                        d.alarmBitsSecondary = unpackBits(p2);

                        d.ambientPressure = dbuf.readUnsignedByte();
                        d.batteryLevel=dbuf.readUnsignedShort();
                    }

                    // Version 5 and later skip 16 bytes, then read the extended-only block or skip
                    // the same 11 bytes, so the fields from diveNumber on line up in both modes.
                    if (version >= 5) {
                        dbuf.skip(16);
                        if (mode_bit != 0) {
                            d.ceilingDepth = dbuf.readUnsignedByte();
                            int flagBits = dbuf.readUnsignedByte();
                            d.flagsPrimary = (flagBits & 0x01) != 0;
                            d.flagsSecondary = (flagBits & 0x02) != 0;
                            d.flagsTertiary = (flagBits & 0x04) != 0;
                            d.ascentLimit = dbuf.readUnsignedShort();
                            d.descentLimit = dbuf.readUnsignedShort();
                            d.warningCount = dbuf.readUnsignedShort();
                            d.pressureAverage = dbuf.readUnsignedByte();
                            d.pressureMinimum = dbuf.readUnsignedByte();
                            d.pressureMaximum = dbuf.readUnsignedByte();
                        } else {
                            dbuf.skip(11);
                        }
                        d.diveNumber = dbuf.readUnsignedByte();
                        d.segmentCount = dbuf.readUnsignedByte();
                        d.timeAtDepth = dbuf.readUnsignedByte();
                        d.timeAtSurface = dbuf.readUnsignedByte();
                        d.speedLimitA = dbuf.readUnsignedShort();
                        d.speedLimitB = dbuf.readUnsignedShort();
                        d.speedLimitC = dbuf.readUnsignedShort();
                        d.modeBitsA = dbuf.readUnsignedShort();
                        d.modeBitsB = dbuf.readUnsignedShort();
                        d.modeTimer = dbuf.readUnsignedShort();
                    }

                    currentDive.details = d;

                    // The details block starts at the current position; adding 128 below makes
                    // rawData end just after it.
                    int dumpDEnd = divelogbuf.buffer.position();
                    // size is the tail after the ring: the trailer, plus the extra block from
                    // version 4 in the standard mode.
                    int size = (rawBytes.length - dumpDiveEnd);

                    byte[] newDumpD;

                    // Without a wrap, the dive runs in one piece from its header to its details;
                    // otherwise it is split across the end of the ring and the ring's start.
                    if (dumpDEnd > dumpDStart) {
                        dumpDEnd += 128;
                        newDumpD = new byte[(dumpDEnd - dumpDStart) + size];

                        System.arraycopy(rawBytes, dumpDStart, newDumpD, 0, dumpDEnd - dumpDStart);
                        System.arraycopy(rawBytes, dumpDiveEnd, newDumpD, dumpDEnd - dumpDStart, size);
                    } else {
                        dumpDEnd += 128;
                        // Wrapped example with a 65664-byte version 3 dump: dumpDiveEnd is 65536
                        // and size 128. A header at 65280 and details at 256 give 256 + 384 + 128
                        // = 768 bytes: the ring's end, then the ring's start up to the end of the
                        // details block, then the tail.
                        newDumpD = new byte[((dumpDiveEnd - dumpDStart) + dumpDEnd) + size];
                        System.arraycopy(rawBytes, dumpDStart, newDumpD, 0, dumpDiveEnd - dumpDStart);
                        System.arraycopy(rawBytes, 0, newDumpD, dumpDiveEnd - dumpDStart, dumpDEnd);
                        System.arraycopy(rawBytes, dumpDiveEnd, newDumpD, (dumpDiveEnd - dumpDStart) + dumpDEnd, size);
                    }

                    currentDive.rawData = newDumpD;

                    // Only dives that reached a matching details block are returned, in the order
                    // their details blocks were met.
                    diveList.add(currentDive);


                }

                // Clearing head2 stops sample collection until the next header, whether or not the
                // details matched.
                head2 = 0;
                dumpDStart = -1;
                divelogbuf.skip(ELEMENT_SIZE * 8);

            } else if (head2 != 0 && divelogbuf.getUnsignedByteAt(divelogbuf.buffer.position()) != 255) {
                // get dive log samples
                ByteReader sbuf = new ByteReader(rawBytes, divelogbuf.buffer.position());

                // Sample records are taken only while a header is open and their first byte is not
                // 0xFF. A record of 16 zero bytes is skipped without creating a sample or
                // advancing the time index, and only the first 16 bytes are checked even when
                // records are 32 bytes wide.
                boolean bytesAreNull = sbuf.getUnsignedByteAt(0) == 0x00 && sbuf.getUnsignedByteAt(1) == 0x00 &&
                        sbuf.getUnsignedByteAt(2) == 0x00 && sbuf.getUnsignedByteAt(3) == 0x00 &&
                        sbuf.getUnsignedByteAt(4) == 0x00 && sbuf.getUnsignedByteAt(5) == 0x00 &&
                        sbuf.getUnsignedByteAt(6) == 0x00 && sbuf.getUnsignedByteAt(7) == 0x00 &&
                        sbuf.getUnsignedByteAt(8) == 0x00 && sbuf.getUnsignedByteAt(9) == 0x00 &&
                        sbuf.getUnsignedByteAt(10) == 0x00 && sbuf.getUnsignedByteAt(11) == 0x00 &&
                        sbuf.getUnsignedByteAt(12) == 0x00 && sbuf.getUnsignedByteAt(13) == 0x00 &&
                        sbuf.getUnsignedByteAt(14) == 0x00 && sbuf.getUnsignedByteAt(15) == 0x00;

                if (!bytesAreNull) {
                    DiveSample s = new DiveSample();
                    // depthMeters is in tenths, so raw 253 gives 25.3; ppo2 below is in
                    // hundredths, so 121 gives 1.21.
                    s.depthMeters = sbuf.readUnsignedShort() / 10.0;

                    s.stopDepth = sbuf.readUnsignedShort();
                    s.timeToSurface = sbuf.readUnsignedShort();
                    s.ppo2 = sbuf.readUnsignedByte() / 100.0;
                    s.o2Percent = sbuf.readUnsignedByte();
                    s.hePercent = sbuf.readUnsignedByte();


                    // Before version 5, both the stop time and NDL bytes are present and
                    // batteryVoltage is not read here, so it stays null unless the extended mode
                    // sets it.
                    if (version < 5) {
                        s.stopTime = sbuf.readUnsignedByte();
                        s.ndl = sbuf.readUnsignedByte();
                    } else {
                        // From version 5 only one of the two bytes exists: the NDL when stopDepth is 0,
                        // the stop time otherwise; the other stays null.
                        if (s.stopDepth == 0)
                            s.ndl = sbuf.readUnsignedByte();
                        else {
                            s.stopTime = sbuf.readUnsignedByte();
                        }
                        // The stored byte is offset by 255 hundredths: raw 100 gives (100 + 255) /
                        // 100 = 3.55.
                        s.batteryVoltage = (sbuf.readUnsignedByte() + 255) / 100.0;
                    }

                    // Bits 0 and 1 become booleans, while bit 2 and, from version 4, bits 3 and 4
                    // are kept as 0 or 1 integers.
                    int alarmFlags = sbuf.readUnsignedByte();

                    s.flagA = (alarmFlags & 0x01) != 0;
                    s.flagB = (alarmFlags & 0x02) != 0;
                    s.flagC = (alarmFlags >> 2) & 0x01;

                    // Both branches consume four bytes, so a standard-mode record is read as
                    // exactly 16 bytes in every version: 9 + 2 + 1 + 4.
                    if (version >= 4) {
                        s.flagD = (alarmFlags >> 3) & 0x01;
                        s.circuitMode = (alarmFlags >> 4) & 0x01;
                        s.cell1Mv = sbuf.readUnsignedByte();
                        s.temperature = sbuf.readUnsignedByte();
                        s.cell2Mv = sbuf.readUnsignedByte();
                        s.cell3Mv = sbuf.readUnsignedByte();

                    } else {
                        // Before version 4, circuit mode and temperature are whole bytes, and the
                        // two bytes after them are skipped.
                        s.circuitMode = sbuf.readUnsignedByte();
                        s.temperature = sbuf.readUnsignedByte();
                        sbuf.skip(2);
                    }

                    // Extended mode overwrites batteryVoltage with a hundredths reading: 2150 becomes
                    // 21.5.
                    if (mode_bit != 0) {
                        s.batteryVoltage = sbuf.readUnsignedShort() / 100.0;

                        // Extended records from version 5 carry nine more bytes: one skipped, then
                        // 1 + 2 + 1 + 1 + 1 + 2 read.
                        if (version > 4) {
                            sbuf.skip(1);
                            s.extraA = sbuf.readUnsignedByte();
                            s.extraB = sbuf.readUnsignedShort();
                            s.extraC = sbuf.readUnsignedByte();
                            s.extraD = sbuf.readUnsignedByte();
                            s.extraE = sbuf.readUnsignedByte();
                            s.extraF = sbuf.readUnsignedShort();

                        }
                    }

                    // A reading strictly between 2.6 and 3 has the 255 offset removed and is
                    // rescaled to tenths: 2.80 becomes (280 - 255) / 10, about 2.5; a null reading
                    // is left alone.
                    if (s.batteryVoltage != null && s.batteryVoltage > 2.6 && s.batteryVoltage < 3) {
                        s.batteryVoltage = ((s.batteryVoltage * 100) - 255) / 10.0;
                    }

                    // sample time from the sample index, 10 per sample
                    s.timeSeconds = ((currentDive.samples.size()) * 10);
                    currentDive.samples.add(s);

                }

                // Every sample position, zero-filled or not, advances by one record width.
                divelogbuf.skip(offset1);

            } else {
                // hop to the next element
                divelogbuf.skip(offset1);
            }

            // Reaching the end of the ring wraps to offset 0 once a header has been seen; with no
            // header at all, the scan ends and returns an empty list.
            if (divelogbuf.buffer.position() >= dumpDiveEnd) {

                if (diveMarker == -1)
                    break;

                ((Buffer) divelogbuf.buffer).position(0);
                continue;
            }


        }

        return diveList;
    }

    /**
     * Returns false only for a dump of exactly 131200 bytes (128 * 1025), the size threshold used
     * above; any other length gives true.
     */
    public static boolean isStandardSize(byte[] rawBytes) {
            return rawBytes.length != 131200;
     }

    /**
     * Expands eight packed bytes into 64 flags, taking packedBytes[7] first and each byte from its
     * lowest bit up: packedBytes[7] = 0x05 makes entries 0 and 2 true, and the high bit of
     * packedBytes[0] becomes entry 63.
     */
    private static List<Boolean> unpackBits(byte[] packedBytes) {

        List<Boolean> bits = new ArrayList<>(64);

        for (int i = 0; i < 8; i++) {
            byte b = packedBytes[7 - i];
            int mask = 0x01;
            for (int j = 0; j < 8; j++) {
                bits.add((b & mask) != 0);  // add LSBth bit
                mask <<= 1;
            }
        }
        return bits;
    }
}
