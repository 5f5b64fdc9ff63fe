package cc.vpn.ui.fragments;

import android.view.View;

class MyAccountSecondActionListener implements View.OnClickListener
{
    final MyAccountFragment fragment;

    MyAccountSecondActionListener(MyAccountFragment fragment)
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
