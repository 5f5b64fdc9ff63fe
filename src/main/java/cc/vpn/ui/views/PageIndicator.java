/*
 * Marker type for page indicators; it adds nothing to ViewPager's page-change callbacks.
 */
package cc.vpn.ui.views;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
