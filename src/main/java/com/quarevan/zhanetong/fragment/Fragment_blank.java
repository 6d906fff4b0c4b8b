/*
 * An empty support Fragment that adds no view or behaviour of its own.
 */
package com.quarevan.zhanetong.fragment;

import android.support.v4.app.Fragment;

public class Fragment_blank extends Fragment {

    public Fragment_blank() {
        
    }
}
