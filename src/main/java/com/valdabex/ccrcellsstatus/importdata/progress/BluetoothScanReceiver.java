/*
 * Runs a classic Bluetooth discovery and picks one device for import, reporting every outcome to a
 * ScanListener. The first found or renamed device whose class string is "80704" or "0" is kept and
 * discovery is cancelled. When discovery finishes, the scan either fails or asks that device for
 * its UUIDs over SDP and starts a 30-second watchdog thread. An ACTION_UUID result carrying the
 * serial UUID selects the device as valid. A failed SDP start or a watchdog timeout selects it
 * unconfirmed. The uuidFound flag, shared by the UUID handler and the timeout handler, makes
 * whichever comes second do nothing.
 */
package com.valdabex.ccrcellsstatus.importdata.progress;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import org.acra.ACRA;

public final class BluetoothScanReceiver extends BroadcastReceiver {

    /**
     * Closes the UUID stage: it is set by a serial UUID match, by a failed SDP start or by the
     * timeout. Once it is true, later ACTION_UUID events and any queued timeout message return
     * early. Only the constructor clears it.
     */
    public boolean uuidFound;

    /**
     * The selected candidate. It stays null until a device with a matching class is found, and
     * while it is non-null no other found device can replace it.
     */
    public BluetoothDevice device;
    private ScanListener listener;

