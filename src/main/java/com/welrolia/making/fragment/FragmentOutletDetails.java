package com.welrolia.making.fragment;

import androidx.fragment.app.Fragment;

public class FragmentOutletDetails extends Fragment {

    public FragmentOutletDetails() {
    }
}
