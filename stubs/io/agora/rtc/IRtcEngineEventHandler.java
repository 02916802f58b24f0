// Stand-in for the Agora RTC SDK 2.x (io.agora.rtc), a native real-time video engine with Agora's cloud
// that can't be had here: a plain stand-in with only the members the app uses.
package io.agora.rtc;

/** Event callbacks; the stand-in engine has no channel, so it calls none of them. */
public abstract class IRtcEngineEventHandler {
    public static class AudioVolumeInfo {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
