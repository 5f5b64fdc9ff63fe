/*
 * Every click on its view calls MyAccountFragment.showRestoreProgress, with no check of its own in
 * between.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class MyAccountRestoreClickListener implements View.OnClickListener
{
    final MyAccountFragment fragment;

    MyAccountRestoreClickListener(MyAccountFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // Click handler that shows the restore progress on its fragment.
        fragment.showRestoreProgress();
    }
}
