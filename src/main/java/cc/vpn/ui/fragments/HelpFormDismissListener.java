/*
 * Dialog button handler that cancels rather than only dismisses the dialog, so any cancel listener
 * set on it runs too.
 */
package cc.vpn.ui.fragments;

import android.content.DialogInterface;

class HelpFormDismissListener implements DialogInterface.OnClickListener {
    final HelpFormFragment fragment;

    HelpFormDismissListener(HelpFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
