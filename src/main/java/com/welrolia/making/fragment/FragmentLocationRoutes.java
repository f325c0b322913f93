package com.welrolia.making.fragment;

import androidx.fragment.app.Fragment;

public class FragmentLocationRoutes extends Fragment {

    public FragmentLocationRoutes() {
    }
}
