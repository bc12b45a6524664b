package com.valdabex.ccrcellsstatus.importdata.service;

import android.content.Context;
import android.util.Log;

import com.valdabex.ccrcellsstatus.common.model.CellStatus;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;
import com.valdabex.ccrcellsstatus.logcodec.ByteUtils;
import com.valdabex.ccrcellsstatus.logcodec.LogDecompressor;
import com.valdabex.ccrcellsstatus.uds.UdsClient;
import com.valdabex.ccrcellsstatus.importdata.progress.ImportProgressNotifier;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Logbook import downloader.
 * This downloader downloads any dives copying the full logbook memory, compressed or not.
 */
public final class DefaultDownloader extends BaseDownloader {

    /**
     * the type of compression selected.
     */
    private LogDecompressor.CompressionType compression;

    public DefaultDownloader(UdsClient client, CellStatus computer, AnalyticsTracker analytics, Context context, ImportProgressNotifier notifier, LogDecompressor.CompressionType compression) {
        super(client, computer, analytics, context, notifier);

        // Initialize compression type
        this.compression = compression;
    }

    /**
     * return an array of downloaded dive files
     *
     * @return the array file names
     * @throws java.io.IOException
     */
    @Override
    public final ArrayList<String> downloadDumps() throws IOException {
        // The memory layout is asked of the handset; each field falls back to a fixed default when
        // the reply is too short.
        Log.d("PetrelDownloader", "download");

        // indicate that we load all the file (no notion of specific numbers)
        notifier.showLoadData("All");

        // get the information about the number location and size of logbooks
        byte[] receiveDataMemInfo = bus.readDataByIdentifier(computer.address, 32801);

        int address;
        if (receiveDataMemInfo.length >= 5) {
            // The int may be negative for high addresses; the default 0xDD000000 logs as
            // -587202560.
            address = ByteUtils.readUnsigned(receiveDataMemInfo, 1, 4);
        } else {
            address = 0xDD000000;
        }

        int memSize;
        // The size is read from a reply of at least 9 bytes; a reply of 5 to 8 bytes keeps its
        // address but uses the default size of 131200 bytes.
        if (receiveDataMemInfo.length >= 9) {
            memSize = ByteUtils.readUnsigned(receiveDataMemInfo, 5, 4);
        } else {
            memSize = 0x20080;
        }

        Log.i("PetrelDownloader", "download : Mem info - @(" + address + ") Size " + memSize);

        notifier.showCompression(compression != LogDecompressor.CompressionType.NO_COMPRESSION);

        // get the downloaded data from the computer and decompress - always logbook
        byte[] buffer = getMemoryDump(compression, address, memSize);

        // write to file
        Log.i("PetrelDownloader", "download : get downloaded data, buffer size :" + buffer.length);

        // No dive number is passed, because the whole logbook goes into one file.
        String fileToImport = saveData(compression, buffer, null);

        Log.d("PetrelDownloader", "download : file saved = " + fileToImport);

        // return the file
        ArrayList<String> fileNames = new ArrayList<String>();
        // Always exactly one file per handset.
        fileNames.add(fileToImport);

        return fileNames;
    }

}
