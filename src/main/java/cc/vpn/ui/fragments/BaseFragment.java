/*
 * Common fragment base that adds a typed getBaseActivity, which returns null when the host is not
 * a BaseActivity, and an empty onActivated hook for subclasses.
 */
package cc.vpn.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cc.vpn.ui.BaseActivity;

public abstract class BaseFragment extends Fragment {

    protected BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    public void onActivated() {
    }
}
