package com.welrolia.making.fragment;

import androidx.fragment.app.Fragment;

public class FragmentEnquiry extends Fragment {

    public FragmentEnquiry() {
    }
}
