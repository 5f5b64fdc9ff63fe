/*
 * Click handler that reports the trial screen's dismissal to the fragment's listener.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class TrialCompletedClickListener implements View.OnClickListener {

    final TrialCompletedFragment fragment;

    TrialCompletedClickListener(TrialCompletedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // There is no null check here, so listener must be set before any click.
        fragment.listener.onTrialDismissed();
    }
}
