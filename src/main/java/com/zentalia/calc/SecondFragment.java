/*
 * Second empty fragment, holding only the required no-argument public constructor.
 */
package com.zentalia.calc;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class SecondFragment extends Fragment {

    public SecondFragment() {
        // Required empty public constructor
    }

}
