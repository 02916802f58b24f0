// Stand-in for the Agora RTC SDK 2.x (io.agora.rtc), a native real-time video engine driving the
// camera, microphone and Agora's cloud that can't be had here (only 3.x/4.x are served, and they don't
// fit the 2.x calls of the app): a plain stand-in with only the members the app uses.
// The engine RtcEngine.create gives: with no native engine it holds no channel and calls no handler
// method; every call answers the SDK's "not initialised" error (-7), false, 0 or null.
package io.agora.rtc.internal;

import android.content.Context;

import io.agora.live.LiveInjectStreamConfig;
import io.agora.live.LiveTranscoding;
import io.agora.rtc.IAudioEffectManager;
import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.PublisherConfiguration;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoCompositingLayout;

public class RtcEngineImpl extends RtcEngine {
    private static final int ERR_NOT_INITIALIZED = -7;

    public RtcEngineImpl(Context context, String appId, IRtcEngineEventHandler handler) {
        super();
    }

    @Override
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int leaveChannel() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public boolean enableHighPerfWifiMode(boolean enabled) {
        return false;
    }

    @Override
    public int enableLastmileTest() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int disableLastmileTest() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int enableVideo() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int disableVideo() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int startPreview() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int stopPreview() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int enableAudio() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int disableAudio() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int pauseAudio() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int resumeAudio() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setParameters(String parameters) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public String getParameter(String processType, String parameter) {
        return null;
    }

    @Override
    public String getCallId() {
        return null;
    }

    @Override
    public int rate(String callid, int rating, String description) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int complain(String callid, String description) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public void monitorConnectionEvent(boolean enabled) {
    }

    @Override
    public int setLogFile(String filePath) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setLogFilter(int filter) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setupLocalVideo(VideoCanvas local) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setupRemoteVideo(VideoCanvas remote) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setLocalRenderMode(int mode) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setRemoteRenderMode(int uid, int mode) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setLocalVideoMirrorMode(int mode) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public void switchView(int firstUid, int secondUid) {
    }

    @Override
    public int switchCamera() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public boolean isCameraZoomSupported() {
        return false;
    }

    @Override
    public boolean isCameraTorchSupported() {
        return false;
    }

    @Override
    public boolean isCameraFocusSupported() {
        return false;
    }

    @Override
    public boolean isCameraAutoFocusFaceModeSupported() {
        return false;
    }

    @Override
    public int setCameraZoomFactor(float factor) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public float getCameraMaxZoomFactor() {
        return 0f;
    }

    @Override
    public int setCameraFocusPositionInPreview(float x, float y) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setCameraTorchOn(boolean isOn) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setVideoProfile(int width, int height, int frameRate, int bitrate) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean mute) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public void monitorHeadsetEvent(boolean visible) {
    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean visible) {
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return false;
    }

    @Override
    public int setSpeakerphoneVolume(int volume) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int enableAudioVolumeIndication(int internal, int sensitivity) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int enableAudioQualityIndication(boolean enabled) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int startAudioRecording(String filePath, int quality) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int stopAudioRecording() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int startEchoTest() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int stopEchoTest() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean mute) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int muteRemoteAudioStream(int uid, boolean mute) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int muteRemoteVideoStream(int uid, boolean mute) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setEncryptionMode(String encryptionMode) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int renewToken(String token) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setChannelProfile(int profile) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setClientRole(int role) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    @Override
    public void setPreferHeadset(boolean enabled) {
    }

    @Override
    public int setRemoteVideoStreamType(int uid, int streamType) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setRemoteDefaultVideoStreamType(int streamType) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int startRecordingService(String recordingKey) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int stopRecordingService(String recordingKey) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int refreshRecordingServiceStatus() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int stopAudioMixing() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int createDataStream(boolean reliable, boolean ordered) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int sendStreamMessage(int streamId, byte[] message) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int startPlayingStream(String url) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int stopPlayingStream() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setHighQualityAudioParameters(boolean fullband, boolean stereo, boolean fullBitrate) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int pauseAudioMixing() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int resumeAudioMixing() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int getAudioMixingDuration() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int getAudioMixingCurrentPosition() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setAudioMixingPosition(int pos) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int enableInEarMonitoring(boolean enabled) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int enableWebSdkInteroperability(boolean enabled) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setVideoQualityParameters(boolean preferFrameRateOverImageQuality) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int configPublisher(PublisherConfiguration config) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setVideoCompositingLayout(VideoCompositingLayout layout) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int clearVideoCompositingLayout() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int useExternalAudioDevice() {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setExternalAudioSource(boolean enabled, int sampledRate, int channels) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int pushExternalAudioFrame(byte[] data, long timestamp) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public IAudioEffectManager getAudioEffectManager() {
        return null;
    }

    @Override
    public int setLocalVoicePitch(double pitch) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setLocalVoiceReverb(int reverbKey, int value) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setInEarMonitoringVolume(int volume) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public boolean isTextureEncodeSupported() {
        return false;
    }

    @Override
    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
    }

    @Override
    public boolean pushExternalVideoFrame(AgoraVideoFrame frame) {
        return false;
    }

    @Override
    public int setVideoSource(IVideoSource source) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setLocalVideoRenderer(IVideoSink render) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setRemoteVideoRenderer(int uid, IVideoSink render) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int removePublishStreamUrl(String url) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int setLiveTranscoding(LiveTranscoding transcoding) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int sendPublishingRequest(int uid) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int answerPublishingRequest(int uid, boolean accept) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int sendUnpublishingRequest(int uid) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int addInjectStreamUrl(String url, LiveInjectStreamConfig config) {
        return ERR_NOT_INITIALIZED;
    }

    @Override
    public int removeInjectStreamUrl(String url) {
        return ERR_NOT_INITIALIZED;
    }
}
