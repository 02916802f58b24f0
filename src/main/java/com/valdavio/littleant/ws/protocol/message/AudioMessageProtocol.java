/*
 * Adds nothing to MessageProtocol; both constructors pass straight through, and without an
 * argument the command stays null.
 */
package com.valdavio.littleant.ws.protocol.message;

/**
 * <br>
 * 此消息用于携带音频的文件<br>
 */
public class AudioMessageProtocol extends MessageProtocol {
    public AudioMessageProtocol() {
        super();
    }
    public AudioMessageProtocol(String command) {
        super(command);
    }

}
