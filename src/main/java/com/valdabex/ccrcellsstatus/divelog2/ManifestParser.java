/*
 * Validates a 1536-byte manifest and splits it into 48 slots of 32 bytes, turning each slot that
 * begins with the bytes 0xA5 0xC4 into a DiveEntry. The constructor checks the length and parses
 * straight away, so records is filled once construction returns. Slots without the marker are
 * skipped, so records may be empty.
 */
package com.valdabex.ccrcellsstatus.divelog2;

import android.util.Log;

import com.valdabex.ccrcellsstatus.logcodec.ByteReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the 1536-byte manifest into dive entries.
 */
public final class ManifestParser {
    private byte[] rawData;
    public List<DiveEntry> records;

    public ManifestParser(byte[] data) {
        Log.i("ManifestParser", "Constructor - Init the manifest parser with data, data size : " + data.length );
        rawData = data;

        // 48 slots of 32 bytes must fit exactly. Throwing Error rather than an Exception means
        // catch (Exception e) blocks do not catch it.
        if (rawData.length != 1536) {
            throw new Error("Manifest is not the correct length: "+rawData.length+" should be :1536");
        }

        records = parseRecords();
    }


    private List<DiveEntry> parseRecords() {
        List<DiveEntry> found = new ArrayList<>();

        final int SLOT_COUNT = 48;

        ByteReader buffer = new ByteReader(rawData, 0);

        for (int i = 0; i < SLOT_COUNT; i++) {
            // Each pass starts at its own 32-byte slot, whatever a miss in the slot before read.
            buffer.buffer.position(i * 32);
            int first = buffer.readUnsignedByte();

            // the second marker byte is only read when the first one matches
            if (first == 0xA5 && buffer.readUnsignedByte() == 0xC4) {
                Log.i("ManifestParser", "parseManifestRecords - found a record at position : " + i );
                DiveEntry record = new DiveEntry();
                // After the two marker bytes, the fields fill the rest of the 32-byte slot: 2 + 4
                // + 4 + 4 + 2 + 2 + 4 + 4 + 1 + 3 = 30 bytes.
                record.diveNumber = buffer.readUnsignedShort();
                record.startTime = buffer.readInt();
                record.endTime = buffer.readInt();
                record.diveDuration = buffer.readInt();
                // Integer division drops the fraction, so a raw 253 gives 25, not 25.3;
                // minTemperature is truncated the same way.
                record.maxDepth = buffer.readUnsignedShort() / 10;
                record.minTemperature = buffer.readUnsignedShort() / 10;
                record.logStartAddress = buffer.readInt();
                record.logEndAddress = buffer.readInt();
                record.diveMode = buffer.readUnsignedByte();
                buffer.skip(3);
                found.add(record);
            }
        }
        Log.i("ManifestParser", "parseManifestRecords - nb records : " + found.size());
        return found;
    }
}
