/*
 * Click handler that passes a tap on its view to the help form fragment's submitTicket.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class HelpFormClickListener implements View.OnClickListener {
    final HelpFormFragment fragment;

    HelpFormClickListener(HelpFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitTicket();
    }
}
