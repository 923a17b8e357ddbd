/*
 * Empty fragment whose only member is the no-argument constructor the framework needs.
 */
package com.zentalia.calc;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class FirstFragment extends Fragment {

    public FirstFragment() {
        // Required empty public constructor
    }

}
