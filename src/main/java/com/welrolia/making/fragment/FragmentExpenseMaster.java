package com.welrolia.making.fragment;

import androidx.fragment.app.Fragment;

public class FragmentExpenseMaster extends Fragment {

    public FragmentExpenseMaster() {
    }
}
