package cc.vpn.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cc.vpn.R;
import cc.vpn.ui.fragments.SettingsFragment;

/**
 * The secondary menu is inflated only while the screen is not shown as a dialog. The Settings
 * entry is hidden because this screen already shows it.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singlepane_empty);

		getFragmentManager().beginTransaction().replace(R.id.root_container,
				new SettingsFragment()).commit();

		setupToolbar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!isShownAsDialog()) {
			getMenuInflater().inflate(R.menu.secondary, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shared menu actions are tried first; unhandled items fall back to the default handling.
		return MenuActions.onMenuItemSelected(this, item) ||
				super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem settingsItem = menu.findItem(R.id.action_settings);
		if (settingsItem != null) {
			settingsItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

}
