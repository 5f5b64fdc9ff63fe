package cc.vpn.ui.fragments;

import android.view.View;

class WizardBackClickListener implements View.OnClickListener {
    final WizardFragment fragment;

    WizardBackClickListener(WizardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Back clicks are dropped while the fragment has no navigation listener.
        if (fragment.listener != null) {
            fragment.listener.onSignUpChosen();
        }
    }
}
