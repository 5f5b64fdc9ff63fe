/*
 * Preference change listener that has the settings fragment refresh the summary of the list
 * preference given at construction, then accepts the change.
 */
package cc.vpn.ui.fragments;

import android.preference.ListPreference;
import android.preference.Preference;

class SettingsListPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    final SettingsFragment fragment;
    final ListPreference preference;

    SettingsListPreferenceChangeListener(SettingsFragment fragment, ListPreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.updateSummary(this.preference, newValue);
        // Returning true lets the new value be stored.
        return true;
    }
}
