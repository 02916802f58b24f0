/*
 * Sends a fragment's start-for-result request up to its hosting activity along with a record of
 * where it came from. The static method climbs the parent-fragment chain, appending each
 * fragment's index in its manager's list, and hands the finished path to an activity implementing
 * ActivityForResultStarter.
 */
package com.valdavio.littleant.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.List;

public class FragmentUtils {




    public static interface ActivityForResultStarter{
        public void startActivityForResultWhileSavingOrigin(int requestCode, Intent intent, int[] origin);
    }

    /**
     * Each recursive call appends one index, innermost first: a child at index 2 under a top-level
     * parent at index 0 produces [2, 0].
     */
    public static final void startActivityForResultWhileSavingOrigin(Fragment fragment, int requestCode, Intent intent, int[] origin){
        List<Fragment> fragments = fragment.getFragmentManager().getFragments();
        if (fragments != null){
            int index = fragments.indexOf(fragment);
            int[] newIndices;
            if (origin == null){
                newIndices = new int[1];
            }else{
                newIndices = new int[origin.length + 1];
                System.arraycopy(origin, 0, newIndices, 0, origin.length);
            }
            newIndices[newIndices.length-1] = index;
            if (fragment.getParentFragment() != null){
                startActivityForResultWhileSavingOrigin(fragment.getParentFragment(), requestCode, intent, newIndices);
            }else if (fragment.getActivity() != null && fragment.getActivity() instanceof ActivityForResultStarter){
                ((ActivityForResultStarter)(fragment.getActivity())).startActivityForResultWhileSavingOrigin(requestCode, intent, newIndices);
            }else{
                // With no parent and no ActivityForResultStarter host, the built path is dropped
                // and the topmost fragment starts the activity normally.
                fragment.startActivityForResult(intent, requestCode);
            }
        }else{
            // A null fragment list gives no index to record, so the request starts from this
            // fragment directly.
            fragment.startActivityForResult(intent, requestCode);
        }
    }

}
