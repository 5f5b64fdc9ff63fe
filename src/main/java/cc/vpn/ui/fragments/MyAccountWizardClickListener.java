/*
 * Click handler that launches WizardActivity, using MyAccountFragment's host activity both to
 * build the intent and to start it.
 */
package cc.vpn.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cc.vpn.ui.WizardActivity;

class MyAccountWizardClickListener implements View.OnClickListener
{
    final MyAccountFragment fragment;

    MyAccountWizardClickListener(MyAccountFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // The fragment must be attached when the click arrives, because the activity is the only
        // context used for the intent and the launch.
        Context context = fragment.getActivity();
        Intent wizardIntent = new Intent(context, WizardActivity.class);
        context.startActivity(wizardIntent);
    }
}
