package com.welrolia.making.fragment;

import androidx.fragment.app.Fragment;

public class FragmentFullScreenViewActivity extends Fragment {

    public FragmentFullScreenViewActivity() {
    }
}
