package com.valdabex.ccrcellsstatus.importdata.service;

import android.app.IntentService;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.ParcelUuid;
import android.util.Log;

import com.valdabex.ccrcellsstatus.O2CellsStatusApplication;
import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.model.CellStatus;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;
import com.valdabex.ccrcellsstatus.common.support.ComputerEvent;
import com.valdabex.ccrcellsstatus.common.support.DateFormatter;
import com.valdabex.ccrcellsstatus.common.support.ReportCategory;
import com.valdabex.ccrcellsstatus.computedata.service.ComputeService;
import com.valdabex.ccrcellsstatus.logcodec.LogDecompressor;
import com.valdabex.ccrcellsstatus.uds.Frame;
import com.valdabex.ccrcellsstatus.uds.UdsClient;
import com.valdabex.ccrcellsstatus.importdata.progress.ImportProgressNotifier;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The ImportService handle the communication with the computer / DiveCan.
 * it uses a dedicated notifier to propagate events / progress.
 */
public class ImportService extends IntentService {

    /**
     * Well know UUID for Serial connections.
     */
    private static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * The ImportService can only handle one import operation per time
     * without it, it can have several scan & import in parallel.
     */
    private static boolean importing = false;

    /**
     * the object which centralize the notification.
     */
    private ImportProgressNotifier notifier;

    /**
     * log event to analytics.
     */
    private AnalyticsTracker analytics;

    /**
     * The name is given to the IntentService worker thread, on which onHandleIntent runs one
     * intent at a time.
     */
    public ImportService() {
        super("ImportService");
    }

    /**
     * launch-start the  import service.
     */
    public static void launch(Context context, BluetoothDevice device) {
        Intent serviceIntent = new Intent(context, ImportService.class);
        // onHandleIntent reads the device back under this same key; an intent without it does
        // nothing.
        serviceIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        context.startService(serviceIntent);
        Log.i("ImportService", "startActionStart : init service is launched");
    }

    /**
     * Create the service object.
     * Init application widget variables
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("ImportService", "onCreate");

        // Init instance variable
        this.notifier = new ImportProgressNotifier(this);
        // The cast requires the manifest's application class to be O2CellsStatusApplication, or
        // service creation fails.
        this.analytics = ((O2CellsStatusApplication) getApplication()).getAnalyticsTracker();

        Log.d("ImportService", "onCreate : service variable initialized");

    }

    /**
     * destroy the service object.
     */
    @Override
    public void onDestroy() {
        // Clears the static flag so a later service instance can import even if this one stopped
        // in the middle of an import.
        super.onDestroy();

        Log.d("ImportService", "onDestroy");

        // reset the import flag
        importing = false;
    }

