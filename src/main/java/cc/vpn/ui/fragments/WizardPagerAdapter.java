/*
 * Pager adapter for the wizard that builds a FeatureSliderFragment for each of three pages, keyed
 * by page index.
 */
package cc.vpn.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class WizardPagerAdapter extends FragmentStatePagerAdapter {
    final WizardFragment fragment;

    public WizardPagerAdapter(WizardFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter can destroy pages that are off screen and call this again for
        // the same position, so a new instance is made each time.
        return FeatureSliderFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // The count is fixed at three, so getItem sees positions 0, 1 and 2.
        return 3;
    }
}
