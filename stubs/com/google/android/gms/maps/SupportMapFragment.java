/*
 * Stand-in for Google Maps' SupportMapFragment: a support Fragment whose view is a plain solid
 * placeholder where the map would be drawn, and whose getMap() is the stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(getActivity());
        placeholder.setBackgroundColor(0xFFB3D9B0);
        return placeholder;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