    /**
     * Does the job im a separate thread
     *
     * @param intent the  intent activation
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("ImportService", "onHandleIntent : scan starts");

        // The flag is static and shared by all instances; while it is set, an incoming intent is
        // dropped without any work.
        if (!importing) {

            // Retrieve the device
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // A missing device skips everything, including recording the import date.
            if (device != null) {
                importing = true;

                // ----------- CONNECT ---------------
                Log.i("ImportService", "connectAndImport : get data on the shearwater found :" + device.getName());
                // Every exception is caught here so the worker thread never dies; the finally
                // block records the date on success and on failure.
                try { // includes all fatal errors.

                    // Get a connection with the computer
                    String[] fileNames = runSession(device);

                    // runSession returns null when connecting or communicating failed, and an
                    // empty array when no dive was downloaded.
                    if (fileNames == null || fileNames.length == 0) {
                        Log.i("ImportService", "importFileInDatabase - No dive found");
                    }

                    Log.i("ImportService", "importFileInDatabase - Call intent to import");
                    ComputeService.startComputeAll(this, fileNames);

                } catch (Exception e) {
                    notifier.showError("Unknown Error ! ");
                    Log.e("ImportService", "Error in main service", e);
                    AnalyticsTracker.logException(e);
                } finally {
                    // whatever - success / fail, notify the import has run in settings
                    recordLastImportDate();
                }

                Log.i("ImportService", "connectAndImport : End");
                // Also reached after a caught exception, because the catch above does not rethrow.
                importing = false;
            }

            Log.i("ImportService", "onHandleIntent : end service");
        }

    }

    /**
     * execute the main session with the computer.
     * The returned array is containing the name of generated files filled with downloaded dives
     *
     * @param device the bluetooth computer UUID Module
     * @return the array file containing downloaded dives
     */
    private String[] runSession(BluetoothDevice device) {

        // Stays null if connectSocket throws; closeSocket accepts null.
        BluetoothSocket socket = null;
        String[] fileNames = null;

        try {

            //* ------------ Connect - Bluetooth -------------------------------
            Log.i("ImportService", "communicationProcess : start");
            socket = connectSocket(device);

            //* -------------- COMMUNIC STARTS --------------------------------------

            Log.i("ImportService", "communicationProcess : predatorCom initialized");

            // Init the solo piece.
            UdsClient client = new UdsClient(socket.getInputStream(), socket.getOutputStream());

            //* --------------------- Is DiveCAN ? -------------------------------

            Log.i("ImportService", "isDiveCan : send DiveCan message to gateway");
            boolean isDiveCan;
            // The same identifier 32784 is later read from each handset as its serial number; here
            // it is asked of the gateway at address 128.
            byte[] diveCANResponse = client.readDataByIdentifier(128, 32784);

            // A reply of zero or one byte counts as no DiveCAN.
            isDiveCan = (diveCANResponse != null) && (diveCANResponse.length > 1);

            Log.i("ImportService", "isDiveCan : gateway divecan response success : " + isDiveCan);

            notifier.diveCanDetected(isDiveCan);

            // This IOException is caught by this method's own IOException catch below, which shows
            // the error and closes the socket.
            if (!isDiveCan) {

                // send to global exception handler
                throw new IOException("Dive CAN not detected !");
            } else {

                //* ------------ get Devices List on DiveCan -------------------
                CellStatus[] devices = listDiveCanDevices(client);
                //* ------------ do the download for each device ----------------
                fileNames = downloadDives(client, devices);

            }

            //* --------------- END -------------------------

        } catch (CommunicationException e) {
            // CommunicationException extends IOException, so its catch must stay before the
            // IOException one; it only comes from connectSocket.
            Log.e("ImportService", "communicationProcess : Connection exception" + "\n" + e.getMessage(), e);
            AnalyticsTracker.logException(e);
            notifier.showErrorConnection(device.getName());
        } catch (IOException e) {
            Log.e("ImportService", "communicationProcess : Communication exception" + "\n" + e.getMessage(), e);
            AnalyticsTracker.logException(e);
            notifier.showError(device.getName());
        } finally {
            // Runs on success and on every caught error, so the socket is always released.
            closeSocket(socket);
        }

        Log.i("ImportService", "communicationProcess : end download !");
        // Null whenever one of the catches above ran.
        return fileNames;
    }

