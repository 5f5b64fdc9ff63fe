/*
 * Hosts LoginFragment in the single pane. When account variables are updated, the fragment is
 * found again by its "single_pane" tag and told that it has finished. The fragment's refresh
 * callback simply closes this activity.
 */
package cc.vpn.ui;

import android.os.Bundle;

import cc.vpn.ui.fragments.BaseFragment;
import cc.vpn.ui.fragments.LoginFragment;
import cc.vpn.ui.fragments.RefreshCallback;

/**
 * Activity to log in to the application.
 */
public class LoginActivity extends BaseFragmentActivity implements RefreshCallback {
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setupToolbar();
    }

    @Override
    protected BaseFragment createFragment() {
        return new LoginFragment();
    }

    @Override
    public void onVariablesUpdated() {
        super.onVariablesUpdated();
        ((LoginFragment) getSupportFragmentManager().findFragmentByTag("single_pane")).onFinished();
    }

    @Override
    public void refresh() {
        finish();
    }
}
