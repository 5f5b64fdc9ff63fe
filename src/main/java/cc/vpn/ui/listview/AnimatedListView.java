/*
 * Restricts a ListView to adapters of type AnimatedListViewAdapter. The three constructors chain
 * down to the standard view constructor, and setAdapter rejects any other adapter type.
 */
package cc.vpn.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * An {@link android.widget.ListView} specialized to work with {@link AnimatedListViewAdapter}.
 */
public class AnimatedListView extends ListView {

    public AnimatedListView(Context context) {
        this(context, null);
    }

    public AnimatedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The instanceof check is also false for null, so passing null throws rather than clearing
        // the adapter.
        if (adapter instanceof AnimatedListViewAdapter) {
            super.setAdapter(adapter);
        } else {
            throw new UnsupportedOperationException("AnimatedListView requires a ListAdapter of type " +
                    "AnimatedListViewAdapter");
        }
    }
}
