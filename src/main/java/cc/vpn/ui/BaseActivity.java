/*
 * Activities share an account-status receiver and a login dialog here. onCreate builds the
 * AccountStatusReceiver and fetches the application's Database. onResume attaches this activity as
 * the receiver's listener and onPause detaches it, so account callbacks only reach an activity in
 * the foreground; onDestroy unregisters the receiver. When a login fails, onAuthFailed shows a
 * single login dialog unless a subclass has suppressed it. setupToolbar reads the toolbar from the
 * layout, so it only finds one after setContentView has run.
 */
package cc.vpn.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cc.vpn.R;
import cc.vpn.VpnApplication;
import cc.vpn.content.Database;
import cc.vpn.network.AccountStatusListener;
import cc.vpn.network.AccountStatusReceiver;
import cc.vpn.ui.dialogs.LoginDialogFragment;

import com.adjust.sdk.Adjust;

/**
 * Provides support for the login dialog.
 */
public abstract class BaseActivity extends ActionBarActivity implements AccountStatusListener {
    private AccountStatusReceiver accountStatusReceiver;

    private boolean suppressLoginDialog;
    private boolean shownAsDialog;
    private Toolbar toolbar;
    private Database database; //VpnApplication

    /**
     * The result holds the intent's data URI under "_uri" followed by every extra, so a fragment
     * receives both as its arguments; a null intent gives an empty bundle. Because putAll runs
     * second, an extra that is itself named "_uri" replaces the URI.
     */
    protected static Bundle createArgsFromIntent(final Intent intent) {
        final Bundle args = new Bundle();
        if (intent != null) {
            final Uri data = intent.getData();
            if (data != null)
                args.putParcelable("_uri", data);
            if (intent.getExtras() != null)
                args.putAll(intent.getExtras());
        }
        return args;
    }

    @Override
    public void onServerCountUpdated(int count) { }

    @Override
    public void onLogin() {
    }

    @Override
    public void onAuthFailed() {
        // The tag lookup keeps repeated failures from stacking several login dialogs, since a
        // dialog already showing under "login_dialog" blocks a new one.
        if (!suppressLoginDialog && getSupportFragmentManager().findFragmentByTag("login_dialog") == null)
            new LoginDialogFragment().show(getSupportFragmentManager(), "login_dialog");
    }

    /**
     * Subclasses must call this after super.onCreate, which resets the flag to false.
     */
    public void setSuppressLoginDialog(boolean suppressLoginDialog) {
        this.suppressLoginDialog = suppressLoginDialog;
    }

    @Override
    public void onStatusUpdated() {
    }

    @Override
    public void onVariablesUpdated() {
    }

    protected void setupToolbar() {
        // When the layout is applied as a dialog, the toolbar is hidden, and shouldShowLogo then
        // reports true so the screen shows the logo itself.
        shownAsDialog = DisplayUtils.applyDialogLayout(this);
        if (!shownAsDialog)
            enableToolbar();
        else
            hideToolbar();
    }

    public boolean isShownAsDialog() {
        return shownAsDialog;
    }

    /**
     * The toolbar carries the logo; where it is hidden the screen shows the logo itself.
     */
    public boolean shouldShowLogo() {
        return shownAsDialog;
    }

    protected void enableToolbar() {
        // A layout without R.id.toolbar leaves toolbar null, and the action bar is then not
        // replaced.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_launcher);
        }
    }

    protected void hideToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    //
    // Lifecycle
    //

    protected Database getDatabase() {
        return database;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The receiver lives from here until onDestroy; onResume and onPause only swap its
        // listener.
        accountStatusReceiver = new AccountStatusReceiver(this, this);
        database = ((VpnApplication)getApplication()).getDatabase();
        // Each new instance starts with the login dialog allowed.
        suppressLoginDialog = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accountStatusReceiver.unregister(this);
        accountStatusReceiver = null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // MenuActions gets the first chance at every item; only items it does not handle go to the
        // platform.
        return MenuActions.onMenuItemSelected(this, item)
            || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The listener is cleared before the pause completes, so no login dialog is started while
        // the activity is not in the foreground.
        accountStatusReceiver.setListener(null);
        Adjust.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        accountStatusReceiver.setListener(this);
        Adjust.onResume();
    }
}
