/*
 * Runs the Bluetooth import screen: the user either lets the app scan for the dive computer or
 * picks a paired device, and the chosen device is handed to ImportService. autoDetectSwitch
 * selects the mode. When it is on, scanReceiver is registered for discovery broadcasts and the
 * device spinner is hidden; when it is off, the spinner lists bonded devices. The scan button goes
 * through startImport to either a fresh discovery or the spinner's device. The ScanListener
 * callbacks, also called directly on the manual path, switch the controls between idle and busy,
 * log analytics events and launch the service.
 */
package com.valdabex.ccrcellsstatus.importdata.activity;

import android.animation.AnimatorInflater;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.z;
import android.support.v7.app.ActionBar;
import android.support.v7.app.e;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdabex.ccrcellsstatus.O2CellsStatusApplication;
import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;
import com.valdabex.ccrcellsstatus.common.support.ComputerEvent;
import com.valdabex.ccrcellsstatus.common.support.ReportCategory;
import com.valdabex.ccrcellsstatus.importdata.dialog.ImportHelpDialog;
import com.valdabex.ccrcellsstatus.importdata.progress.BluetoothScanReceiver;
import com.valdabex.ccrcellsstatus.importdata.progress.ImportProgressReceiver;
import com.valdabex.ccrcellsstatus.importdata.service.ImportService;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an activity to receive notification
 * during Dive log import.
 */
public class ImportDataActivity extends e implements BluetoothScanReceiver.ScanListener {

    private static final String TAG = "ImportDataActivity";
    /**
     * Registered in onResume and unregistered in onPause, so import progress broadcasts reach this
     * screen only while it is in the foreground.
     */
    private ImportProgressReceiver importStatusReceiver;

    private AnalyticsTracker eventTracker;
    // Auto detect button
    public ImageButton scanButton;
    public TextView statusText;
    public TextView versionText;
    public TextView serialText;
    public TextView compressionText;
    public TextView divecanText;
    public TextView buttonText;
    public ProgressBar progressBar;
    public Spinner deviceSpinner;
    public ImageButton refreshButton;
    public SwitchCompat autoDetectSwitch;
    /**
     * Snapshot of paired devices taken by refreshBluetoothList; spinner position p maps to
     * bondedDevices.get(p - 1) because index 0 is the placeholder. It stays null until a refresh
     * finds an adapter.
     */
    List<BluetoothDevice> bondedDevices;
    /**
     * Built with this activity as its listener; scanShearwaterDevice and onDeviceSelected reset
     * and change its scanEnabled, uuidTimer, uuidFound and device fields.
     */
    BluetoothScanReceiver scanReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both receivers are created before setChecked(true) below, because the switch listener
        // registers scanReceiver.
        importStatusReceiver = new ImportProgressReceiver();
        scanReceiver = new BluetoothScanReceiver(this);
        eventTracker = ((O2CellsStatusApplication)getApplication()).getAnalyticsTracker();

        // activity configuration
        setContentView(R.layout.activity_import_data);
        final ActionBar actionBar = c().a();
        if (actionBar != null) {
            actionBar.a(true);
            actionBar.f();
        }

