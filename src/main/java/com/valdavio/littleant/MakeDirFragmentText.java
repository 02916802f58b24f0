/*
 * Shows a text field and a create button from make_dir_layout under an action bar. The button's
 * click handler reads the text with surrounding whitespace trimmed and tests whether it is empty.
 * All view setup is done in onCreateContentView.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.select.date.Utils.TextUtil;

public class MakeDirFragmentText extends BaseFragment {
    private EditText et_create;
    private Button btn_create;
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent, so the returned view is the layout root itself.
        View inflate = View.inflate(getActivity(), R.layout.make_dir_layout, null);
        et_create = (EditText) inflate.findViewById(R.id.et_make);
        btn_create = (Button) inflate.findViewById(R.id.btn_create);
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces counts as empty.
                String trim = et_create.getText().toString().trim();
                if (TextUtil.isEmpty(trim)){
                }

            }
        });
        return inflate;
    }

    /**
     * Nothing is left to do here, because the views and the listener are wired in
     * onCreateContentView.
     */
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {

    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }
}
