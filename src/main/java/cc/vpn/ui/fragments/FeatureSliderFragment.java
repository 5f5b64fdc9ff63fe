/*
 * Renders one page of a feature slider. newInstance stores the feature index in the fragment's
 * arguments, and onCreateView reads it back to choose the icon, title and description.
 */
package cc.vpn.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vpn.R;

/**
 * Fragment for displaying a single product feature.
 */

public class FeatureSliderFragment extends Fragment {

    /**
     * The index goes into the arguments Bundle rather than a field, so it survives the fragment
     * being recreated.
     */
    public static FeatureSliderFragment newInstance(int featureMode) {
        Bundle arguments = new Bundle();
        arguments.putInt("index", featureMode);
        FeatureSliderFragment fragment = new FeatureSliderFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.item_feature, container, false);
        // setBackground exists only from API 16 on; older versions use setBackgroundDrawable. Both
        // calls clear the item's own background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView.setBackground(null);
        } else {
            contentView.setBackgroundDrawable(null);
        }
        ImageView image = (ImageView) contentView.findViewById(R.id.image_icon);
        TextView title = (TextView) contentView.findViewById(R.id.text_title);
        TextView description = (TextView) contentView.findViewById(R.id.text_description);
        Bundle arguments = getArguments();
        // Index 2 and index 1 each set their own content; any other value keeps the icon and text
        // from the item_feature layout.
        int feature = arguments.getInt("index");
        if (feature == 2) {
            image.setImageResource(R.drawable.ic_feature_no_limits);
            title.setText(R.string.feature_no_limits_title);
            description.setText(R.string.feature_no_limits_text);
            return contentView;
        }
        if (feature == 1) {
            image.setImageResource(R.drawable.ic_feature_servers);
            title.setText(R.string.feature_servers_title);
            description.setText(R.string.feature_servers_text);
        }
        return contentView;
    }
}