        // GUI
        scanButton = (ImageButton) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImport();
            }
        });

        refreshButton = (ImageButton) findViewById(R.id.refresh_bluetooth);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBluetoothSetup();
            }
        });

        // widget on screen
        buttonText = (TextView) findViewById(R.id.buttontext);
        statusText = (TextView) findViewById(R.id.statusText);
        versionText = (TextView) findViewById(R.id.version);
        serialText = (TextView) findViewById(R.id.serial);
        compressionText = (TextView) findViewById(R.id.compression);
        divecanText = (TextView) findViewById(R.id.divecan);
        deviceSpinner = (Spinner) findViewById(R.id.list_bluetooth);

        // auto detection switch
        autoDetectSwitch = (SwitchCompat) findViewById(R.id.autoDetectButton);
        // When checked, registers scanReceiver for name-change, device-found, UUID and discovery
        // start/finish broadcasts. When unchecked, unregisters it and rebuilds the spinner list,
        // so manual selection shows current pairings.
        autoDetectSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        Log.i(TAG, "autDetectChangeEvent : " + isChecked);
                        if (isChecked) {
                            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_NAME_CHANGED);
                            filter.addAction(BluetoothDevice.ACTION_FOUND);
                            filter.addAction(BluetoothDevice.ACTION_UUID);
                            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                            registerReceiver(scanReceiver, filter);
                            deviceSpinner.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.GONE);
                            Log.i(TAG, "autDetectChangeEvent : register scanShearwaterBR");
                        } else {
                            unregisterReceiverSafely(scanReceiver);
                            deviceSpinner.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.VISIBLE);
                            refreshBluetoothList();
                            Log.i(TAG, "autDetectChangeEvent : unregister scanShearwaterBR");
                        }
                    }
                }
        );
        // The listener runs only if this changes the switch state; if the layout already starts
        // checked, no receiver is registered here.
        autoDetectSwitch.setChecked(true);
        progressBar = (ProgressBar) findViewById(R.id.importProgressBar);
        setupScanButton(scanButton);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult - ResultCode : " + resultCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(importStatusReceiver, new IntentFilter("com.valdabex.ccrcellsstatus.importdata.helper.ImportBroadcastReceiver"));

        // Detection goes through isServiceRunning, which matches class names in the system's
        // running-service list.
        if (isServiceRunning(ImportService.class)) {
            // import service is activated ensure to disable ui fields
            // to prevent multiple start
            Log.d(TAG, "onResume - detect import service, disable UI");
            scanButton.setVisibility(View.GONE);
            deviceSpinner.setEnabled(false);
            autoDetectSwitch.setEnabled(false);
            refreshButton.setEnabled(false);
            statusText.setText(getString(R.string.import_bluetooth_reconnectprocess));

        } else {
            // import service not running and ensure to enable ui fields
            Log.d(TAG, "onResume - import service not detected, if auto import => disable UI");
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A discovery still under way puts the UI in the same busy state that
            // onDiscoveryStarted sets.
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                onDiscoveryStarted();
            } else {
                progressBar.setIndeterminate(false);
                scanButton.setVisibility(View.VISIBLE);
                deviceSpinner.setEnabled(true);
                autoDetectSwitch.setEnabled(true);
                refreshButton.setEnabled(true);
            }
        }
        // Rebuilt on every resume, so pairings made in the Bluetooth settings opened by
        // openBluetoothSetup appear when the user returns.
        refreshBluetoothList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiverSafely(importStatusReceiver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the switch listener, which registers scanReceiver only while checked;
        // unregisterReceiverSafely absorbs the case where it was never registered.
        if (autoDetectSwitch.isChecked()) {
            unregisterReceiverSafely(scanReceiver);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.import_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                z.a(this);
                break;

            case R.id.action_help:
                new ImportHelpDialog().show(getFragmentManager(), "dialogHelp");
                break;
        }
        // Every item, including those handled above, is also passed to the superclass, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    final void refreshBluetoothList() {

        Log.i(TAG, "refreshBluetoothList");

        // Initializing a new arrayAdapter object
        final ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The placeholder takes position 0; importManualShearwaterDevice rejects it and shifts
        // later positions down by one.
        arrayAdapter.add("[Select a Shearwater]");
        // get paired bluetooth devices
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Copying the set into a list fixes one order, and the spinner names come from this
            // same list, so positions stay aligned. With two paired devices A and B the spinner
            // shows placeholder, A, B, and position 2 selects bondedDevices.get(1), which is B.
            bondedDevices = new ArrayList<>(bluetoothAdapter.getBondedDevices());
            if (bondedDevices.size() > 0) {
                Log.i(TAG, "refreshBluetoothList - nb found : " + bondedDevices.size());
                for (BluetoothDevice device : bondedDevices) {
                    arrayAdapter.add(device.getName());
                }
            }
        } else {
            Log.i(TAG, "refreshBluetoothList - No bluetooth adapter ! exit...");
        }

        deviceSpinner.setAdapter(arrayAdapter);
    }

    /**
     * Compares the given class's fully qualified name with each running service's component class
     * name; returns false when none matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        Log.i(TAG, "isMyServiceRunning");
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * unregisterReceiver throws IllegalArgumentException, a RuntimeException, for a receiver that
     * is not registered. That is logged and ignored, so callers need not track registration state.
     */
    private void unregisterReceiverSafely(BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
            Log.d(TAG, "unregisterLocalBroadcastReceiver - unregister done");
        } catch (RuntimeException e) {
            Log.d(TAG, "unregisterLocalBroadcastReceiver - error in unregistering");
        }
    }

    /**
     * launch service to data import when ui button is pressed.
     */
    private void startImport() {
        Log.i(TAG, "startImport");
        // The switch state at the moment of the press picks the path: a scan when on, the
        // spinner's selection when off.
        if (autoDetectSwitch.isChecked()) {
            scanShearwaterDevice();
        } else {
            importManualShearwaterDevice();
        }
    }

    /**
     * Start a bluetooth scan to detect a Shearwater (auto detection).
     */
    private void scanShearwaterDevice() {
        Log.i(TAG, "scanShearwaterDevice");
        // check bluetooth is activated
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Three outcomes: no adapter shows an error, an enabled adapter may start discovery, and a
        // disabled one asks the user to turn Bluetooth on.
        if (bluetoothAdapter == null) {
            Log.e(TAG, "scanShearwaterDevice : Fatal error : no bluetooth in the device !");
            statusText.setText(getString(R.string.error_bluetooth_not_supported));
        } else if (bluetoothAdapter.isEnabled())
        {
            // scan shearwater, unless a discovery or a worker is still running
            boolean scanStarted = true;
            BluetoothScanReceiver receiver = this.scanReceiver;
            Log.d("bluetoothScanReceiver", "start");
            // A discovery already under way, or a uuidTimer still alive from the previous scan,
            // blocks this path from starting another scan over it.
            if (!bluetoothAdapter.isDiscovering()
                    && (receiver.uuidTimer == null || !receiver.uuidTimer.isAlive())) {
                Log.i("bluetoothScanReceiver", "startDiscover : starting discover");
                // The receiver's state is cleared before startDiscovery. Setting scanEnabled
                // again reopens the events that onDeviceSelected blocked.
                receiver.cancelUuidTimer();
                receiver.uuidTimer = null;
                receiver.uuidFound = false;
                receiver.device = null;
                receiver.scanEnabled = true;
                // The boolean result of startDiscovery is ignored; scanStarted reflects only the
                // guard above.
                bluetoothAdapter.startDiscovery();
            } else {
                Log.i("bluetoothScanReceiver",
                        "startDiscover : can't ! discover in progress : " + bluetoothAdapter.isDiscovering());
                Log.i("bluetoothScanReceiver", "startDiscover : can't ! discover in Alive : "
                        + (receiver.uuidTimer != null && receiver.uuidTimer.isAlive()));
                scanStarted = false;
            }
            Log.i(TAG, "scanShearwaterDevice - Scan start " + scanStarted);
        }  else
        {
            // open option window
            Log.i(TAG, "scanShearwaterDevice - launch bluetooth activation");
            // Launched with startActivity rather than for a result, so nothing resumes the scan;
            // the user presses scan again once Bluetooth is on.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // For the activity
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(enableBtIntent);
        }
    }

    /**
     * Configure UI for manual import selected from spinner selection.
     */
    private void importManualShearwaterDevice() {
        Log.i(TAG, "importManualShearwaterDevice");
        int position = deviceSpinner.getSelectedItemPosition();
        Log.i(TAG, "importManualShearwaterDevice - selected pos : " + position);
        // INVALID_POSITION means nothing is selected and 0 is the placeholder; in either case the
        // toast appears and performClick opens the dropdown.
        if (position == AdapterView.INVALID_POSITION || position == 0) {
            Log.i(TAG, "importManualShearwaterDevice - error no selected item");
            Toast.makeText(this, "Please select a device", Toast.LENGTH_SHORT).show();
            deviceSpinner.performClick();
        } else {
            // device from list, do discovery
            this.onDiscoveryStarted();
            // Together with onDiscoveryStarted just above, this imitates a scan result: the
            // controls are disabled, then uuidFound true logs COMPUTER_FOUND and launches the
            // import for the device at position - 1.
            this.onDeviceSelected(bondedDevices.get(position - 1), true);
        }
    }

    /**
     * Opens the system Bluetooth settings so the user can pair a device; the list refreshes in
     * onResume when they come back.
     */
    private void openBluetoothSetup() {
        Log.i(TAG, "openBluetoothSetup - ");
        Toast.makeText(this, "Help explain how to pair a Shearwater with \"0000\" pin", Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    /**
     * Apply a push effect on the scan button.
     */
    private void setupScanButton(View view) {
        // Material effect on button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation and the state-list animator need API 21, so older versions keep the plain
            // button.
            view.setElevation(25);
            view.setTranslationZ(0);
            // Here, 'view' is your view that you want to push/lift on click / touch
            view.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.drawable.surface_push_effect));
        }
    }

    /**
     * Only records the timeout for analytics; the UI is left unchanged.
     */
    @Override
    public final void onUuidTimeout() {
        // process event for analytics
        this.eventTracker.logEvent(ComputerEvent.UUID_TIMEOUT, ReportCategory.CATEGORY_IMPORT);
    }

    /**
     * Reverses onDiscoveryStarted: shows the scan button, re-enables the controls, stops the
     * indeterminate bar and resets progress to 0.
     */
    @Override
    public final void onScanFailed() {
        Log.d(TAG, "noShearwaterDetectedEvent : " + null);
        // process event for analytics
        this.eventTracker.logEvent(ComputerEvent.COMPUTER_NOT_FOUND, ReportCategory.CATEGORY_IMPORT);

        scanButton.setVisibility(View.VISIBLE);
        deviceSpinner.setEnabled(true);
        refreshButton.setEnabled(true);
        autoDetectSwitch.setEnabled(true);
        statusText.setText(this.getString(R.string.error_shearwater_not_found));
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
    }

    /**
     * Puts the screen into its busy state; onScanFailed undoes it, and onResume reapplies it while
     * a discovery is still running.
     */
    @Override
    public final void onDiscoveryStarted() {
        Log.d(TAG, "startScanEvent");
        scanButton.setVisibility(View.GONE);
        buttonText.setText(R.string.importdataactivity_scan_label);
        statusText.setText("");
        progressBar.setIndeterminate(true);
        deviceSpinner.setEnabled(false);
        autoDetectSwitch.setEnabled(false);
        refreshButton.setEnabled(false);
    }

    @Override
    public final void onDeviceSelected(BluetoothDevice device, boolean uuidFound) {
        Log.d(TAG, "shearwaterDetectedEvent - SDP mode : " + uuidFound);
        // block further scan events
        Log.d("bluetoothScanReceiver", "blockEvent");
        // Stays false until scanShearwaterDevice sets it again just before the next discovery.
        this.scanReceiver.scanEnabled = false;
        if (uuidFound) {
            // process event for analytics
            this.eventTracker.logEventWithMessage(ComputerEvent.COMPUTER_FOUND, ReportCategory.CATEGORY_IMPORT,
                    device.getName());
        } else {
            this.statusText.setText("Shearwater found but does'nt respond.\n" +
                    " try to force a connection.");

            // process event for analytics
            this.eventTracker.logEventWithMessage(ComputerEvent.COMPUTER_FOUND_NO_SDP, ReportCategory.CATEGORY_IMPORT,
                    device.getName());
        }
        buttonText.setText(device.getName());
        // The controls are not re-enabled here; onResume keeps them disabled for as long as
        // ImportService is running.
        ImportService.launch(getApplicationContext(), device);
    }
}
