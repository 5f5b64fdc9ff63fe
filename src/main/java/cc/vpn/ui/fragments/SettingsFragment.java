/*
 * Shows the app's preference screen from the preferences XML resource, filling in the version
 * summary and defaults for two list preferences. List summaries are kept equal to the chosen
 * entry's label through change listeners, and the fragment listens to the default shared
 * preferences from onCreate to onDestroy so changing the remember-me setting restores the stored
 * credentials.
 */
package cc.vpn.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.apache.commons.lang3.StringUtils;
import app.state.PrefsStore;
import cc.vpn.R;

public class SettingsFragment extends PreferenceFragment
      implements SharedPreferences.OnSharedPreferenceChangeListener {

   /**
    * Maps a stored value to its display label; a null value or one not among the preference's
    * values clears the summary.
    */
   final void updateSummary(ListPreference preference, Object newValue) {
      if (newValue == null) {
         preference.setSummary(null);
      } else {
         int ix = preference.findIndexOfValue(newValue.toString());
         CharSequence[] entries = preference.getEntries();
         preference.setSummary(ix >= 0 ? entries[ix] : null);
      }
   }
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
      prefs.registerOnSharedPreferenceChangeListener(this);
      // With false as the last argument, default values are written only the first time, so
      // existing user choices are kept.
      PreferenceManager.setDefaultValues(getActivity().getBaseContext(), R.xml.preferences, false);
      addPreferencesFromResource(R.xml.preferences);

      // Stays "Unknown" if the package lookup fails.
      String version = "Unknown";
      Activity activity = this.getActivity();
      String packageName = activity.getPackageName();
      try {
         PackageManager pm = activity.getPackageManager();
         PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
         if (packageInfo != null) {
            version = packageInfo.versionName;
         }
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

      Preference pref = findPreference("app_version");
      if (pref != null) {
         pref.setSummary(version);
      }

      ListPreference listPref = (ListPreference) findPreference("vpn_protocol");
      // An unset protocol defaults to "TCP" before its summary is read, so getEntry has a value to
      // show.
      if (listPref.getValue() == null) {
         listPref.setValue("TCP");
      }
      listPref.setSummary(listPref.getEntry());
      listPref.setOnPreferenceChangeListener(new SettingsPreferenceChangeListener(this, listPref));

      listPref = (ListPreference) findPreference("default_action");
      if (listPref.getValue() == null) {
         listPref.setValue("ask");
      }
      listPref.setSummary(listPref.getEntry());
      listPref.setOnPreferenceChangeListener(new SettingsListPreferenceChangeListener(this, listPref));
   }

   @Override
   public void onDestroy() {
      PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
      super.onDestroy();
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // Only the remember-me key triggers work here; other preference changes are ignored.
      if (StringUtils.equals("login_remember_me", key)) {
         PrefsStore.restoreCredentials(sharedPreferences);
      }
   }
}
