// Stand-in for Google Maps (a renderer that can't be had here): a fragment holding one map that
// draws nothing.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }
}
