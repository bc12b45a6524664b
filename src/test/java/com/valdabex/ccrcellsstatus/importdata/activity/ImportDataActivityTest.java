/*
 * Drives the Bluetooth import screen under Robolectric, with a simulated dive computer plugged in
 * as a paired device before each test. Receivers handle a broadcast only once the main looper is
 * idled, so the broadcast helper idles after each send. The tests cover choosing a paired device
 * by hand and discovery that keeps the first dive computer and checks it for the serial port UUID
 * over SDP. They also cover the fallbacks when SDP can't start or gets no answer, Bluetooth being
 * off or unsupported, and the help dialog. Each import path checks that ImportService was started
 * with the computer as EXTRA_DEVICE.
 */
package com.valdabex.ccrcellsstatus.importdata.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.view.View;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.importdata.service.ImportService;

import divecomputer.DiveComputer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImportDataActivityTest {

    private Application app;
    private BluetoothDevice petrel;
    private ImportDataActivity activity;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        // plugIn returns the BluetoothDevice for the simulated Petrel at this address, which is
        // later used as the expected service extra.
        petrel = new DiveComputer("Petrel", "1", "V90").plugIn("00:11:22:33:44:55");
        activity = Robolectric.buildActivity(ImportDataActivity.class).setup().get();
    }

    private void broadcast(String action, BluetoothDevice device) {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that the import service was started for the paired computer. */
    private void assertImportStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ImportService.class.getName(), started.getComponent().getClassName());
        assertEquals(petrel, started.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
    }

    @Test
    public void manualListImportsTheChosenPairedDevice() {
        // With auto-detect on, the device spinner is hidden; turning auto-detect off shows it.
        assertEquals(View.GONE, activity.deviceSpinner.getVisibility());
        activity.autoDetectSwitch.setChecked(false);
        assertEquals(View.VISIBLE, activity.deviceSpinner.getVisibility());
        // The spinner holds two entries, and the paired Petrel is at position 1.
        assertEquals(2, activity.deviceSpinner.getAdapter().getCount());
        assertEquals("Petrel", activity.deviceSpinner.getAdapter().getItem(1));

        // Refresh opens the Bluetooth settings and shows a toast that mentions the "0000" pin.
        activity.refreshButton.performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"0000\" pin"));

        // Position 0 is still selected, so scanning only shows a toast and starts no service.
        activity.scanButton.performClick();
        assertEquals("Please select a device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        activity.deviceSpinner.setSelection(1);
        activity.scanButton.performClick();
        assertImportStarted();
        // Once the import starts, the button shows the device name and auto-detect stays disabled.
        assertEquals("Petrel", activity.buttonText.getText().toString());
        assertFalse(activity.autoDetectSwitch.isEnabled());
    }

    @Test
    public void discoveryKeepsTheFirstComputerAndSelectsItsSerialPort() {
        // With auto-detect on, the scan button starts discovery, and the discovery-started
        // broadcast hides the scan button.
        activity.scanButton.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        assertEquals(View.GONE, activity.scanButton.getVisibility());

        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        // The phone gets a Bluetooth class built from a raw value. Finding it leaves discovery
        // running, so it is not taken as the computer.
        shadowOf(phone).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, 0x5a020c)));
        broadcast(BluetoothDevice.ACTION_FOUND, phone);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        broadcast(BluetoothDevice.ACTION_FOUND, petrel);
        // Finding the Petrel cancels discovery. When discovery finishes, the kept device gets
        // exactly one SDP UUID fetch.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals(1, shadowOf(petrel).getFetchUuidsWithSdpCount());

        // An ACTION_UUID answer that holds the standard Serial Port Profile UUID starts the import
        // and sets uuidFound.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID).putExtra(BluetoothDevice.EXTRA_DEVICE, petrel)
                .putExtra(BluetoothDevice.EXTRA_UUID, new ParcelUuid[] {
                        ParcelUuid.fromString("00001101-0000-1000-8000-00805f9b34fb")}));
        shadowOf(Looper.getMainLooper()).idle();
        assertImportStarted();
        assertTrue(activity.scanReceiver.uuidFound);
    }

    @Test
    public void discoveryFallsBackWithoutTheSerialPortOrReportsNothingFound() throws Exception {
        // SDP can't start: the computer is taken as it is
        shadowOf(petrel).setFetchUuidsWithSdpResult(false);
        activity.scanButton.performClick();
        broadcast(BluetoothDevice.ACTION_FOUND, petrel);
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertImportStarted();
        // The status text reports that the computer was found and then used through the fallback.
        assertTrue(activity.statusText.getText().toString().startsWith("Shearwater found but"));

        // no UUID answer: the watchdog takes it
        shadowOf(petrel).setFetchUuidsWithSdpResult(true);
        activity.scanButton.performClick();
        broadcast(BluetoothDevice.ACTION_FOUND, petrel);
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        // After the finish broadcast, a timer thread waits for the UUID answer.
        assertTrue(activity.scanReceiver.uuidTimer.isAlive());
        // The test fires the timeout by sending a message to the private handler instead of
        // waiting. It runs the handler on the main looper, then joins the timer thread so the
        // thread's end can be checked.
        android.os.Handler watchdog = ReflectionHelpers.getField(activity.scanReceiver, "timeoutHandler");
        watchdog.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.scanReceiver.uuidTimer.join(1000);
        assertFalse(activity.scanReceiver.uuidTimer.isAlive());
        assertImportStarted();

        // nothing found
        activity.scanButton.performClick();
        // Discovery starts and finishes with no ACTION_FOUND. The not-found error shows, the scan
        // button and auto-detect come back, and no service starts.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals(activity.getString(R.string.error_shearwater_not_found), activity.statusText.getText().toString());
        assertEquals(View.VISIBLE, activity.scanButton.getVisibility());
        assertTrue(activity.autoDetectSwitch.isEnabled());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void scanNeedsAnAdapterThatIsOn() {
        // With the adapter off, scanning asks the user to turn Bluetooth on through
        // ACTION_REQUEST_ENABLE.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.scanButton.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());

        // When Bluetooth is reported unsupported, scanning writes the not-supported error into the
        // status text instead.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        activity.scanButton.performClick();
        assertEquals(activity.getString(R.string.error_bluetooth_not_supported), activity.statusText.getText().toString());
    }

    @Test
    public void helpOpensTheCommunity() {
        shadowOf(activity).clickMenuItem(R.id.action_help);
        // The help dialog is shown through a fragment transaction, so the looper is idled before
        // the dialog is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment help = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialogHelp");
        // The community link sends a VIEW intent for the URL string held in resources.
        help.getDialog().findViewById(R.id.help_community).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.url_googleplus_community), view.getDataString());
    }
}