    /**
     * Null until endDiscover starts an SDP request; each new request replaces the reference with a
     * fresh thread.
     */
    public UuidTimerThread uuidTimer;
    /**
     * Starts true and nothing in this class changes it; while it is false, onReceive drops every
     * action.
     */
    public boolean scanEnabled;
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * receiver, and handleMessage runs there rather than on the watchdog thread.
     */
    private final Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A serial UUID found before this message ran has already selected the device.
            if (uuidFound) return;
            Log.i("bluetoothScanReceiver", "Handler - UUID TimeOut Detected, shearwater device exist : " + (device != null));
            cancelUuidTimer();
            // Set before the callbacks, so an ACTION_UUID that arrives afterwards cannot select
            // the device a second time.
            uuidFound = true;
            listener.onUuidTimeout();
            if (device != null) {
                // A device was found but its serial UUID was never confirmed, so it is handed over
                // with valid set to false.
                listener.onDeviceSelected(device, false);
            } else {
                listener.onScanFailed();
            }
            // Reports the timeout through ACRA without throwing, so the app keeps running.
            ACRA.getErrorReporter().handleSilentException(new ScanException("SDP TimeOut"));
        }
    };

    public BluetoothScanReceiver(ScanListener listener) {
        this.listener = listener;
        this.device = null;
        this.uuidFound = false;
        this.scanEnabled = true;
    }

    //------------------------------------------------------------------------------------------
    // ACTION EVENTS
    //------------------------------------------------------------------------------------------

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("bluetoothScanReceiver", "onReceive " + intent.getAction());
        if (!this.scanEnabled) {
            Log.d("bluetoothScanReceiver", "onReceive, event not allowed !");
            return;
        }

        // Any other action falls through the switch with no effect.
        switch (intent.getAction()) {

            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                Log.i("bluetoothScanReceiver", "onReceive : ACTION_DISCOVERY_STARTED");
                startDiscover();
                break;

            case BluetoothDevice.ACTION_FOUND:
                Log.i("bluetoothScanReceiver", "onReceive : ACTION_FOUND");
                onDeviceFound(intent);
                break;

            case BluetoothDevice.ACTION_NAME_CHANGED:
                Log.i("bluetoothScanReceiver", "onReceive : ACTION_NAME_CHANGED");
                // A renamed device goes through the same class check as a new one; after a match,
                // these events only log.
                onDeviceFound(intent);
                break;

            case BluetoothDevice.ACTION_UUID:
                Log.i("bluetoothScanReceiver", "onReceive : ACTION_UUID");
                onUuidFound(intent);
                break;

            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                Log.i("bluetoothScanReceiver", "onReceive : ACTION_DISCOVERY_FINISHED");
                endDiscover();
                break;
        }
    }

    //------------------------------------------------------------------------------------------
    // BLUETOOTH EDR SCAN - STEP 1
    //------------------------------------------------------------------------------------------

    private void startDiscover() {
        Log.d("bluetoothScanReceiver", "startDiscover");
        listener.onDiscoveryStarted();
    }

    //------------------------------------------------------------------------------------------
    // FOUND SHEARWATER BT-DEVICE - STEP 2
    //------------------------------------------------------------------------------------------

    /**
     * New device found during the discovery
     *
     * @param intent The intent message
     */
    private synchronized void onDeviceFound(Intent intent) {
        // Synchronized so that two found events cannot both see device as null and both claim it.
        BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Log.i("bluetoothScanReceiver", "deviceFound - found device : " + foundDevice.getName());

        Log.i("bluetoothScanReceiver", "deviceFound - found device class ID : " + foundDevice.getBluetoothClass());
        // Compares the string form of the Bluetooth class against two fixed values; the device ==
        // null test makes the first match win.
        if (this.device == null && (foundDevice.getBluetoothClass().toString().equals("80704") || foundDevice.getBluetoothClass().toString().equals("0"))) {
            Log.i("bluetoothScanReceiver", "deviceFound - it's a shearwater, record computer, cancel discover");
            this.device = foundDevice;

            // If we found what we're looking for, stop discovery
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

        } else {
            Log.i("bluetoothScanReceiver", "deviceFound - shearwater already found : " + (device != null));
        }
    }

    //------------------------------------------------------------------------------------------
    // END DISCOVERY - STEP 3
    //------------------------------------------------------------------------------------------

    private void endDiscover() {
        Log.d("bluetoothScanReceiver", "endDiscover");
        // Now stop the scan
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // onDeviceFound has usually cancelled discovery already, so in most runs this check is
        // false and only guards against a scan that is still running.
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
            Log.i("bluetoothScanReceiver", "endDiscover : stop the scan a device is found");
        }

        // We are finished discovering devices, and we didn't find the right device.
        if (this.device == null) {
            Log.i("bluetoothScanReceiver", "endDiscover - Device Not Found");
            // Stops any watchdog still alive from an earlier SDP request before the failure is
            // reported.
            cancelUuidTimer();
            listener.onScanFailed();
            ACRA.getErrorReporter().handleSilentException(new ScanException("No Shearwater found"));

        } else {
            Log.i("bluetoothScanReceiver", "endDiscover : Device referenced for the process :)");

            // We found a device, start the sdp process
            if (this.device.fetchUuidsWithSdp()) {
                Log.i("bluetoothScanReceiver", "deviceFound - SDP start");
                this.uuidTimer = new UuidTimerThread();
                this.uuidTimer.start();

            } else {
                Log.i("bluetoothScanReceiver", "deviceFound - SDP can't start");
                // Without SDP there is nothing to wait for, so the flag is closed and the device
                // is selected at once with valid set to false.
                this.uuidFound = true;
                cancelUuidTimer();
                listener.onDeviceSelected(device, false);
            }
        }
    }

    //------------------------------------------------------------------------------------------
    // UUID SDP EVENT - STEP 4
    //------------------------------------------------------------------------------------------

    /**
     * UUID received from the SDP process (Service Discovery Protocol)
     *
     * @param intent The Intent event
     */
    private void onUuidFound(Intent intent) {
        BluetoothDevice btDeviceSdp = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);

        if (btDeviceSdp != null) {
            Log.i("bluetoothScanReceiver", "uuidFound - device : " + btDeviceSdp.getName());
        }

        // If the search is stopped, ignore other detections
        if (this.uuidFound) {
            Log.i("bluetoothScanReceiver", "uuidFound - detection ignore !");
            return;
        }

        // An event with no device extra is accepted, and so is one from a matching class; events
        // from any other class are skipped.
        if (btDeviceSdp == null || (btDeviceSdp.getBluetoothClass().toString().equals("80704") || btDeviceSdp.getBluetoothClass().toString().equals("0"))) {
            // Returns without setting uuidFound, so the watchdog keeps running and a later
            // ACTION_UUID for the same request can still match.
            if (uuids == null || uuids.length == 0) {
                Log.i("bluetoothScanReceiver", "uuidFound - UUID not found");
                return;
            }

            for (Parcelable uuid : uuids) {
                Log.i("bluetoothScanReceiver", "uuidFound - UUID found : " + uuid.toString());

                // The UUID's string form is upper-cased before comparing, so
                // "00001101-0000-1000-8000-00805f9b34fb" also matches.
                if (uuid.toString().toUpperCase().equals("00001101-0000-1000-8000-00805F9B34FB")) {
                    Log.i("bluetoothScanReceiver", "uuidFound - serial UUID found, call importActivty to start download.");
                    // Stops the watchdog and sets the flag before the callback, so neither a late
                    // timeout nor a later UUID event can reach the listener again.
                    cancelUuidTimer();
                    this.uuidFound = true;

                    device = btDeviceSdp;
                    listener.onDeviceSelected(device, true);
                }
            }

        } else {
            Log.i("bluetoothScanReceiver", "uuidFound - this is not a shearwater device skip this uuid!");
        }
    }

    //------------------------------------------------------------------------------------------
    // TOOLS - Timer to check the presence of UUID
    //------------------------------------------------------------------------------------------

    public void cancelUuidTimer() {
        Log.d("bluetoothScanReceiver", "breakUUIDTimer");
        // Only interrupts the thread; a timeout message already posted to the handler still runs,
        // and does nothing once uuidFound is set.
        if (this.uuidTimer != null && this.uuidTimer.isAlive()) {
            Log.i("bluetoothScanReceiver", "breakUUIDTimer - Timer is alive, kill him");
            this.uuidTimer.interrupt();
        }
    }

    public interface ScanListener {
        void onDiscoveryStarted();

        void onUuidTimeout();

        /**
         * valid is true only after a serial UUID match, and false after a timeout or a failed SDP
         * start.
         */
        void onDeviceSelected(BluetoothDevice device, boolean valid);

        void onScanFailed();
    }

    //------------------------------------------------------------------------------------------
    // TOOLS - Timer
    //------------------------------------------------------------------------------------------

    /**
     * Watchdog {@link Thread} started with the SDP request; if it is not interrupted
     * within 30 seconds it reports a UUID timeout.
     */
    public final class UuidTimerThread extends Thread {
        @Override
        public void run() {
            try {
                Log.i("bluetoothScanReceiver", "UUIDTimer - Start");
                // Thirty sleeps of 1000 ms each, about 30 seconds; an interrupt during any sleep
                // jumps to the catch block and skips the timeout message.
                for (int i = 0; i < 30; i++) {
                    Log.i("bluetoothScanReceiver", "UUIDTimer - Loop : " + i);
                    Thread.sleep(1000);
                }

                Log.i("bluetoothScanReceiver", "UUIDTimer - UUID TimeOut detected");
                // Report the timeout through the handler
                timeoutHandler.sendMessage(timeoutHandler.obtainMessage());

            } catch (InterruptedException e) {
                Log.i("bluetoothScanReceiver", "UUIDTimer - Cancel WatchDog");
            }
            interrupt();
        }
    }
}
