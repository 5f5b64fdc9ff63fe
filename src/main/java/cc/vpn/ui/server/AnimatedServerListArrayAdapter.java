/*
 * Subclass whose one constructor passes null and zero to every AnimatedListViewAdapter argument.
 */
package cc.vpn.ui.server;

import cc.vpn.ui.listview.AnimatedListViewAdapter;

public class AnimatedServerListArrayAdapter extends AnimatedListViewAdapter {

    protected AnimatedServerListArrayAdapter() {
        super(null, 0, null, null);
    }

}
