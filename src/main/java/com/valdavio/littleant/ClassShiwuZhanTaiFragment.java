/*
 * Streams this device's camera as a live broadcaster into an RTC channel named by the vid, and
 * asks the class connection to show a page built from that same vid. onActivityPrepared locks
 * portrait, creates and configures the engine, attaches a local preview to the container, joins
 * the channel and sends a start command with control 1. onDestroy reverses this: it leaves and
 * destroys the engine, then sends control 5. The mRtcEngine field is shared by setup, the two
 * button handlers and teardown, so the buttons depend on setup having run first. The event handler
 * logs a few remote events and otherwise defers to the base handler.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.utils.ExUploadImageUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class ClassShiwuZhanTaiFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_container;
    private String mVid;
    /**
     * True while the local video stream is muted; starts false, so video is sent until the first
     * pause click.
     */
    private boolean toogle;
    private ImageView im_start_pause;
    private ImageView im_swich;
    private RtcEngine mRtcEngine;
    private String html;
    /**
     * Base address; the constructor appends the vid to it to form the page sent with the start
     * command.
     */
    private final static String ZHANTAI_LINK = "https://www.service.example/education/zhantai.jsp?vid=";

    /**
     * The vid is used twice: as the RTC channel name in joinChannel and as the query value in
     * html.
     */
    public ClassShiwuZhanTaiFragment(String mVid) {
        this.mVid = mVid;
        html = ZHANTAI_LINK + mVid;
    }
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container)
    {
        View v  = inflater.inflate(R.layout.class_shiwu_zhantai_layout, container, false);
        ll_container = (LinearLayout) v.findViewById(R.id.ll_container);
        im_start_pause = (ImageView) v.findViewById(R.id.btn_start_pause);
        im_swich = (ImageView) v.findViewById(R.id.im_swich);
        im_start_pause.setOnClickListener(this);
        im_swich.setOnClickListener(this);
        return v;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // portrait
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Order matters: setupLocalVideo and joinChannel both dereference mRtcEngine, which
        // initConfig creates.
        initConfig();
        setupLocalVideo();
        joinChannel();
        sendStartCommond();
    }

    @Override
    public void onClick(View v) {
        if (v == im_start_pause) {
            toggleVideo();
        } else if (v == im_swich) {
            // Flips between the front and back camera on the running engine.
            mRtcEngine.switchCamera();
        }
    }

    private void initConfig() {
        try {
            // A creation failure is rethrown unchecked with the full stack trace in its message,
            // so setup stops here rather than continuing with a null engine.
            mRtcEngine = RtcEngine.create(getActivity(), getString(R.string.agora_app_id), mRtcEventHandler);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }

        // live broadcasting profile, broadcaster role
        mRtcEngine.setChannelProfile(1);
        mRtcEngine.setClientRole(1);
        // Dual stream mode lets the engine publish an extra low-bitrate copy alongside the main
        // stream.
        mRtcEngine.enableDualStreamMode(true);
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoProfile(40, false);
        mRtcEngine.enableWebSdkInteroperability(true);
        mRtcEngine.setEnableSpeakerphone(true);
        // The logged-in user's uid is narrowed from its getter's type to int by the cast, the same
        // way it is in setupLocalVideo and joinChannel.
        mRtcEngine.setRemoteVideoStreamType((int) App.getInstance(getActivity()).getLoginUsers().getColUid(), 0);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void setupLocalVideo() {
        // The renderer surface is put on top in Z order so the preview draws above the fragment's
        // other views.
        SurfaceView surface = RtcEngine.CreateRendererView(getActivity());
        surface.setZOrderOnTop(true);
        surface.setZOrderMediaOverlay(true);
        ll_container.addView(surface);
        mRtcEngine.setupLocalVideo(new VideoCanvas(surface, 3,(int)App.getInstance(getActivity()).getLoginUsers().getColUid()));
        mRtcEngine.startPreview();
    }

    private void joinChannel() {
        // Joins with a null token, using the vid as channel name, "OpenLive" as the extra info
        // string and the logged-in user's uid.
        mRtcEngine.joinChannel(null, mVid, "OpenLive", (int)App.getInstance(getActivity()).getLoginUsers().getColUid());
    }


    /**
     * Callbacks arrive off the UI thread, so each logging callback posts its work through
     * runOnUiThread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("kk", "onFirstRemoteVideoDecoded:" + uid);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, final int reason) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Offline events whose reason code is 2 are not logged.
                    if(reason!=2){
                        Log.d("kk", "onUserOffline:" + uid);
                    }
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("kk","onUserMuteVideo`:" + uid);
                }
            });
        }
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
        }
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
        }
    };

    /**
     * Control 1 together with the html page address forms the start command; doFinish sends the
     * matching control 5.
     */
    private void sendStartCommond() {
        JsonProtocol jsonProtocol = new JsonProtocol("class_zhantai");
        jsonProtocol.put("control",1);
        jsonProtocol.put("html",html);
        Log.d("kk","html:" + html);
        ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
    }

    private void toggleVideo() {
        // Trace from toogle false: the start icon is shown, the stream is muted and toogle becomes
        // true; the next click shows the pause icon, unmutes and sets it back to false.
        ExUploadImageUtils.getInstance(getActivity()).display(toogle ? R.drawable.icon_class_zhantai_pause : R.drawable.icon_class_zhantai_start ,im_start_pause);
        mRtcEngine.muteLocalVideoStream(!toogle);
        toogle = !toogle;
    }


    @Override
    public void onDestroy() {
        // The engine is released before the finish command is sent.
        super.onDestroy();
        // unspecified orientation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        leaveChannel();
        doFinish();
    }
    /**
     * The finish command carries only control 5, with no html.
     */
    private void doFinish() {
        JsonProtocol jsonProtocol = new JsonProtocol("class_zhantai");
        jsonProtocol.put("control",5);
        ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
    }

    private void leaveChannel() {
        mRtcEngine.leaveChannel();
        // The engine is destroyed and the field cleared.
        RtcEngine.destroy();
        mRtcEngine =null;
    }
}
