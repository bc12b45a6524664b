/*
 * Builds its whole screen from the preferences XML resource when created and holds no other logic
 * or state.
 */
package com.valdabex.ccrcellsstatus.settings.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.valdabex.ccrcellsstatus.R;

public final class SettingsPreferenceFragment extends PreferenceFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
