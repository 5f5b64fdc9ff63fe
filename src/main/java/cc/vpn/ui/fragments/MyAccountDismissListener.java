/*
 * Dialog button handler for MyAccountFragment that dismisses the clicked dialog and then drops the
 * fragment's restoreDialog reference, so the fragment stops holding a dialog that has been closed.
 */
package cc.vpn.ui.fragments;

import android.content.DialogInterface;

class MyAccountDismissListener implements DialogInterface.OnClickListener
{
    final MyAccountFragment fragment;

    MyAccountDismissListener(MyAccountFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (fragment.restoreDialog != null)
        {
            fragment.restoreDialog = null;
        }
    }
}
