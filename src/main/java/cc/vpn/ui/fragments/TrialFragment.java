/*
 * Wizard step for requesting a free trial by email or mobile number. submitTrial sends a
 * TrialRequest through NetworkServiceLauncher. Results come back through a NetworkResultReceiver
 * to onResult, which accepts only the terminal result whose id matches requestId. A Mint
 * transaction named trial is started in onAttach and stopped when the trial is granted. It is
 * cancelled in onDetach, with the last transactionStatus as its reason, if it is still open then.
 * The receiver's callback is dropped in onPause and set again in onResume.
 */
package cc.vpn.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.state.PrefsStore;
import app.state.UserRegistry;
import org.apache.commons.lang3.StringUtils;
import cc.vpn.R;
import cc.vpn.network.NetworkResultReceiver;
import cc.vpn.network.NetworkServiceLauncher;
import cc.vpn.network.Request;
import cc.vpn.network.ResultCallback;
import cc.vpn.network.ResultCode;
import cc.vpn.network.impl.TrialRequest;
import cc.vpn.ui.DisplayUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.splunk.mint.Mint;

public class TrialFragment extends BaseFragment
        implements ResultCallback {

    private static TrialRequestCallback defaultListener = new EmptyTrialRequestCallback();

    private TrialRequestCallback listener = defaultListener;
    private EditText emailField;
    private EditText mobileField;
    private NetworkResultReceiver resultReceiver;
    /**
     * Id of the request in flight; reset to -1 after its terminal result so later results are
     * ignored.
     */
    private long requestId;
    /**
     * Non-null only while a request is in flight; submitTrial uses it as a guard against sending
     * twice.
     */
    private ProgressDialog progressDialog;
    AlertDialog errorDialog; // package protected for inner class
    /**
     * Reason passed to the Mint cancel call: "empty_form", "invalid_input" or null.
     */
    private String transactionStatus = "";
    private boolean transactionStarted;

    /**
     * Create a new instance of the trial fragment
     */
    public static TrialFragment newInstance() {

        return new TrialFragment();
    }

    /**
     * Shows at most one error dialog at a time. While errorDialog is set, further messages are
     * dropped until the dismiss listener handles it.
     */
    private void showError(String message) {

        if (errorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, new TrialDismissClickListener(this));
            errorDialog = builder.create();
            errorDialog.show();
        }
    }

    /**
     * Does nothing while a request is pending. With both fields empty, it only shows a notice and
     * records "empty_form". Otherwise it shows a non-cancelable progress dialog and sends the
     * request with both values, one of which may be empty.
     */
    final void submitTrial() {

        if (progressDialog == null) {
            String email = emailField.getText().toString();
            String mobile = mobileField.getText().toString();

            if (StringUtils.isEmpty(email) && StringUtils.isEmpty(mobile)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.wizard_trial_email_or_mobile_required);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new TrialCancelClickListener(this));
                builder.create().show();

                transactionStatus = "empty_form";
            }
            else {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();

                TrialRequest request = new TrialRequest(email, mobile);
                // The id is stored before launching so onResult can match the reply to this
                // request.
                requestId = request.getId();
                NetworkServiceLauncher.launch(getActivity(), request, resultReceiver);
            }
        }
    }

    @Override
    public void onResult(ResultCode resultCode, Request request, Bundle resultData) {

        // Non-terminal results and replies to other requests are ignored, and the progress dialog
        // stays up.
        if (resultCode.isTerminal() && request.getId() == requestId) {
            progressDialog.dismiss();
            progressDialog = null;
            TrialRequest trialRequest = (TrialRequest) request;

            if (trialRequest.getErrorMessage() != null) {
                boolean shown = false;
                // Whichever fields are filled, the same message goes to showError, which displays
                // only one dialog.
                if (!StringUtils.isEmpty(emailField.getText().toString())) {
                    showError(trialRequest.getErrorMessage());
                    shown = true;
                }
                if (!StringUtils.isEmpty(mobileField.getText().toString())) {
                    showError(trialRequest.getErrorMessage());
                    shown = true;
                }
                if (!shown) {
                    showError(trialRequest.getErrorMessage());
                }

                transactionStatus = "invalid_input";
            }
            else {
                PrefsStore.setTrialEmail(getActivity(), trialRequest.getEmail());
                PrefsStore.setTrialMobile(getActivity(), trialRequest.getMobile());

                String contact = null;
                // If the response has both a mobile and an email, the email wins because it is
                // assigned last.
                if (trialRequest.getResponseMobile() != null) {
                    contact = trialRequest.getResponseMobile();
                }
                if (trialRequest.getResponseEmail() != null) {
                    contact = trialRequest.getResponseEmail();
                }

                Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
                // Marks the transaction as finished so onDetach does not also cancel it.
                transactionStarted = false;
                transactionStatus = null;
                Mint.transactionStop("trial");
                Mint.flush();

                DisplayUtils.hideKeyboard(getActivity());
                listener.onTrialGranted(contact);
            }

            // Cleared on both paths, so any further result carrying the old id is ignored.
            requestId = -1L;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof TrialRequestCallback) {
            listener = (TrialRequestCallback) activity;
        }

        // Each attach opens a new trial transaction, which stays open until a trial is granted or
        // the fragment detaches.
        transactionStarted = true;
        transactionStatus = null;
        Mint.transactionStart("trial");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup contentView = (ViewGroup) inflater.inflate(
                R.layout.fragment_trial, container, false);

        // The Handler is bound to the thread that creates it, here the UI thread, so results
        // arrive on that thread.
        resultReceiver = new NetworkResultReceiver(new Handler());
        resultReceiver.setCallback(this);

        ImageView logoImage = (ImageView) contentView.findViewById(R.id.image_logo);
        // The logo is shown only when the dialogs resource flag is true.
        if (getActivity().getResources().getBoolean(R.bool.dialogs)) {
        	logoImage.setVisibility(View.VISIBLE);
        } else {
        	logoImage.setVisibility(View.GONE);
        }

        String fmt = getResources().getString(R.string.wizard_trial_text);
        TextView infoText = (TextView) contentView.findViewById(R.id.text_info);
        int trialDays = UserRegistry.getConfig()
                .getInt("trial_days", 0);
        // The trial day count from config is formatted into the intro text; it is 0 when the key
        // is missing.
        infoText.setText(String.format(fmt, trialDays));

        emailField = (EditText) contentView.findViewById(R.id.text_email);
        mobileField = (EditText) contentView.findViewById(R.id.text_mobile);

        Button submitButton = (Button) contentView.findViewById(R.id.button_submit);
        submitButton.setOnClickListener(new TrialClickListener(this));

        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = defaultListener;

        // Only an unfinished transaction is cancelled; after success, transactionStarted is
        // already false.
        if (transactionStarted) {
            transactionStarted = false;
            Mint.transactionCancel("trial", transactionStatus);
            transactionStatus = null;
        }
    }


    @Override
    public void onPause() {

        // Results arriving while paused are not delivered to this fragment.
        resultReceiver.clearCallback();

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        resultReceiver.setCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        InputMethodManager inputMgr = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // emailField is bound in onCreateView, which runs before onStart, so the keyboard opens on
        // the email field.
        inputMgr.showSoftInput(emailField, InputMethodManager.SHOW_FORCED);
    }


}
