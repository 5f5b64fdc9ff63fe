/*
 * Callback that fills a row view with the data of one list item.
 */
package cc.vpn.ui.listview;

import android.view.View;

public interface ItemBinder {
    void bind(Object item, View view);
}
