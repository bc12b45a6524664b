// Stand-in for the dive computer and its DiveCAN gateway at the far end of the app's RFCOMM socket:
// answers the app's UDS requests from the log image it is given.
package divecomputer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.valdabex.ccrcellsstatus.LogImages;
import com.valdabex.ccrcellsstatus.uds.Frame;
import com.valdabex.ccrcellsstatus.uds.UdsClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

/**
 * One handset on a DiveCAN bus behind a gateway. A Predator serves its whole logbook from the
 * memory info (compressed when asked); the others serve a 1536-byte manifest and each dive,
 * compressed as the app's LogDecompressor expects. Plugged in by address: ShadowDiveComputerDevice
 * wires the app's sockets to it.
 */
public final class DiveComputer {

    public enum Failure { NONE, NO_DIVECAN, BREAK, REFUSE }

    static final int GATEWAY = 128, HANDSET = 1, SENSOR = 4, BLOCK = 144;
    static final int LOGBOOK = 0xDD000000, MANIFEST = 0xE0000000, DIVES = 0xC0000000;

    private static final Map<String, DiveComputer> plugged = new HashMap<>();

    final String name, serial, version;
    /** Memory regions by address, served by uploads in blocks that fit a frame. */
    final Map<Integer, byte[]> memory = new HashMap<>();
    final byte[] manifest = new byte[1536];
    int diveCount, diveOffset;
    public Failure failure = Failure.NONE;

    public DiveComputer(String name, String serial, String version) {
        this.name = name;
        this.serial = serial;
        this.version = version;
        memory.put(MANIFEST, manifest);
    }

    /** A Predator: its logbook is a full memory image. */
    public DiveComputer logbook(byte[] image) {
        memory.put(LOGBOOK, image);
        return this;
    }

    /** Adds a dive (a plain selective log) to the manifest and the memory. */
    public DiveComputer dive(int number, int start, int end, byte[] log) {
        byte[] r = new byte[32];
        r[0] = (byte) 0xA5;
        r[1] = (byte) 0xC4;
        put(r, 2, number, 2);
        put(r, 4, start, 4);
        put(r, 8, end, 4);
        put(r, 12, end - start, 4);
        put(r, 20, diveOffset, 4);
        put(r, 24, diveOffset + log.length, 4);
        System.arraycopy(r, 0, manifest, 32 * diveCount++, 32);
        memory.put(DIVES + diveOffset, log);
        diveOffset += 0x10000;
        return this;
    }

    private static void put(byte[] b, int at, int value, int count) {
        for (int i = 0; i < count; i++) {
            b[at + i] = (byte) (value >> (8 * (count - 1 - i)));
        }
    }

