/*
 * Shows a login form in a dialog and checks the entered credentials with a network request whose
 * result comes back through onResult. onCreateView wires the views and creates a
 * NetworkResultReceiver that calls back into this fragment. When no lost-password URL is known, it
 * also fetches server variables; it then fills in stored credentials. attemptLogin starts a
 * LoginCheckRequest behind a blocking progress dialog. onResult tells replies apart by request id:
 * a successful login saves the credentials and closes the dialog, and a failed one shows an alert.
 * The receiver's callback is cleared in onPause and set again in onResume.
 */
package cc.vpn.ui.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cc.vpn.R;
import cc.vpn.domain.UserCredentials;
import cc.vpn.network.NetworkResultReceiver;
import cc.vpn.network.NetworkServiceLauncher;
import cc.vpn.network.Request;
import cc.vpn.network.ResultCallback;
import cc.vpn.network.ResultCode;
import cc.vpn.network.impl.LoginCheckRequest;
import cc.vpn.network.impl.VariablesRequest;
import app.state.PrefsStore;
import app.state.UserRegistry;
import org.apache.commons.lang3.StringUtils;

public class LoginDialogFragment extends DialogFragment implements ResultCallback {

    private EditText usernameField;
    private EditText passwordField;
    private CheckBox rememberBox;
    private Button loginButton;
    private Button lostPasswordButton;

    /**
     * Id of the pending variables request, or -1 when there is none; onResult compares each
     * reply's id with this and with loginRequestId to tell the two requests apart.
     */
    private long variablesRequestId = -1;
    private long loginRequestId = -1;
    /**
     * Set when the user asks for the lost-password page before its URL is known, so that the
     * variables reply can open it. It is cleared in onPause, so a reply handled after the pause
     * does not open the page.
     */
    private boolean lostPasswordPending;

    /**
     * Non-null only while a login check is running; attemptLogin uses it as a busy flag, so a
     * second tap during a check does nothing.
     */
    private ProgressDialog progressDialog;
    private NetworkResultReceiver receiver;


    /**
     * Opens the lost-password URL in a browser with ACTION_VIEW. If the config has no URL yet
     * (null or empty), it only marks the request as pending, and onResult calls this method again
     * when the variables reply arrives.
     */
    final void openLostPassword() {
        String url = UserRegistry.getConfig().getUrl("lost_password");
        if (StringUtils.isEmpty(url)) {
            lostPasswordPending = true;
        } else {
            lostPasswordPending = false;
            Uri address = Uri.parse(url);
            Intent openlink = new Intent(Intent.ACTION_VIEW, address);
            startActivity(openlink);
        }
    }

    /**
     * Checks the fields and starts a login check. Nothing happens while progressDialog exists,
     * that is, while an earlier check is still running.
     */
    final void attemptLogin() {
        if (progressDialog == null) {
            String username = usernameField.getText().toString();
            String password = passwordField.getText().toString();
            // Both fields are required; empty input shows a modal alert and sends no request.
            if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.login_username_password_required);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new RequiredFieldsCancelListener(this));
                builder.create().show();
            } else {
                // The button stays disabled and the non-cancelable progress dialog stays up until
                // onResult gets the terminal reply for this request.
                loginButton.setEnabled(false);
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.login_checking));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();

                LoginCheckRequest request = new LoginCheckRequest(username, password);
                // The id is recorded before the launch so that the reply can be matched in
                // onResult.
                loginRequestId = request.getId();
                NetworkServiceLauncher.launch(getActivity(), request, receiver);
            }
        }
    }

    @Override
    public void onResult(ResultCode code, Request request, Bundle data) {
        // Only terminal codes are handled; intermediate ones are ignored.
        if (code.isTerminal()) {
            // A successful reply's variables are applied as a login applies them. The button is
            // shown either way; if the URL is still empty, openLostPassword just sets the pending
            // flag again.
            if (request.getId() == variablesRequestId) {
                if (code == ResultCode.SUCCEEDED && !((VariablesRequest) request).isPersistent()) {
                    UserRegistry.getConfig().update((VariablesRequest) request);
                }
                if (lostPasswordPending) {
                    openLostPassword();
                }
                lostPasswordButton.setVisibility(View.VISIBLE);
                variablesRequestId = -1;
            } else if (request.getId() == loginRequestId) {
                // The form is restored whatever the outcome, and progressDialog is set to null so
                // that attemptLogin accepts the next tap.
                loginButton.setEnabled(true);
                progressDialog.dismiss();
                progressDialog = null;
                LoginCheckRequest loginRequest = (LoginCheckRequest) request;
                if (loginRequest.isSuccess()) {
                    boolean isRemembered = rememberBox.isChecked();
                    // Username and password are read from the request, so the saved values are the
                    // ones that were checked.
                    UserRegistry.saveCredentials(getActivity(), loginRequest.getUsername(), loginRequest.getPassword(), isRemembered);
                    dismiss();
                } else {
                    String failedMessage = loginRequest.getErrorMessage();
                    // Falls back to a generic message when the reply carries none (null or empty).
                    if (StringUtils.isEmpty(failedMessage)) {
                        failedMessage = getString(R.string.login_alert_failed);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(failedMessage);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.button_ok, new LoginErrorCancelListener(this));
                    builder.create().show();
                }
                // Reset so that a later reply with this id is not matched again.
                loginRequestId = -1;
            }
        }
    }

    @Override
    public void onPause() {
        // Detaches this fragment from the receiver while paused; onResume attaches it again.
        receiver.clearCallback();
        lostPasswordPending = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        receiver.setCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        InputMethodManager keyboard = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up for the username field each time the dialog starts.
        keyboard.showSoftInput(usernameField, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.dialog_login, container, false);

        // Ids are reset for each new view, so replies to requests from an earlier view are not
        // matched.
        variablesRequestId = -1;
        loginRequestId = -1;

        // A new receiver is made for each view; its Handler is tied to the thread that runs
        // onCreateView.
        receiver = new NetworkResultReceiver(new Handler());
        receiver.setCallback(this);

        usernameField = (EditText) root.findViewById(R.id.text_username);
        passwordField = (EditText) root.findViewById(R.id.text_password);
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        rememberBox = (CheckBox) root.findViewById(R.id.check_remember_me);
        lostPasswordButton = (Button) root.findViewById(R.id.button_lost_password);
        // Stays hidden until a lost-password URL is known or the variables reply has been handled.
        lostPasswordButton.setVisibility(View.GONE);
        lostPasswordButton.setOnClickListener(new LostPasswordListener(this));
        loginButton = (Button) root.findViewById(R.id.button_login);
        loginButton.setOnClickListener(new LoginClickListener(this));

        // Only a null URL starts the variables fetch. An empty string skips the fetch but shows
        // the button, and a click then only sets the pending flag in openLostPassword.
        if (UserRegistry.getConfig().getUrl("lost_password") == null) {
            VariablesRequest request = new VariablesRequest();
            variablesRequestId = request.getId();
            NetworkServiceLauncher.launch(getActivity(), request, receiver);
        } else {
            lostPasswordButton.setVisibility(View.VISIBLE);
        }

        // Fills in stored credentials: the username whenever one is stored, and the password only
        // under the condition below.
        UserCredentials credentials = PrefsStore.getCredentials(getActivity());
        if (credentials != null) {
            if (credentials.getUsername() != null) {
                usernameField.setText(credentials.getUsername());
            }
            if (credentials.getPassword() != null && !credentials.isRemembered()) {
                passwordField.setText(credentials.getPassword());
            }
        }
        getDialog().setTitle(R.string.login_title);
        return root;
    }

}
