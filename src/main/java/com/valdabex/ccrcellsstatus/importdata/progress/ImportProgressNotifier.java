package com.valdabex.ccrcellsstatus.importdata.progress;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ad;
import android.text.TextUtils;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.importdata.activity.ImportDataActivity;
import com.valdabex.ccrcellsstatus.importdata.service.ImportService;

/**
 * The state manager for the download service.
 * Contains the current state of the import process and the notification object
 */
@SuppressWarnings("deprecation")
public final class ImportProgressNotifier {

    /**
     * Every notify call uses this same id, so each update replaces the one import notification
     * instead of adding another.
     */
    private int notificationId = 1;

    /**
     * The state of the import process (Connection, data, etc.)
     */
    public ImportState state;

    /**
     * The parent service
     */
    public ImportService service;

    /**
     * The Builder of the notification during the import
     */
    public ad.d builder;

    /**
     * The notification manager
     */
    private NotificationManager notificationManager;

    /**
     * Constructor
     *
     * @param parentService The service which owns this notifier
     */
    public ImportProgressNotifier(ImportService parentService) {
        this.service = parentService;
        this.state = new ImportState();

        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        builder = new ad.d(service)
                .a(R.drawable.ic_bt_imported)
                .a("CCRCellsStatus Import")
                .b("Initialisation of import process");

        Intent intent = new Intent(service, ImportDataActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and updates
        // it rather than creating a second one; tapping opens ImportDataActivity.
        builder.d = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Posted at once, so the notification is visible from construction, before any action is
        // broadcast.
        this.notificationManager.notify(this.notificationId, builder.b());
    }

    /**
     * Clears connected before broadcasting, so the receiver draws the unconnected button; for
     * action 7 the receiver shows state.message and re-enables the controls.
     */
    public void showError(String message) {
        state.connected = false;
        state.message = message;

        builder.b(service.getString(R.string.importdata_communication_error));
        builder.z = service.getResources().getColor(R.color.accent_error);
        builder.b(Notification.FLAG_AUTO_CANCEL);

        broadcastAction(7);
    }

    /**
     * The socket is connected: the receiver draws the connected button and asks for the device.
     */
    public void onConnected() {
        state.connected = true;
        showStep("Connected", 16);
    }

    public void diveCanDetected(boolean detected) {
        state.diveCanDetected = detected;
        showStep("DiveCAN : " + detected, 5);
    }

    public void diveCanSearch() {
        showStep("DiveCAN : search devices", 8);
    }

    public void diveComputerSerial(String serial) {
        state.serial = serial;
        showStep("Serial : #" + serial, 9);
    }

    public void diveComputerVersion(String version) {
        state.version = version;
        showStep("Version : " + version, 10);
    }

    /**
     * The receiver shows the device name as a connection error and re-enables the controls.
     */
    public void showErrorConnection(String message) {
        state.connected = false;
        state.message = message;
        showStep("Connection error : " + message, 6);
    }

    /**
     * The receiver shows the message on the button and re-enables the controls.
     */
    public void diveComplete(String message) {
        state.message = message;
        showStep(message, 15);
    }

    private void showStep(String text, int action) {
        builder.b(text);
        broadcastAction(action);
    }

    public void showCompression(boolean compressed) {
        state.compressionEnabled = compressed;
        builder.b("Compression : " + compressed);

        broadcastAction(11);
    }

    public void showLoadData(String message) {
        state.message = message;

        String defaultMessage = service.getString(R.string.load_data);

        // A null or empty message shows only the default text; otherwise the message follows it
        // after one space.
        String text = (!TextUtils.isEmpty(message)) ? defaultMessage + " " + message : defaultMessage;
        builder.b(text);

        broadcastAction(12);
    }

    /**
     * Reposts the notification, then sends the whole state under ACTION and DATA; the receiver
     * redraws every field from DATA and drops intents without it.
     */
    public void broadcastAction(int action) {
        notificationManager.notify(notificationId, builder.b());

        Intent broadcastIntent = new Intent("com.valdabex.ccrcellsstatus.importdata.helper.ImportBroadcastReceiver");
        broadcastIntent.putExtra("ACTION", action);
        broadcastIntent.putExtra("DATA", state);
        service.sendBroadcast(broadcastIntent);
    }
}
