package com.welrolia.making.fragment;

import androidx.fragment.app.Fragment;

public class FragmentLogin extends Fragment {

    public FragmentLogin() {
    }
}
