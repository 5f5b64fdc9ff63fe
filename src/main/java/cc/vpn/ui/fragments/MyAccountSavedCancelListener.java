/*
 * Closes MyAccountFragment's saved-confirmation dialog by cancelling it from any of its buttons.
 * No other work is done.
 */
package cc.vpn.ui.fragments;

import android.content.DialogInterface;

class MyAccountSavedCancelListener implements DialogInterface.OnClickListener
{
    final MyAccountFragment fragment;

    MyAccountSavedCancelListener(MyAccountFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Uses cancel() rather than dismiss() so any cancel listener on the dialog runs too.
        dialog.cancel();
    }
}
