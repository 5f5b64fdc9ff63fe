/*
 * Preference change listener that updates the summary of the stored list preference with the new
 * value and accepts the change.
 */
package cc.vpn.ui.fragments;

import android.preference.ListPreference;
import android.preference.Preference;

class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;
    final ListPreference preference;

    SettingsPreferenceChangeListener(SettingsFragment fragment, ListPreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // This uses the stored preference, not the argument, so the summary always goes to the one
        // given at construction.
        fragment.updateSummary(this.preference, newValue);
        return true;
    }
}
