// Stand-in for the Agora RTC SDK 2.x (io.agora.rtc), a native real-time video engine driving the
// camera, microphone and Agora's cloud that can't be had here (only 3.x/4.x are served, and they don't
// fit the 2.x calls of the app): a plain stand-in with only the members the app uses.
// The abstract engine declares exactly the methods the app's own engine subclass overrides.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.live.LiveInjectStreamConfig;
import io.agora.live.LiveTranscoding;
import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoCompositingLayout;

public abstract class RtcEngine {
    private static RtcEngine instance;

    public RtcEngine() {
    }

    /** Gives the stand-in engine, which joins nothing and reports no events (no native engine here). */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (instance == null) {
            instance = new RtcEngineImpl(context, appId, handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /** A plain surface: no video is ever rendered into it here. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    public abstract int leaveChannel();

    public abstract boolean enableHighPerfWifiMode(boolean enabled);

    public abstract int enableLastmileTest();

    public abstract int disableLastmileTest();

    public abstract int enableVideo();

    public abstract int disableVideo();

    public abstract int enableLocalVideo(boolean enabled);

    public abstract int startPreview();

    public abstract int stopPreview();

    public abstract int enableAudio();

    public abstract int disableAudio();

    public abstract int pauseAudio();

    public abstract int resumeAudio();

    public abstract int setParameters(String parameters);

    public abstract String getParameter(String processType, String parameter);

    public abstract String getCallId();

    public abstract int rate(String callid, int rating, String description);

    public abstract int complain(String callid, String description);

    public abstract void monitorConnectionEvent(boolean enabled);

    public abstract int setLogFile(String filePath);

    public abstract int setLogFilter(int filter);

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int setLocalRenderMode(int mode);

    public abstract int setRemoteRenderMode(int uid, int mode);

    public abstract int setLocalVideoMirrorMode(int mode);

    public abstract void switchView(int firstUid, int secondUid);

    public abstract int switchCamera();

    public abstract boolean isCameraZoomSupported();

    public abstract boolean isCameraTorchSupported();

    public abstract boolean isCameraFocusSupported();

    public abstract boolean isCameraAutoFocusFaceModeSupported();

    public abstract int setCameraZoomFactor(float factor);

    public abstract float getCameraMaxZoomFactor();

    public abstract int setCameraFocusPositionInPreview(float x, float y);

    public abstract int setCameraTorchOn(boolean isOn);

    public abstract int setCameraAutoFocusFaceModeEnabled(boolean enabled);

    public abstract int setVideoProfile(int profile, boolean swapWidthAndHeight);

    public abstract int setVideoProfile(int width, int height, int frameRate, int bitrate);

    public abstract int setAudioProfile(int profile, int scenario);

    public abstract int muteLocalVideoStream(boolean mute);

    public abstract int muteAllRemoteVideoStreams(boolean mute);

    public abstract int setDefaultMuteAllRemoteVideoStreams(boolean mute);

    public abstract void monitorHeadsetEvent(boolean visible);

    public abstract void monitorBluetoothHeadsetEvent(boolean visible);

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker);

    public abstract boolean isSpeakerphoneEnabled();

    public abstract int setSpeakerphoneVolume(int volume);

    public abstract int enableAudioVolumeIndication(int internal, int sensitivity);

    public abstract int enableAudioQualityIndication(boolean enabled);

    public abstract int startAudioRecording(String filePath, int quality);

    public abstract int stopAudioRecording();

    public abstract int startEchoTest();

    public abstract int stopEchoTest();

    public abstract int muteLocalAudioStream(boolean mute);

    public abstract int muteAllRemoteAudioStreams(boolean mute);

    public abstract int setDefaultMuteAllRemoteAudioStreams(boolean mute);

    public abstract int muteRemoteAudioStream(int uid, boolean mute);

    public abstract int muteRemoteVideoStream(int uid, boolean mute);

    public abstract int setEncryptionMode(String encryptionMode);

    public abstract int setEncryptionSecret(String secret);

    public abstract int renewToken(String token);

    public abstract int setChannelProfile(int profile);

    public abstract int setClientRole(int role);

    public abstract long getNativeHandle();

    public abstract void setPreferHeadset(boolean enabled);

    public abstract int setRemoteVideoStreamType(int uid, int streamType);

    public abstract int setRemoteDefaultVideoStreamType(int streamType);

    public abstract int startRecordingService(String recordingKey);

    public abstract int stopRecordingService(String recordingKey);

    public abstract int refreshRecordingServiceStatus();

    public abstract int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);

    public abstract int stopAudioMixing();

    public abstract int createDataStream(boolean reliable, boolean ordered);

    public abstract int sendStreamMessage(int streamId, byte[] message);

    public abstract int startPlayingStream(String url);

    public abstract int stopPlayingStream();

    public abstract int enableDualStreamMode(boolean enabled);

    public abstract int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall);

    public abstract int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall);

    public abstract int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall);

    public abstract int adjustRecordingSignalVolume(int volume);

    public abstract int adjustPlaybackSignalVolume(int volume);

    public abstract int setHighQualityAudioParameters(boolean fullband, boolean stereo, boolean fullBitrate);

    public abstract int pauseAudioMixing();

    public abstract int resumeAudioMixing();

    public abstract int adjustAudioMixingVolume(int volume);

    public abstract int getAudioMixingDuration();

    public abstract int getAudioMixingCurrentPosition();

    public abstract int setAudioMixingPosition(int pos);

    public abstract int enableInEarMonitoring(boolean enabled);

    public abstract int enableWebSdkInteroperability(boolean enabled);

    public abstract int setVideoQualityParameters(boolean preferFrameRateOverImageQuality);

    public abstract int configPublisher(PublisherConfiguration config);

    public abstract int setVideoCompositingLayout(VideoCompositingLayout layout);

    public abstract int clearVideoCompositingLayout();

    public abstract int useExternalAudioDevice();

    public abstract int registerAudioFrameObserver(IAudioFrameObserver observer);

    public abstract int setExternalAudioSource(boolean enabled, int sampledRate, int channels);

    public abstract int pushExternalAudioFrame(byte[] data, long timestamp);

    public abstract IAudioEffectManager getAudioEffectManager();

    public abstract int setLocalVoicePitch(double pitch);

    public abstract int setLocalVoiceEqualization(int bandFrequency, int bandGain);

    public abstract int setLocalVoiceReverb(int reverbKey, int value);

    public abstract int setInEarMonitoringVolume(int volume);

    public abstract boolean isTextureEncodeSupported();

    public abstract void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode);

    public abstract boolean pushExternalVideoFrame(AgoraVideoFrame frame);

    public abstract int setVideoSource(IVideoSource source);

    public abstract int setLocalVideoRenderer(IVideoSink render);

    public abstract int setRemoteVideoRenderer(int uid, IVideoSink render);

    public abstract int addPublishStreamUrl(String url, boolean transcodingEnabled);

    public abstract int removePublishStreamUrl(String url);

    public abstract int setLiveTranscoding(LiveTranscoding transcoding);

    public abstract int sendPublishingRequest(int uid);

    public abstract int answerPublishingRequest(int uid, boolean accept);

    public abstract int sendUnpublishingRequest(int uid);

    public abstract int addInjectStreamUrl(String url, LiveInjectStreamConfig config);

    public abstract int removeInjectStreamUrl(String url);
}
