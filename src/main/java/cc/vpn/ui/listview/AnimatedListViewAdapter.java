/*
 * Inflates a row view or reuses one, fills it through the supplied ItemBinder, and plays a short
 * vertical slide on it on every getView call. The lastPosition field carries the previous position
 * between calls, so the slide direction follows the scrolling.
 */
package cc.vpn.ui.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;

import java.util.List;

public class AnimatedListViewAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    private int layoutResId;

    private List items;

    private ItemBinder binder;

    /**
     * Starts at -1 so that the first row requested, position 0, counts as moving down and slides
     * in from below.
     */
    private int lastPosition = -1;

    public AnimatedListViewAdapter(Context context, int layoutResId, List items, ItemBinder binder) {
        super(context, layoutResId, items);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
        this.items = items;
        this.binder = binder;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final View view;

        if (position > items.size()) {
            view = null;
        } else {
            view = null == convertView ?
                    inflater.inflate(layoutResId, parent, false) : convertView;
            Object item = items.get(position);
            binder.bind(item, view);

            if (view != null) {
                // slide in from below when scrolling down, from above when scrolling up
                float side = position > lastPosition ? 100.0f : -100.0f;
                // Offsets are in pixels: the row starts 100 px below or above its place and moves
                // to 0 over 400 ms. For example, after position 5, position 4 gets -100.
                Animation animation = new TranslateAnimation(0.0f, 0.0f, side, 0.0f);
                animation.setDuration(400);
                view.startAnimation(animation);
            }
            lastPosition = position;
        }

        return view;
    }
}
