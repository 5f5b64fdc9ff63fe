/*
 * Click handler that asks MyAccountFragment to save the entered email; the boolean result of
 * saveEmail is ignored.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class MyAccountSubmitClickListener implements View.OnClickListener
{
    final MyAccountFragment fragment;

    MyAccountSubmitClickListener(MyAccountFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.saveEmail();
    }
}
