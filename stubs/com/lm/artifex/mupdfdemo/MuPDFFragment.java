// Stand-in for the MuPDF viewer fragment (com.lm.artifex.mupdfdemo), a plug-in around Artifex's
// native MuPDF renderer that can't be had here: a plain stand-in with only the members the app uses.
// It renders nothing: its view only says that the PDF reader is not available.
package com.lm.artifex.mupdfdemo;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MuPDFFragment extends Fragment {
    private Context pluginContext;

    public void setPluginContext(Context context) {
        pluginContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = pluginContext != null ? pluginContext : getActivity();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.WHITE);
        TextView message = new TextView(context);
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        message.setText("PDF阅读器不可用");
        root.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }
}
