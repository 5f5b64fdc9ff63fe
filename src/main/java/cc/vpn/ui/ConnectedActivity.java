/*
 * Shows ConnectedFragment in the single pane; setupToolbar runs after super.onCreate, because the
 * layout and its toolbar only exist once that call has returned.
 */
package cc.vpn.ui;

import android.os.Bundle;

import cc.vpn.ui.fragments.BaseFragment;
import cc.vpn.ui.fragments.ConnectedFragment;

/**
 * Activity to show after connecting to a service.
 */
public class ConnectedActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setupToolbar();
    }

    @Override
    protected BaseFragment createFragment() {
        return new ConnectedFragment();
    }
}
