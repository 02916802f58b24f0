package com.valdavio.littleant.ws.protocol;

/**
 * 服务器返回的警告（statusCode 0 时的 warnResult）。
 */
public class WarnProtocol extends BaseProtocol {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
