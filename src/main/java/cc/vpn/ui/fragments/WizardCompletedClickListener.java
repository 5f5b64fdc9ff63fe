/*
 * Click handler that passes a tap on its view to the wizard completed fragment's finishWizard.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class WizardCompletedClickListener implements View.OnClickListener {
    final WizardCompletedFragment fragment;

    WizardCompletedClickListener(WizardCompletedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.finishWizard();
    }
}
