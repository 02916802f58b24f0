// Stand-in for the PLDroid player fragments (com.pili.pldroid.playerdemo), a plug-in around Qiniu's
// native PLDroid video player that can't be had here: a plain stand-in with only the members the app
// uses. It opens no stream: its view only says that the player is not available, and none of its
// listeners is called since no playback control ever shows.
package com.pili.pldroid.playerdemo;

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

public class PLPlayerFragment extends Fragment {

    public interface OnClickBackListener {
        void onClickBack();
    }

    public interface OnVideoHorizontalListener {
        void onHorizontal();

        void onDestory();
    }

    private Context pluginContext;

    public void setPluginContext(Context context) {
        pluginContext = context;
    }

    public void setOnClickBackListener(OnClickBackListener listener) {
    }

    public void setOnVideoHorizontalListener(OnVideoHorizontalListener listener) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = pluginContext != null ? pluginContext : getActivity();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        TextView message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        message.setText("视频播放器不可用");
        root.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }
}
