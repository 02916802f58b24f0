/*
 * Tracks fragments in one static list shared by all callers. addFragment and removeFragment keep
 * the list current. clearFragment calls finish on each registered BaseFragment that is no longer
 * added, then empties the list.
 */
package com.valdavio.littleant.utils;

import android.support.v4.app.Fragment;

import com.valdavio.littleant.base.BaseFragment;

import java.util.ArrayList;

public class FragmentController {

    private static ArrayList<Fragment> manager = new ArrayList<>();

    public static void addFragment(Fragment fragment) {

        // Nulls are ignored and the same fragment can be added twice. ArrayList.remove then drops
        // only one of the two entries.
        if (fragment != null)
            manager.add(fragment);
    }

    public static void clearFragment() {
        if (manager.size() == 0)
            return;
        int length = manager.size();
        for (int i = 0; i < length; i++) {
            Fragment fragment = manager.get(i);
            if (fragment instanceof BaseFragment) {
                boolean add = fragment.isAdded();
                if (!add) {
                    ((BaseFragment) fragment).finish();
                }
            }

        }
        manager.clear();
    }

    public static void removeFragment(Fragment fragment) {
        if (fragment != null)
           manager.remove(fragment);

    }

}
