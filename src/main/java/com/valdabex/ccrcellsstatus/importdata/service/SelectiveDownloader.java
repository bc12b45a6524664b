package com.valdabex.ccrcellsstatus.importdata.service;

import android.content.Context;
import android.util.Log;

import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.CellStatus;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;
import com.valdabex.ccrcellsstatus.divelog2.DiveEntry;
import com.valdabex.ccrcellsstatus.divelog2.ManifestParser;
import com.valdabex.ccrcellsstatus.logcodec.LogDecompressor;
import com.valdabex.ccrcellsstatus.uds.UdsClient;
import com.valdabex.ccrcellsstatus.importdata.progress.ImportProgressNotifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

/**
 * Logbook import downloader.
 * This downloader downloads only dives which have not been imported in selective mode yet.
 */
public final class SelectiveDownloader extends BaseDownloader {

    public SelectiveDownloader(UdsClient client, CellStatus computer, AnalyticsTracker analytics, Context context, ImportProgressNotifier notifier) {
        super(client, computer, analytics, context, notifier);
    }

    /**
     * return an array of downloaded dive files
     *
     * @return the array file names
     * @throws java.io.IOException
     */
    @Override
    public final ArrayList<String> downloadDumps() throws IOException {
        // todo : is input right
        Log.d("SelectiveDownloader", "download");

        notifier.showLoadData("Dives ?");

        // Must match the key under which dives are stored, e.g. name "Petrel" and serial number
        // "ABC" give "Petrel[ABC]"; the serial number is set by ImportService.
        String computerKey = computer.name + "[" + computer.serialNumber + "]";

        //Get the dives which have been already imported
        DiveDatasource diveDatasource = new DiveDatasource(context);

        // get the dives which have been imported in selective mode only
        List<Dive> dives = diveDatasource.getDives(false, computerKey);
        // Closed before the long download so the database is not held open during it.
        diveDatasource.close();

        //We extract manifest (first 1536 bytes in logbook)
        LogDecompressor.CompressionType compressionToUse = LogDecompressor.CompressionType.NO_COMPRESSION;
        int manifestAddress = 0xE0000000;
        int manifestSize = 0x0600;

        Log.i("SelectiveDownloader", "download manifest : Mem info - @(" + manifestAddress + ") Size " + manifestSize);

        notifier.showCompression(false);

        // The manifest is read raw from a fixed address: 0x0600 is 1536 bytes, without
        // compression.
        byte[] buffer = getMemoryDump(compressionToUse, manifestAddress, manifestSize);

        Log.i("SelectiveDownloader", "download : get Manifest data, buffer size :" + buffer.length);
        List<DiveEntry> manifest = new ManifestParser(buffer).records; //todo : rename me please

        Log.i("SelectiveDownloader", "download : get Manifest of #dives : " + manifest.size());

        //Parse fileNames;
        //For each fileNames we want to import...
        ArrayList<String> fileNames = new ArrayList<String>();

        // Only the dive bodies use SELECTIVE compression.
        compressionToUse = LogDecompressor.CompressionType.SELECTIVE;
        notifier.showCompression(true);

        // If dives are available on the predator
        if (manifest.size() != 0) {
            // An IOException stops the remaining dives; files already saved are still returned and
            // the error is not rethrown.
            try {

                for (DiveEntry diveEntry : manifest) {

                    // Check if the dive has already been imported. if yes: skip it
                    if (isAlreadyImported(dives, diveEntry.diveNumber)) {
                        // we already have this dive in database we won't import it again
                        Log.i("SelectiveDownloader", "download : dive already exist in selective mode : " + diveEntry.diveNumber);
                    } else {

                        // Extract the start
                        // 1- update the GUI
                        notifier.showLoadData(String.valueOf(diveEntry.diveNumber));

                        // Calculate nb off blocks to download - + 32%
                        int dumpSize;
                        int diveTime = diveEntry.endTime - diveEntry.startTime;

                        Log.i("SelectiveDownloader", "download : get dive :" + diveEntry.diveNumber + " divTime : " + diveTime);

                        // Any span under 120, including zero and negative ones, fetches 0xFFFFFF
                        // (16777215) bytes.
                        if (diveTime < 2 * 60) {
                            dumpSize = 0xFFFFFF;
                        } else {
                            if (diveTime <= 0) {
                                dumpSize = 0x7FFF_FFFF;
                            } else {
                                // Computes 384 + diveTime × 3.2, then moves up to the next multiple
                                // of 144. An exact multiple still gains 144, e.g. 600 gives 2304 +
                                // 144 = 2448, and 1000 gives 3584 + 16 = 3600.
                                dumpSize = 128 + 128 + 128 + ((diveTime * 32) / 10);
                                dumpSize = dumpSize + (144 - (dumpSize % 144));
                            }
                        }
                        Log.i("SelectiveDownloader", "download : get size to download : " + dumpSize);

                        // Calculate the address to download
                        // This is direct call without memory request, so can request directly the address
                        int address = 0xC0000000 + diveEntry.logStartAddress;

                        // download it
                        byte[] diveBuffer = getMemoryDump(compressionToUse, address, dumpSize);

                        // Save the data in a file
                        Log.i("SelectiveDownloader", "download : get dive data, buffer size :" + diveBuffer.length);
                        String fileToImport = saveData(compressionToUse, diveBuffer, diveEntry.diveNumber);

                        // add file name to the collection
                        Log.d("SelectiveDownloader", "download : file saved = " + fileToImport);
                        fileNames.add(fileToImport);
                    }
                }
            } catch (IOException e) {
                Log.e("SelectiveDownloader", "download - IOException during import", e);

                // TODO : change thuis error code and log exception in analytics
                notifier.showError("Communication Break ! Please Restart.");
                // ACRA reports the exception without crashing the app.
                ACRA.getErrorReporter().handleSilentException(e);
            }
        }

        // Empty when the manifest lists no dives or every dive was already imported.
        return fileNames;
    }

    /**
     * define if the dive has already been imported in selective mode.
     *
     * @param dives  list of dives currently imported in database
     * @param number the number of dive we search
     * @return true if the dive has already been imported in selective mode.
     *         false if not
     */
    private static boolean isAlreadyImported(List<Dive> dives, int number) {
        boolean alreadyImported = false;

        for (Dive dive : dives) {
            // A dive with the same number that was not imported in selective mode is downloaded
            // again.
            if ((dive.number == number) && (dive.selectiveImport == 1)) {
                alreadyImported = true;
                break;
            }
        }

        return alreadyImported;
    }
}
