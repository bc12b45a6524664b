package com.valdabex.ccrcellsstatus.importdata.service;

import android.content.Context;
import android.util.Log;

import com.valdabex.ccrcellsstatus.common.model.CellStatus;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;
import com.valdabex.ccrcellsstatus.common.support.DateFormatter;
import com.valdabex.ccrcellsstatus.common.support.StorageHelper;
import com.valdabex.ccrcellsstatus.importdata.progress.ImportProgressNotifier;
import com.valdabex.ccrcellsstatus.logcodec.LogDecompressor.CompressionType;
import com.valdabex.ccrcellsstatus.uds.NegativeResponse;
import com.valdabex.ccrcellsstatus.uds.RequestUploadRequest;
import com.valdabex.ccrcellsstatus.uds.RequestUploadResponse;
import com.valdabex.ccrcellsstatus.uds.TransferDataRequest;
import com.valdabex.ccrcellsstatus.uds.TransferDataResponse;
import com.valdabex.ccrcellsstatus.uds.TransferExitRequest;
import com.valdabex.ccrcellsstatus.uds.TransferExitResponse;
import com.valdabex.ccrcellsstatus.uds.UdsClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Base class to download data from cell. This class contain common helper methods.
 */
abstract class BaseDownloader {

    UdsClient bus;
    protected Context context;
    protected CellStatus computer;
    protected AnalyticsTracker analytics;
    ImportProgressNotifier notifier;

    /**
     * Default constructor
     *
     * @param bus bus used to send the requests
     * @param computer the current dive computer
     * @param analytics analytics tracker
     * @param context application context
     * @param notifier import progress notifier
     */
    BaseDownloader(UdsClient bus, CellStatus computer, AnalyticsTracker analytics, Context context, ImportProgressNotifier notifier) {
        this.analytics = analytics;
        this.bus = bus;
        this.computer = computer;
        this.context = context;
        this.notifier = notifier;
        Log.i("ShearwaterDownloader", "Constructor init done");
    }

    /**
     * Extends the progress dialog progress bar value
     * @param percent percentage of the progress bar
     */
    private void publishProgress(int percent) {
            // The status is updated before the broadcast so receivers read the new value.
            notifier.state.progress = percent;
            notifier.broadcastAction(13);
            Log.d("ShearwaterDownloader", "publishProgress : " + percent);
    }

    /**
     * General method to process a dump
     */
    final byte[] getMemoryDump(CompressionType compressType, int target, int size) throws IOException {
        // Runs one upload in three stages: a request upload, numbered transfer-data blocks, then a
        // transfer exit. The result is never longer than size bytes. A size of 0 sends no data
        // request, but the exit is still sent.
        Log.d("ShearwaterDownloader", "getMemoryDump - " + compressType + "@" + target + "[" + size + "]");

        // send first request to perform upload from block
        int datatype = compressType.dataFormat;
        RequestUploadRequest req = new RequestUploadRequest(datatype, target, size);
        RequestUploadResponse response = (RequestUploadResponse) bus.sendRequest(this.computer.address, req, RequestUploadResponse.class);
        // The block length announced by the cell is the upper bound for every data block that
        // follows.
        int maxBufferSize = response.blockLength;
        Log.d("ShearwaterDownloader", "getMemoryDump : download compress(" + datatype + ") receive init response, buffer size : " + maxBufferSize);

        boolean finished = false;

        // init the output stream with the given size
        ByteArrayOutputStream bos = new ByteArrayOutputStream(size);

        // loop until file is downloaded
        // need to hard brake while when we reach the end of file

        int lastSeq = 0;
        Log.d("ShearwaterDownloader", "getMemoryDump : start to download");
        // Stops when size bytes are collected, or earlier when an end marker is seen.
        while (bos.size() < size &&
                finished == false) {

            // The block counter wraps within one byte. The first block requested is 1, and 255 is
            // followed by 0, then 1 again.
            if (lastSeq == 0xFF) {
                lastSeq = 0;
            } else {
                lastSeq += 1;
            }

            // Progress is computed before the block is received, with integer division. For
            // example, 512 of 2048 bytes gives 25.
            publishProgress(bos.size() * 100 / size);

            Log.v("ShearwaterDownloader", "getMemoryDump : download block : " + lastSeq);
            // send request to get the next block a data
            TransferDataRequest dump = new TransferDataRequest(lastSeq & 0xFF);
            TransferDataResponse responseDump = (TransferDataResponse) bus.sendRequest(this.computer.address, dump, TransferDataResponse.class);
            // Each rejected block sends a negative response to the cell before throwing. The
            // transfer exit is not sent on these paths.
            if (responseDump == null || responseDump.data == null || responseDump.data.length > maxBufferSize) {
                Log.e("ShearwaterDownloader", "getMemoryDump : Error during import - wrong data quantity received");
                bus.sendRequest(this.computer.address, new NegativeResponse(118, 36));
                throw new IOException("getMemoryDump : Error during import - wrong data quantity received");
            } else if (responseDump != null && bos.size() + responseDump.data.length > size) {
                Log.e("ShearwaterDownloader", "getMemoryDump : Error during import : too many data");
                bus.sendRequest(this.computer.address, new NegativeResponse(118, 113));
                throw new IOException("getMemoryDump : Error during import : too many data");
            } else if (responseDump != null && responseDump.blockSequence != lastSeq) {
                Log.e("ShearwaterDownloader", "getMemoryDump : during import : wrong packet received");
                bus.sendRequest(this.computer.address, new NegativeResponse(118, 115));
                throw new IOException("getMemoryDump : during import : wrong packet received");
            } else if (responseDump != null) {
                Log.v("ShearwaterDownloader", "getMemoryDump : write data receive, block (" + lastSeq + ") size " + responseDump.data.length);
                bos.write(responseDump.data);

                // old dump type use V1 or SELECTIVE uses 0 to end the transfer
                finished = (compressType == CompressionType.COMPRESSION_V1 || compressType == CompressionType.SELECTIVE) && (responseDump.data[responseDump.data.length - 1] == 0);
            }
        }

        // Forced to 100 because the loop can end early on an end marker.
        publishProgress(100);

        Log.d("ShearwaterDownloader", "getMemoryDump : call bus shutdown");
        TransferExitRequest exitRequest = new TransferExitRequest();
        bus.sendRequest(this.computer.address, exitRequest, TransferExitResponse.class);

        Log.i("ShearwaterDownloader", "getMemoryDump : return the binary dump");
        // return as array
        return bos.toByteArray();
    }

