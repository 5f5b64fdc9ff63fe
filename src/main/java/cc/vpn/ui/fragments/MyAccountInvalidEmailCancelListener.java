/*
 * Any button of MyAccountFragment's invalid-email dialog cancels it. Nothing else runs here, and
 * which button was pressed is ignored.
 */
package cc.vpn.ui.fragments;

import android.content.DialogInterface;

class MyAccountInvalidEmailCancelListener implements DialogInterface.OnClickListener
{
    final MyAccountFragment fragment;

    MyAccountInvalidEmailCancelListener(MyAccountFragment fragment)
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
