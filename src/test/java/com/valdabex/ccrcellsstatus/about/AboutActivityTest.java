/*
 * Robolectric test of the About screen. It checks the version line, checks that the community
 * button starts a view intent for the configured link, and checks that the home button is handled.
 */
package com.valdabex.ccrcellsstatus.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valdabex.ccrcellsstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheVersionOpensTheCommunityAndGoesUp() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // The manifest's versionCode and versionName.
        assertEquals("1 - 1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());

        activity.findViewById(R.id.help_community).performClick();
        // Robolectric launches nothing, so the click's intent is read back from the shadow.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.url_googleplus_community), view.getDataString());

        // clickMenuItem reports whether the activity handled the up button.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
    }
}