    /**
     * Saves a dump to the application folder
     *
     * @param dump dump
     * @param type dump type
     * @param diveNumber optional dive number written in the file name
     * @return data fileName
     * @throws IOException fail to save the file
     */
    protected final String saveData(CompressionType type, byte[] dump, Integer diveNumber) throws IOException {
        Log.d("ShearwaterDownloader", "saveData");

        StorageHelper storage = new StorageHelper(this.context);
        String extension = type.tag;

        String name = this.computer.name;
        String serial = this.computer.serialNumber;
        Date date = Calendar.getInstance().getTime();

        String fileName = null;
        // When storage is unmounted, nothing is written and null is returned.
        if (!StorageHelper.isStorageUnmounted()) {
            if (diveNumber != null) {
                // Produces a name like "A[B]#3 <stamp>.<tag>" for name A, serial B and dive number 3. The
                // default locale applies to the number format.
                fileName = String.format(
                        Locale.getDefault(),
                        "%1$s[%2$s]#%3$d %4$s.%5$s",
                        name,
                        serial,
                        diveNumber,
                        DateFormatter.formatFileStamp(date),
                        extension
                );
            } else {
                fileName = String.format(
                        Locale.getDefault(),
                        "%1$s[%2$s]%3$s.%4$s",
                        name,
                        serial,
                        DateFormatter.formatFileStamp(date),
                        extension
                );
            }
            // delete file if exists
            if (storage.fileExists(fileName)) {
                // An existing file is removed first because createNewFile returns false when the
                // file already exists.
                if (!StorageHelper.isStorageUnmounted()) {
                    new File(storage.context.getExternalFilesDir(null), fileName).delete();
                }
            }

            // create new file to write them
            File file = new File(storage.context.getExternalFilesDir(null), fileName);
            // A false result here, including a failed delete above, ends in an IOException.
            if (file.createNewFile()) { //create the new file
                //Save the binary file on the storage
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(dump);
                }
            } else {
                throw new IOException("saveData : can't create file on the SD");
            }
        }

        // return the new file name
        Log.i("ShearwaterDownloader", "saveData : file saved : " + fileName + " " + dump.length + "b");
        // Null when storage was unmounted.
        return fileName;
    }

    /**
     * Downloads and saves the dumps of the current dive computer
     *
     * @return names of the saved dump files
     * @throws IOException no file will be returned
     */
    abstract ArrayList<String> downloadDumps() throws IOException;
}
