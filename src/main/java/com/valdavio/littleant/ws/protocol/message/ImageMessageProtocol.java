/*
 * Adds nothing to MessageProtocol; without an argument the command stays null.
 */
package com.valdavio.littleant.ws.protocol.message;

/**
 *
 * 此消息用于携带图片的文件<br>
 */
public class ImageMessageProtocol extends MessageProtocol {
	public ImageMessageProtocol() {
		super();
	}
	public ImageMessageProtocol(String command) {
		super(command);
	}

}
