// Stand-in for the Agora RTC SDK 2.x (io.agora.rtc), a native real-time video engine with Agora's cloud
// that can't be had here: a plain stand-in with only the members the app uses.
package io.agora.rtc.mediaio;

public interface IVideoSink {
}