    /**
     * close a mmSocket and remove it.
     *
     * @param socket the socket to close
     */
    static private void closeSocket(BluetoothSocket socket) {
        // Accepts null; a failed close is logged and reported, never thrown.
        Log.i("ImportService", "closeSocket : start !"); // do it for each step

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("ImportService", "closeSocket : close() of connected socket failed", e);
                AnalyticsTracker.logException(e);
            }
        }
        Log.i("ImportService", "closeSocket : end !"); // do it for each step
    }

    /**
     * the exception used to indicate that the socket could not be connected.
     */
    private final class CommunicationException extends IOException {
        CommunicationException(String message) {
            super(message);
        }
    }

    /**
     * connect the socket with the computer.
     *
     * @param device the bluetooth module of the computer
     * @return the connected socket
     * @throws IOException when the socket can't be connected. The connection exception is thrown here.
     */
    private BluetoothSocket connectSocket(BluetoothDevice device) throws IOException {

        BluetoothSocket socket = null;
        int forcedAttempt = 0;

        //* ---------- find bluetooth UUID -----------------------
        Log.i("ImportService", "getBluetoothUUID : start");

        // Missing UUIDs are only reported; the connection is still attempted with the fixed serial
        // UUID.
        if ((device == null) || (device.getUuids() == null) || (device.getUuids().length == 0)) {
            analytics.logEvent(ComputerEvent.NO_UUID, ReportCategory.CATEGORY_IMPORT);
            Log.e("ImportService", "getBluetoothUUID : No UUID found");
        }
        int nbPortFound = 0;

        if (device != null && device.getUuids() != null && device.getUuids().length != 0) {
            for (ParcelUuid uuid : device.getUuids()) {
                Log.i("ImportService", "getBluetoothUUID : Detected UUID : " + uuid.toString());

                // Matches the short form 0x1101 of the serial port UUID; the count is only logged
                // and reported, it never selects a port.
                if (uuid.toString().startsWith("00001101")) {
                    nbPortFound++;
                }
            }
            Log.i("ImportService", "getBluetoothUUID : End list");
        }

        // Log always the nb of port.
        analytics.logEventWithMessage(ComputerEvent.UUID, ReportCategory.CATEGORY_IMPORT, String.valueOf(nbPortFound));

        Log.i("ImportService", "getBluetoothUUID : Serial UUID found - " + nbPortFound);

        //* --------------Create the socket ----------------------------------
        Log.i("ImportService", "connectBluetooth : createRF on " + serialPortUuid.toString());
        // The insecure variant does not require an authenticated or encrypted link.
        socket = device.createInsecureRfcommSocketToServiceRecord(serialPortUuid);

        //* --------------- Try to connect -------------------------------------
        Log.i("ImportService", "connectBluetooth : connect");
        try {

            // Wait for 2 seconds before connecting
            try {
                // An interrupted wait is only logged; connect is still attempted.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.i("ImportService", "connectBluetooth - timeout");
            }

            socket.connect();

        } catch (IOException connectException) {

            // Regular connection failed: retry with a socket forced on channel 1
            for (forcedAttempt = 1; forcedAttempt <= 4; forcedAttempt++) {
                try {
                    Log.i("ImportService", "connectBluetooth : regular failed, try to force connection"); // useless to put an exception here (no impact for user)

                    // createRfcommSocket is not public API, so it is reached by reflection;
                    // reflection failures are logged and the next attempt runs.
                    Method createRfcommSocket = socket.getRemoteDevice().getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                    socket = (BluetoothSocket) createRfcommSocket.invoke(socket.getRemoteDevice(), 1);

                    socket.connect();
                    break;
                } catch (NoSuchMethodException e) {
                    Log.w("ImportService", "connectBluetooth - can't call manual createRfcommSocket method",e);
                } catch (InvocationTargetException e) {
                    Log.w("ImportService", "connectBluetooth - can't call invoke InvocationTargetException",e);
                } catch (IllegalAccessException e) {
                    Log.w("ImportService", "connectBluetooth - can't call invoke IllegalAccessException",e);
                } catch (IOException fail) {
                    Log.i("ImportService", "connectBluetooth - can't connect with forced channel :" + forcedAttempt);
                }
            }

        }

        // When all forced attempts fail, forcedAttempt is 5 in the message; it is 0 only if the
        // regular connect succeeded.
        if (socket.isConnected()) {
            Log.i("ImportService", "connectBluetooth : connected");

            notifier.onConnected();
        } else {
            // Thrown as CommunicationException so runSession shows the connection error rather
            // than the generic one.
            throw new CommunicationException("communicationProcess : mmSocket init failed (auto / or nbPort) :" + forcedAttempt);
        }

        return socket;
    }


    /**
     * @param client  the uds socket
     * @param devices the list of devices found on diveCan
     * @return the name of the generated files (to import them) for all downloaded dives
     */
    private String[] downloadDives(UdsClient client, CellStatus[] devices) throws IOException {

        ArrayList<String> fileNames = new ArrayList<>();

        Log.i("ImportService", "startDownload");

        if ((devices == null) || (devices.length == 0)) {

            Log.i("ImportService", "startDownload - No device found on the diveCan");
            // do not do anything // stay in the same screen // no dives available on diveCAN
        } else {

            for (CellStatus computer : devices) {

                Log.i("ImportService", "startDownload : start download process for #" + computer.address + "-" + computer.name);

                //* --------------- Define the cell status --------------------
                computer.enabled = true;

                //* -------------Get the serial number -------------------------
                Log.i("ImportService", "getSerial : start");

                // Reads identifier 32784 from the handset address; the ASCII text is kept in
                // serialNumber, which SelectiveDownloader uses in its database lookup key.
                byte[] serialData = client.readDataByIdentifier(computer.address, 32784);
                String serialText = new String(serialData, "US-ASCII");

                notifier.diveComputerSerial(serialText);

                Log.i("ImportService", "getSerial : end - " + serialText);

                computer.serialNumber = serialText;

                //* -------------Get the version -------------------------
                Log.i("ImportService", "getVersion : start");

                byte[] versionData = client.readDataByIdentifier(computer.address, 32785);
                String versionText = new String(versionData, "US-ASCII");

                notifier.diveComputerVersion(versionText);
                // Upper-cased for analytics only; computer.version keeps the text as received.
                analytics.logEventWithMessage(ComputerEvent.COMPUTER_VERSION, ReportCategory.CATEGORY_IMPORT, versionText.toUpperCase());

                Log.i("ImportService", "getVersion : end " + versionText);

                // update the version for the database (record time info, state
                computer.version = versionText;

                //* ---------- Identify the version of the computer and initialize the correct logdownload service
                Log.i("ImportService", "getShearwaterDownloader - Start, get version and name");

                // Parses the characters at index 1 and 2, e.g. "V71x" gives 71. A shorter or
                // non-numeric version throws a runtime exception, which reaches the generic catch
                // in onHandleIntent.
                int versionNumeric = Integer.parseInt(computer.version.substring(1, 3));
                // Names come from listDiveCanDevices as "Predator", "Petrel", "NERD" or "Perdix",
                // so the lower-cased literals below match them.
                String nameText = computer.name.toLowerCase();

                BaseDownloader downloader;
                // Selective for Petrel from version 8 on and for any name other than Petrel or
                // Predator. Predator always gets the default downloader, compressed from version
                // 71 on. Older Petrels get it uncompressed.
                if (("petrel".equals(nameText) && versionNumeric >= 8) ||
                        (!("petrel".equals(nameText) || "predator".equals(nameText)))) { // hypothesis : by default selective mode

                    // Most recent version
                    // Get with selective option without ccr-option
                    Log.i("ImportService", "getShearwaterDownloader - Selective Downloader detected");
                    downloader = new SelectiveDownloader(client, computer, analytics, this, notifier);

                } else if (("nerd".equals(nameText)) || ("perdix".equals(nameText))) {

                    Log.i("ImportService", "getShearwaterDownloader - Selective Downloader detected");
                    downloader = new SelectiveDownloader(client, computer, analytics, this, notifier);

                } else {

                    // Old fashion !
                    // Declare downloader and specify compression algorithm

                    // Default mode is compression v1 or not compressed
                    if (("predator".equals(nameText)) && (versionNumeric >= 71)) {
                        //Compressed
                        Log.i("ImportService", "getShearwaterDownloader - Default Downloader compression detected");
                        downloader = new DefaultDownloader(client, computer, analytics, this, notifier, LogDecompressor.CompressionType.COMPRESSION_V1);

                    } else {

                        //Non compressed
                        Log.i("ImportService", "getShearwaterDownloader - Default Downloader without compression detected");
                        downloader = new DefaultDownloader(client, computer, analytics, this, notifier, LogDecompressor.CompressionType.NO_COMPRESSION);
                    }
                }

                Log.i("ImportService", "getShearwaterDownloader - End");

                // Files of every handset are appended in handset order.
                fileNames.addAll(downloader.downloadDumps());

                //* ----- send "disconnect" on the computer -------
                try {

                    // Disconnect from the computer
                    Log.i("ImportService", "startDownload: disconnect from computer and publish on analytics");

                    // The frame is written straight to the output and no reply is read.
                    byte[] packet = client.escape(new Frame(255,
                            computer.address,
                            0,
                            new byte[]{
                                    0x2e,       // \
                                    (byte) 0x90,//  > communication 2e90
                                    0x20,       // /
                                    0x00})
                            .encode());

                    client.output.write(packet);
                    client.output.flush();

                } catch (IOException e) {
                    // do not fail the import because of that.
                    Log.e("ImportService", "startDownload - IOException during disconnect", e);
                    AnalyticsTracker.logException(e);

                    notifier.showError("Communication Break ! Please Restart.");
                    // Remaining handsets are skipped, but files already collected are still
                    // returned and no exception is thrown.
                    break; // exit from loop
                }

                // The count is cumulative over all handsets so far, not this handset alone.
                notifier.diveComplete(fileNames.size() + " dive(s) imported");
            }

            //* --------------- END -------------------------
            Log.i("ImportService", "startDownload: end");
        }

        // Returns an empty array, never null, when no device was found.
        return fileNames.toArray(new String[0]);
    }

    /**
     * retrieve the devices from the DiveCan.
     *
     * @param client the shearwater UDS piece. It is already initialized
     * @return an array with all devices registered in the DiveCAN
     */
    private CellStatus[] listDiveCanDevices(UdsClient client) throws IOException {

        List<CellStatus> devicesFound = new ArrayList<CellStatus>();

        //* ------------- Get the list of initialized devices --------------
        Log.i("ImportService", "deviceList : start to get device List");

        notifier.diveCanSearch();

        Log.i("ImportService", "getDevicesOnDiveCan : query bus devices");
        // Each byte of the reply is one bus address.
        byte[] busDeviceList = client.readDataByIdentifier(128, 32768);

        Log.i("ImportService", "getDevicesOnDiveCan : nb device found = " + busDeviceList.length);

        CellStatus[] deviceArray;

        if ((busDeviceList.length == 0)) {
            Log.e("ImportService", "deviceList : no device found on diveCan");
            // do not do anything // stay in the same screen // no dives available on diveCAN

            deviceArray = new CellStatus[0];
        } else {

            for (byte busDevice : busDeviceList) {
                // Masking keeps high addresses positive, e.g. byte 0x81 gives 129 instead of -127.
                int address = busDevice & 0xFF;
                Log.i("ImportService", "deviceList : query device at address " + address);

                Log.i("ImportService", "getDeviceNameOnDiveCan : query name of product #id = " + address);

                // get name
                String stringName;
                // The name identifier is offset by the address, e.g. address 129 reads 33153.
                byte[] receiveDataName = client.readDataByIdentifier(128, 33024 + address);
                if (receiveDataName.length == 0) {
                    Log.i("ImportService", "getDeviceNameOnDiveCan : no name found for device : " + address);

                    stringName = "";
                } else {
                    // The first byte is skipped; a one-byte reply gives an empty name.
                    stringName = new String(receiveDataName, 1, receiveDataName.length - 1, "US-ASCII");

                    Log.i("ImportService", "getDeviceNameOnDiveCan : find device : " + stringName + " @" + address);
                }
                // todo : use flush() / close ??

                // set name
                // application protection. if user change the name of the device table won't be found.
                String deviceName = stringName.toLowerCase();
                // Checks run in order and the last match wins, e.g. a name containing both
                // "petrel" and "perdix" becomes "Perdix". A name with no keyword stays
                // lower-cased.
                if (deviceName.contains("predator"))
                    deviceName = "Predator";

                if (deviceName.contains("petrel"))
                    deviceName = "Petrel";

                if (deviceName.contains("nerd"))
                    deviceName = "NERD";

                if (deviceName.contains("perdix"))
                    deviceName = "Perdix";
                CellStatus device = new CellStatus(address, deviceName);

                // keep only:
                // * device 1 and 129 (handsets)
                if ((device.address == 1) || (device.address == 129)) {
                    Log.i("ImportService", "deviceList : found a handset and keep it " + device.name);
                    devicesFound.add(device);
                } else {
                    Log.i("ImportService", "deviceList : found a device not handset " + device.name);
                }

            }

            Log.i("ImportService", "deviceList : found devices : " + devicesFound.size());

            deviceArray = new CellStatus[devicesFound.size()];
            deviceArray = devicesFound.toArray(deviceArray);
        }

        return deviceArray;
    }

    /**
     * Record the date of the import in the import settings.
     */
    private void recordLastImportDate() {
        Log.i("ImportService", "recordLastDateImport - Start");
        // Get the current date
        Date currentDate = Calendar.getInstance(Locale.getDefault()).getTime();

        // Runs from the finally block in onHandleIntent, so failed imports also update this date.
        SharedPreferences.Editor ImportEditor = getSharedPreferences(getString(R.string.import_prefs_filename), MODE_PRIVATE).edit();

        // Store the date in the prefs
        Log.i("ImportService", "recordLastDateImport - Store the date and apply modification");
        ImportEditor.putString(getString(R.string.pref_key_import_dateimport), DateFormatter.formatFullDate(currentDate));
        // apply() writes asynchronously; the value is visible in memory at once.
        ImportEditor.apply();

        Log.i("ImportService", "recordLastDateImport - End");
    }

}
