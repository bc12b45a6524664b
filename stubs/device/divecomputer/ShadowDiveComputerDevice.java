// Robolectric shadow of BluetoothDevice (test side): the app's RFCOMM sockets reach the dive
// computer stand-in plugged in at the device's address.
package divecomputer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowDiveComputerDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return DiveComputer.socketFor(device);
    }

    /** The socket forced on a channel, which the app reaches by reflection. */
    @Implementation
    protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
        return DiveComputer.socketFor(device);
    }
}