    /** Pairs the computer with the phone as a device of the dive computers' class. */
    public BluetoothDevice plugIn(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, 0x80704)));
        shadowAdapter.setBondedDevices(Set.of(device));
        plugged.put(address, this);
        return device;
    }

    /** A computer with one dive, for runs from the start command: Predator, Petrel or Perdix. */
    public static DiveComputer named(String name) {
        if (name.equalsIgnoreCase("Predator")) {
            byte[] image = LogImages.fullDump(5);
            LogImages.put(image, 0, LogImages.dive(1, 1_600_000_000, 16));
            return new DiveComputer("Predator", "1A2B3C", "V44").logbook(image);
        }
        return new DiveComputer(name, "4D5E6F", "V87")
                .dive(1, 1_600_000_000, 1_600_003_600, LogImages.selective(1, 1_600_000_000));
    }

    /** The socket the app gets for the device: wired to its computer, or refusing to connect. */
    static BluetoothSocket socketFor(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        DiveComputer computer = plugged.get(device.getAddress());
        if (computer == null || computer.failure == Failure.REFUSE) {
            shadow.setConnectException(new IOException("no answer"));
            socket.close();
        } else {
            Thread thread = new Thread(() -> computer.serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()));
            thread.setDaemon(true);
            thread.start();
        }
        return socket;
    }

    private byte[] upload;
    private int uploadAt;
    private boolean broken;

    /** Reads SLIP frames until the stream ends and answers each. */
    void serve(InputStream in, OutputStream out) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try {
            for (int b = in.read(); b >= 0; b = in.read()) {
                if (b == 0xDB) {
                    b = in.read() == 0xDC ? 0xC0 : 0xDB;
                } else if (b == 0xC0) {
                    byte[] f = frame.toByteArray();
                    frame.reset();
                    byte[] reply = answer(f[1] & 0xFF, Arrays.copyOfRange(f, 4, f.length));
                    if (broken) {
                        out.close();
                        return;
                    }
                    if (reply != null) {
                        byte[] escaped = new UdsClient(null, null).escape(new Frame(f[1] & 0xFF, 0xFF, 0, reply).encode());
                        out.write(escaped);
                        out.flush();
                    }
                    continue;
                }
                frame.write(b);
            }
        } catch (IOException e) {
            // the app closed its side
        }
    }

    /** The UDS reply of the node at the address, or null for the disconnect frame. */
    byte[] answer(int address, byte[] request) {
        int service = request[0] & 0xFF;
        if (service == 0x22) {
            byte[] data = read(address, ((request[1] & 0xFF) << 8) | (request[2] & 0xFF));
            if (data != null) {
                byte[] reply = new byte[3 + data.length];
                System.arraycopy(request, 0, reply, 0, 3);
                reply[0] = 0x62;
                System.arraycopy(data, 0, reply, 3, data.length);
                return reply;
            }
        } else if (service == 0x35 && address == HANDSET) {
            int addressBytes = request[2] & 0x0F;
            int address0 = (int) number(request, 3, addressBytes);
            int size = (int) number(request, 3 + addressBytes, (request[2] >> 4) & 0x0F);
            byte[] region = memory.get(address0);
            if (region != null) {
                // the manifest and uncompressed logbooks are raw; the rest compressed
                byte[] data = request[1] == 0 ? region
                        : LogImages.compress(region, name.equalsIgnoreCase("Predator") ? 16 : 32);
                upload = Arrays.copyOf(data, Math.min(size, data.length));
                // told to break, the link drops when a log is asked for
                broken = failure == Failure.BREAK && region != manifest;
                uploadAt = 0;
                return new byte[] {0x75, 0x20, (byte) (BLOCK >> 8), (byte) BLOCK};
            }
        } else if (service == 0x36 && upload != null) {
            int end = Math.min(upload.length, uploadAt + BLOCK);
            byte[] reply = new byte[2 + end - uploadAt];
            reply[0] = 0x76;
            reply[1] = request[1];
            System.arraycopy(upload, uploadAt, reply, 2, end - uploadAt);
            uploadAt = end;
            return reply;
        } else if (service == 0x37) {
            upload = null;
            return new byte[] {0x77};
        } else if (service == 0x2E) {
            return null;
        }
        return new byte[] {0x7F, (byte) service, 0x31};
    }

    private static long number(byte[] b, int at, int count) {
        long value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (b[at + i] & 0xFF);
        }
        return value;
    }

    /** The data of an identifier, or null when the node has none. */
    private byte[] read(int address, int id) {
        if (address == GATEWAY) {
            if (id == 0x8010) {
                return failure == Failure.NO_DIVECAN ? null : ascii("GW-0001");
            } else if (id == 0x8000) {
                return new byte[] {SENSOR, HANDSET};
            } else if (id == 0x8100 + HANDSET) {
                return ascii("\0" + name);
            } else if (id == 0x8100 + SENSOR) {
                return ascii("\0O2 sensor");
            }
        } else if (address == HANDSET) {
            if (id == 0x8010) {
                return ascii(serial);
            } else if (id == 0x8011) {
                return ascii(version);
            } else if (id == 0x8021 && memory.containsKey(LOGBOOK)) {
                byte[] info = new byte[9];
                put(info, 1, LOGBOOK, 4);
                put(info, 5, memory.get(LOGBOOK).length, 4);
                return info;
            }
        }
        return null;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
