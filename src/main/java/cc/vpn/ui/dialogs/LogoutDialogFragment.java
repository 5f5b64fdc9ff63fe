/*
 * Builds the logout confirmation dialog from a custom layout plus a cancel button. The logout and
 * lost-password buttons in the layout get listeners that read the package-private listener field,
 * call it when it is set, and then dismiss the dialog.
 */
package cc.vpn.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import cc.vpn.R;

public class LogoutDialogFragment extends DialogFragment {

    /**
     * Optional; if setListener is never called, the button handlers only dismiss the dialog.
     */
    LogoutActionListener listener;

    public void setListener(LogoutActionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_logout, null);

        builder.setView(view)
                .setNegativeButton(R.string.button_cancel, new LogoutCancelListener(this));

        Button logoutButton = (Button) view.findViewById(R.id.button_logout);
        logoutButton.setOnClickListener(new LogoutConfirmListener(this));
        Button lostPasswordButton = (Button) view.findViewById(R.id.button_lost_password);
        lostPasswordButton.setOnClickListener(new LogoutLostPasswordListener(this));

        return builder.create();
    }
}
