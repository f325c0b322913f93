package com.welrolia.making.fragment;

import androidx.fragment.app.Fragment;

public class FragmentGallery extends Fragment {

    public FragmentGallery() {
    }
}
