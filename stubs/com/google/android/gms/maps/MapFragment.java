// Stand-in for Google Maps' MapFragment (Google Play services are not served here): a framework
// fragment showing an empty area; getMap() hands out its GoogleMap stand-in.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap map;

    /**
     * Never null here, even before the view exists, unlike Google Maps' getMap().
     */
    public GoogleMap getMap() {
        if (map == null)
            map = new GoogleMap();
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
