/*
 * List dialog handler that maps the picked row to a server choice, closes the actions dialog, and
 * reports the choice to the fragment's controller.
 */
package cc.vpn.ui.fragments;

import android.content.DialogInterface;

import cc.vpn.ServerChoice;

class ConnectionServerChoiceListener implements DialogInterface.OnClickListener {
    final ConnectionFragment fragment;

    ConnectionServerChoiceListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ServerChoice choice = ServerChoice.BEST;
        // Row 1 selects LATEST; row 0 and every other index fall back to BEST.
        if (which == 1) {
            choice = ServerChoice.LATEST;
        }
        dialog.dismiss();
        if (fragment.actionsDialog != null) {
            fragment.actionsDialog = null;
        }

        fragment.controller.onServerChosen(choice);
    }
}
