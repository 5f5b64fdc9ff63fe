/*
 * Keyboard action handler for MyAccountFragment: only the Done action calls saveEmail, and the
 * event is reported as handled only when saveEmail returns true; any other action returns false
 * without saving.
 */
package cc.vpn.ui.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class MyAccountEditorActionListener implements TextView.OnEditorActionListener
{
    final MyAccountFragment fragment;

    MyAccountEditorActionListener(MyAccountFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
    {
        return (actionId == EditorInfo.IME_ACTION_DONE) && fragment.saveEmail();
    }
}
