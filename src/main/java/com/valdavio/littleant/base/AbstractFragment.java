/*
 * Sends every startActivityForResult from this fragment through
 * FragmentUtils.startActivityForResultWhileSavingOrigin, passing the fragment, the code and the
 * intent, with a null index array.
 */
package com.valdavio.littleant.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class AbstractFragment extends Fragment {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        FragmentUtils.startActivityForResultWhileSavingOrigin(this, requestCode,
                intent, null);
    }
}
