/*
 * Click handler that passes a tap on its view to the trial fragment's submitTrial.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class TrialClickListener implements View.OnClickListener {

    final TrialFragment fragment;

    TrialClickListener(TrialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitTrial();
    }
}
