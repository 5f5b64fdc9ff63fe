/*
 * Runs the help ticket form. submitTicket checks that all three fields are filled, builds a
 * CreateTicketRequest (optionally carrying the log buffer) and launches it through
 * NetworkServiceLauncher, with resultReceiver as the reply channel. onResult handles only the
 * terminal result whose id matches requestId and passes it to showTicketResult, which either lists
 * the errors or swaps the form for the completion text. The receiver's callback is detached in
 * onPause and set again in onResume.
 */
package cc.vpn.ui.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cc.vpn.R;
import cc.vpn.content.LogBuffer;
import cc.vpn.network.NetworkResultReceiver;
import cc.vpn.network.NetworkServiceLauncher;
import cc.vpn.network.Request;
import cc.vpn.network.ResultCallback;
import cc.vpn.network.ResultCode;
import cc.vpn.network.impl.CreateTicketRequest;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Acts as the ResultCallback for its own NetworkResultReceiver, which is created in onCreateView.
 */
public class HelpFormFragment extends BaseFragment implements ResultCallback {

    private TextView completedText;
    private ViewGroup formLayout;
    private EditText emailField;
    private EditText subjectField;
    private EditText messageField;
    private CheckBox attachCheckBox;
    private Button sendButton;
    private NetworkResultReceiver resultReceiver;
    /**
     * -1 means no ticket is pending; any result whose id does not match is ignored.
     */
    private long requestId;

    public HelpFormFragment() {
        this.requestId = -1L;
    }

    /**
     * The send button is disabled at once to block double submits. It is enabled again on the
     * missing-field path, in showTicketResult and in onResume.
     */
    final void submitTicket() {
        sendButton.setEnabled(false);
        String email = emailField.getText().toString();
        String subject = subjectField.getText().toString();
        String message = messageField.getText().toString();
        // StringUtils.isEmpty is false for whitespace, so a field holding only "  " counts as
        // filled here.
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(subject) || StringUtils.isEmpty(message)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.help_alert_missing_fields);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, new HelpFormCancelListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
            sendButton.setEnabled(true);
        } else {
            CreateTicketRequest request = new CreateTicketRequest();
            request.setEmail(email);
            request.setSubject(subject);
            request.setMessage(message);
            // The log dump is attached only when the checkbox is ticked.
            if (this.attachCheckBox.isChecked()) {
                LogBuffer logBuffer = LogBuffer.getInstance();
                String logMessages = logBuffer.dump();
                request.setLog(logMessages);
            }
            // The id is recorded before launching, so the reply can be matched in onResult.
            requestId = request.getId();
            NetworkServiceLauncher.launch(getActivity(), request, resultReceiver);
        }
    }

    /**
     * Validation errors and failures leave the form filled for correction. Success clears the
     * fields and hides the form.
     */
    private void showTicketResult(CreateTicketRequest request) {
        // The button is enabled again whether the result is an error or a success.
        sendButton.setEnabled(true);
        List<String> validationErrors = request.getErrors();
        if (validationErrors != null && !validationErrors.isEmpty()) {
            // Errors are shown one per line, for example ["a", "b"] becomes "a\r\nb".
            String message = StringUtils.join(validationErrors, "\r\n");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, new HelpFormDismissListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        this.emailField.setText(null);
        this.subjectField.setText(null);
        this.messageField.setText(null);
        this.formLayout.setVisibility(View.GONE);
        this.completedText.setVisibility(View.VISIBLE);
        String success = request.getSuccess();
        // An empty success message leaves the completion text from the layout in place.
        if (!StringUtils.isEmpty(success)) {
            this.completedText.setText(success);
        }
        // Resetting the id makes any later delivery for this request be ignored.
        this.requestId = -1L;
    }

    @Override
    public void onResult(ResultCode resultCode, Request request, Bundle resultData) {
        // Non-terminal codes and replies to other requests fall through without any change to the
        // form.
        if (resultCode.isTerminal() && request.getId() == this.requestId) {
            CreateTicketRequest ticket = (CreateTicketRequest) request;
            // A failed request, such as one that never reached the server, is shown as an error.
            if (resultCode == ResultCode.FAILED && ticket.getErrors().isEmpty()) {
                ticket.getErrors().add(getString(R.string.help_alert_failed));
            }
            showTicketResult(ticket);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_help_form, container, false);
        this.resultReceiver = new NetworkResultReceiver(new Handler());
        this.resultReceiver.setCallback(this);
        this.completedText = (TextView) contentView.findViewById(R.id.text_completed);
        this.completedText.setVisibility(View.GONE);
        this.formLayout = (ViewGroup) contentView.findViewById(R.id.layout_form);
        this.formLayout.setVisibility(View.VISIBLE);
        this.emailField = (EditText) contentView.findViewById(R.id.text_email);
        this.subjectField = (EditText) contentView.findViewById(R.id.text_subject);
        this.messageField = (EditText) contentView.findViewById(R.id.text_message);
        this.attachCheckBox = (CheckBox) contentView.findViewById(R.id.check_attach);
        this.sendButton = (Button) contentView.findViewById(R.id.button_send);
        this.sendButton.setOnClickListener(new HelpFormClickListener(this));
        return contentView;
    }

    @Override
    public void onPause() {
        // The callback is detached before super.onPause; onResume sets it again.
        this.resultReceiver.setCallback(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resultReceiver.setCallback(this);
        this.sendButton.setEnabled(true);
    }
}
