/*
 * Adds nothing to MessageProtocol; without an argument the command stays null.
 */
package com.valdavio.littleant.ws.protocol.message;

/**
 * <br>
 * 此消息用于携带文件的文件
 * 
 */
public class FileMessageProtocol extends MessageProtocol {
	public FileMessageProtocol() {
		super();
	}
	public FileMessageProtocol(String command) {
		super(command);
	}

}
