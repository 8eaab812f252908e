package com.lanrensms.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Fragment base: gives the hosting activity under the names its subclasses use. Both return null
 * while the fragment is not attached.
 */
public abstract class BaseFragment extends Fragment {

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public Activity getContextActivity() {
        return getActivity();
    }
}
