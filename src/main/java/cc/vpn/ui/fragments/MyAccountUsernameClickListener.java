/*
 * Turns a click on its view into a call to MyAccountFragment.showLogoutDialog, with no check of
 * its own between the two.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class MyAccountUsernameClickListener implements View.OnClickListener
{
    final MyAccountFragment fragment;

    MyAccountUsernameClickListener(MyAccountFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // Click handler that opens the fragment's logout dialog.
        fragment.showLogoutDialog();
    }
}
