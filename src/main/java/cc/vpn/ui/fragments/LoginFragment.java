/*
 * Runs the login form. attemptLogin checks the fields, shows a blocking progress dialog and sends
 * a LoginCheckRequest through NetworkServiceLauncher; onResult handles the matching terminal
 * reply. On success it saves the credentials and calls RefreshCallback.refresh. A Mint "login"
 * transaction starts in onAttach; it is stopped on success, or cancelled in onDetach with the last
 * failureReason. While attached, the host BaseActivity's login dialog is suppressed.
 */
package cc.vpn.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.state.ConfigCache;
import app.state.UserRegistry;
import cc.vpn.R;
import cc.vpn.network.NetworkResultReceiver;
import cc.vpn.network.NetworkServiceLauncher;
import cc.vpn.network.Request;
import cc.vpn.network.ResultCallback;
import cc.vpn.network.ResultCode;
import cc.vpn.network.impl.LoginCheckRequest;
import cc.vpn.ui.BaseActivity;
import cc.vpn.ui.DisplayUtils;
import cc.vpn.ui.FinishCallback;
import org.apache.commons.lang3.StringUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.splunk.mint.Mint;

/**
 * Acts as the ResultCallback for its own receiver and as a FinishCallback that retries the
 * lost-password page.
 */
public class LoginFragment extends BaseFragment implements ResultCallback, FinishCallback {

    /**
     * Shared no-op callback, so listener is not null before attach or after detach.
     */
    private static RefreshCallback emptyListener = new EmptyRefreshCallback();
    private RefreshCallback listener;
    private EditText usernameField;
    private EditText passwordField;
    private CheckBox rememberCheck;
    private Button lostPasswordButton;
    private Button loginButton;
    private ProgressDialog progressDialog;
    private NetworkResultReceiver resultReceiver;
    /**
     * -1 means no login check is pending.
     */
    private long pendingRequestId;
    /**
     * Set when the lost-password URL is not yet available; onFinished retries, and onPause clears
     * it.
     */
    private boolean lostPasswordRequested;
    private BaseActivity activity;
    /**
     * True while the Mint transaction is open, so it is either stopped on success or cancelled in
     * onDetach, not both.
     */
    private boolean trackingLogin;
    /**
     * Holds "empty_credentials" or "invalid_credentials" for the cancel call, and null after
     * success.
     */
    private String failureReason;

    public LoginFragment() {
        this.listener = emptyListener;
        this.pendingRequestId = -1L;
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * An empty URL, for example before the config has loaded, only raises the flag; a later
     * onFinished calls this method again.
     */
    final void openLostPasswordPage() {
        ConfigCache config = UserRegistry.getConfig();
        String lostPasswordUrl = config.getUrl("lost_password");
        if (StringUtils.isEmpty(lostPasswordUrl)) {
            this.lostPasswordRequested = true;
            return;
        }
        this.lostPasswordRequested = false;
        Uri lostPasswordUri = Uri.parse(lostPasswordUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, lostPasswordUri));
    }

