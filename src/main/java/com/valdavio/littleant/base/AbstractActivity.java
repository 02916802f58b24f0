/*
 * Remembers, for each request code, which nested fragment started an activity for a result, and
 * sends the result back to that fragment instead of letting the activity handle it.
 * startActivityForResultWhileSavingOrigin stores a Bundle holding the code, the intent and an
 * index path before launching. onActivityResult looks the code up and follows the path down
 * through child fragment managers. The map is written to the saved state and read back in
 * onCreate, so it survives the activity being recreated while the other activity is open.
 */
package com.valdavio.littleant.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;

import com.valdavio.littleant.App;

import java.util.List;

@SuppressLint("NewApi")
public abstract class AbstractActivity extends FragmentActivity
        implements FragmentUtils.ActivityForResultStarter {

    /**
     * Keyed by request code; may be null if restored state has no "requests" entry, which is why
     * every use checks for null first.
     */
    private SparseArray<Bundle> requests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If restoring the superclass state throws, the failure is logged and App's reboot is
        // called; the method then carries on and still sets up the request map.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Log.d("xgw2", "abstractActivity" + e.getMessage());
            App.getInstance(this).reboot();
        }
        if (savedInstanceState == null) {
            requests = new SparseArray<Bundle>();
        } else {
            requests = savedInstanceState
                    .getSparseParcelableArray("requests");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            outState.putSparseParcelableArray("requests", requests);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResultWhileSavingOrigin(int requestCode,
                                                        Intent intent, int[] indices) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", requestCode);
        bundle.putParcelable("intent", intent);
        bundle.putIntArray("indices", indices);
        if (requests != null) {
            // A second request with the same code overwrites the earlier record.
            requests.put(requestCode, bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requests != null) {
            Bundle request = requests.get(requestCode, null);
            if (request != null) {
                int[] indices = request.getIntArray("indices");
                FragmentManager fm = getSupportFragmentManager();
                Fragment f = null;
                // The path is read from its last element to its first, one fragment level per
                // step. For example, indices {2, 0}: at i=1 it takes fragment 0 of the activity's
                // manager, then at i=0 it takes fragment 2 of that fragment's child manager. An
                // index past the end of a list skips that level, leaving f at the fragment found
                // one level up.
                for (int i = indices.length - 1; i >= 0; i--) {
                    if (fm != null) {
                        List<Fragment> flist = fm.getFragments();
                        if (flist != null)
                            if (indices[i] < flist.size()) {
                                f = flist.get(indices[i]);
                                if (f != null)
                                    fm = f.getChildFragmentManager();
                            }
                    }
                }
                if (f != null) {
                    // Returning here keeps the activity's own handling from also receiving this
                    // result.
                    f.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
