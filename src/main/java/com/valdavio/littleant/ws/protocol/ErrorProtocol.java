package com.valdavio.littleant.ws.protocol;

/**
 * 服务器返回的错误（statusCode -1 时的 errorResult）。
 */
public class ErrorProtocol extends BaseProtocol {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
