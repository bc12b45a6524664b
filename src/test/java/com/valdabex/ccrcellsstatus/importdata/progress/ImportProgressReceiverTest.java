/*
 * Feeds ImportProgressReceiver the progress intents of an import: an int under "ACTION" and an
 * ImportState under "DATA". It then checks how the import screen reacts. Each action code sets the
 * progress bar to a fixed value. The end codes tested here set it to 300 and enable the controls
 * again. The state's fields draw the serial, version and DiveCAN labels and the button background.
 * The screen is redrawn only when the receiver is handed the import activity as its context.
 */
package com.valdabex.ccrcellsstatus.importdata.progress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.importdata.activity.ImportDataActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportProgressReceiverTest {

    private ImportDataActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(ImportDataActivity.class).setup().get();
    }

    /**
     * Every call sends progress 40 with the given message. The step table shows that only action 0
     * takes that 40; the other actions set values of their own.
     */
    private void receive(int action, String message) {
        ImportState state = new ImportState();
        state.message = message;
        state.progress = 40;
        new ImportProgressReceiver().onReceive(activity,
                new Intent().putExtra("ACTION", action).putExtra("DATA", state));
    }

    @Test
    public void eachStepSetsItsProgress() {
        // Each pair is an action code and the progress bar value it must produce, for example 8
        // gives 100 and 12 gives 0.
        int[][] steps = {{16, 20}, {5, 50}, {8, 100}, {9, 150}, {10, 200}, {11, 250}, {12, 0}, {13, 120}, {0, 40}};
        for (int[] step : steps) {
            receive(step[0], "12");
            assertEquals("action " + step[0], step[1], activity.progressBar.getProgress());
        }
        // After the loop the button shows the message "12"; a later action 16 puts it back to
        // "DEVICE ?".
        assertEquals("12", activity.buttonText.getText().toString());
        receive(16, "12");
        assertEquals("DEVICE ?", activity.buttonText.getText().toString());
    }

    @Test
    public void endsShowTheirTextAndEnableTheControls() {
        Object[][] ends = {{6, activity.statusText, "Connection error : Petrel"}, {7, activity.statusText, "Petrel"},
                {14, activity.buttonText, "DONE"}, {15, activity.buttonText, "Petrel"}};
        for (Object[] end : ends) {
            // Each end case starts from the discovering state, so a visible scan button and
            // enabled controls show that the end case restored them.
            activity.onDiscoveryStarted();
            // Codes 6 and 7 write into the status text, with 6 adding a connection error prefix.
            // Codes 14 and 15 write into the button.
            receive((Integer) end[0], "Petrel");
            assertEquals(end[2], ((android.widget.TextView) end[1]).getText().toString());
            assertEquals(300, activity.progressBar.getProgress());
            assertEquals(View.VISIBLE, activity.scanButton.getVisibility());
            assertTrue(activity.deviceSpinner.isEnabled() && activity.autoDetectSwitch.isEnabled()
                    && activity.refreshButton.isEnabled());
        }
        // another step clears the error
        receive(8, "");
        assertEquals("", activity.statusText.getText().toString());
    }

    @Test
    public void stateDrawsTheLabelsAndButton() {
        ImportState state = new ImportState();
        state.connected = true;
        state.diveCanDetected = true;
        state.serial = "77";
        state.version = "V90";
        Intent intent = new Intent().putExtra("ACTION", 9).putExtra("DATA", state);
        // only the import screen is redrawn
        new ImportProgressReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        // With the application as context nothing is drawn, so the serial label keeps its default
        // "Serial".
        assertEquals("Serial", activity.serialText.getText().toString());

        new ImportProgressReceiver().onReceive(activity, intent);
        int indigo = activity.getResources().getColor(R.color.Primary_indigo_700);
        // The serial gets a # prefix. DiveCAN detection turns its label indigo, while the
        // compression label, left unset in the state, keeps another color. Being connected sets
        // the OK button background.
        assertEquals("#77", activity.serialText.getText().toString());
        assertEquals("V90", activity.versionText.getText().toString());
        assertEquals(indigo, activity.divecanText.getCurrentTextColor());
        assertNotEquals(indigo, activity.compressionText.getCurrentTextColor());
        assertEquals(R.drawable.circle_button_ok, shadowOf(activity.buttonText.getBackground()).getCreatedFromResId());

        // A state with nothing set puts the version label and button background back to their
        // defaults.
        receive(9, "");
        assertEquals("Version", activity.versionText.getText().toString());
        assertEquals(R.drawable.circle_button, shadowOf(activity.buttonText.getBackground()).getCreatedFromResId());
    }
}
