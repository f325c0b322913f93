package com.welrolia.making.fragment;

import androidx.fragment.app.Fragment;

public class FragmentEditFarmer extends Fragment {

    public FragmentEditFarmer() {
    }
}
