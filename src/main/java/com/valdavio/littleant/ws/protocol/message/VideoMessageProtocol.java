/*
 * Adds nothing to MessageProtocol; without an argument the command stays null.
 */
package com.valdavio.littleant.ws.protocol.message;

/**
 * <br>
 * 此消息用于携带图片，音频，视频文件<br>
 * 
 */
public class VideoMessageProtocol extends MessageProtocol {
	public VideoMessageProtocol() {
		super();
	}
	public VideoMessageProtocol(String command) {
		super(command);
	}
}
