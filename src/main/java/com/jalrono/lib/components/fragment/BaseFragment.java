package com.jalrono.lib.components.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BaseFragment extends Fragment {

    /**
     * The activity this fragment is added to, or null while it is detached.
     */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }
}