    /**
     * A non-null progressDialog marks a check as in flight, so a second tap is ignored until
     * onResult clears it.
     */
    final void attemptLogin() {
        if (this.progressDialog != null) {
            return;
        }
        String username = this.usernameField.getText().toString();
        String password = this.passwordField.getText().toString();
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.login_username_password_required);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, new LoginMissingFieldsCancelListener(this));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            failureReason = "empty_credentials";
            return;
        }
        // Not cancelable, so the dialog stays until onResult dismisses it.
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setMessage(getString(R.string.login_checking));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        Request request = new LoginCheckRequest(username, password);
        this.pendingRequestId = request.getId();
        NetworkServiceLauncher.launch(getActivity(), request, this.resultReceiver);
    }

    @Override
    public void onFinished() {
        if (this.lostPasswordRequested) {
            openLostPasswordPage();
        }
    }

    @Override
    public void onResult(ResultCode resultCode, Request request, Bundle resultData) {
        // Dismissing and nulling the dialog lets the user try again.
        if (resultCode.isTerminal() && request.getId() == pendingRequestId) {
            progressDialog.dismiss();
            progressDialog = null;
            LoginCheckRequest loginRequest = (LoginCheckRequest) request;
            if (!loginRequest.isSuccess()) {
                failureReason = "invalid_credentials";
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.login_alert_failed));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new LoginFailedCancelListener(this));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                DisplayUtils.hideKeyboard(getActivity());
                // trackingLogin is cleared before the transaction is stopped, so onDetach will not
                // cancel a transaction that has already finished.
                trackingLogin = false;
                failureReason = null;
                Mint.transactionStop("login");
                Mint.flush();
                Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
                // The remember-me checkbox decides how the saved credentials persist.
                UserRegistry.saveCredentials(getActivity(), loginRequest.getUsername(), loginRequest.getPassword(), rememberCheck.isChecked());
                if (this.listener != null) {
                    this.listener.refresh();
                }
            }
            // Reset on both outcomes, so a repeated delivery of the same reply is ignored.
            pendingRequestId = -1L;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is replaced only when the activity implements RefreshCallback; otherwise
        // the no-op stays.
        if (activity instanceof RefreshCallback) {
            this.listener = (RefreshCallback) activity;
        }
        if (activity instanceof BaseActivity) {
            this.activity = (BaseActivity) activity;
        }
        if (this.activity != null) {
            // The login dialog stays suppressed while attached; onDetach lets it show again.
            this.activity.setSuppressLoginDialog(true);
        }
        // Each attach opens a new transaction and clears any earlier failure reason.
        trackingLogin = true;
        failureReason = null;
        Mint.transactionStart("login");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_login, container, false);
        // Reset with each new view, so replies to a request from an earlier view are ignored.
        this.pendingRequestId = -1L;
        this.resultReceiver = new NetworkResultReceiver(new Handler());
        this.resultReceiver.setCallback(this);
        usernameField = (EditText) contentView.findViewById(R.id.text_username);
        passwordField = (EditText) contentView.findViewById(R.id.text_password);
        // The default typeface and a PasswordTransformationMethod are set in code, so the
        // characters are masked whatever the layout sets.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        // Restores the text saved by onSaveInstanceState under the same keys.
        if (savedInstanceState != null) {
            usernameField.setText(savedInstanceState.getString("Username"));
            passwordField.setText(savedInstanceState.getString("Password"));
        }
        rememberCheck = (CheckBox) contentView.findViewById(R.id.check_remember_me);
        lostPasswordButton = (Button) contentView.findViewById(R.id.button_lost_password);
        lostPasswordButton.setOnClickListener(new LoginLostPasswordClickListener(this));
        loginButton = (Button) contentView.findViewById(R.id.button_login);
        loginButton.setOnClickListener(new LoginSubmitClickListener(this));
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = emptyListener;
        if (this.activity != null) {
            this.activity.setSuppressLoginDialog(false);
        }
        this.activity = null;
        // The cancel happens only if no successful login stopped the transaction; the reason is
        // null if the user left without trying.
        if (this.trackingLogin) {
            this.trackingLogin = false;
            Mint.transactionCancel("login", this.failureReason);
            this.failureReason = null;
        }
    }

    @Override
    public void onPause() {
        // Clearing lostPasswordRequested keeps a pending retry from opening the page after the
        // user has left.
        this.resultReceiver.clearCallback();
        this.lostPasswordRequested = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resultReceiver.setCallback(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        String usernameText = this.usernameField.getText().toString();
        // These keys must match the ones read back in onCreateView.
        outState.putString("Username", usernameText);
        String passwordText = this.passwordField.getText().toString();
        outState.putString("Password", passwordText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard for the username field each time the fragment starts.
        inputManager.showSoftInput(this.usernameField, InputMethodManager.SHOW_FORCED);
    }
}
