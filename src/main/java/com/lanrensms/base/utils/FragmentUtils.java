package com.lanrensms.base.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows one fragment in a container: the others in that container are hidden, the new one is added
 * the first time and shown again afterwards, so each keeps its state.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static void switchFragment(FragmentManager manager, Fragment current, Fragment next, int containerId) {
        if (manager == null || next == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (current != null && current != next && current.isAdded()) {
            transaction.hide(current);
        }
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment != next && fragment != current
                    && fragment.getId() == containerId && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        if (next.isAdded()) {
            transaction.show(next);
        } else {
            transaction.add(containerId, next);
        }
        transaction.commit();
    }

    public static void addFragment(FragmentManager manager, Fragment current, Fragment next, int containerId) {
        switchFragment(manager, current, next, containerId);
    }

    public static void showFragment(FragmentManager manager, Fragment current, Fragment next, int containerId) {
        switchFragment(manager, current, next, containerId);
    }
}
