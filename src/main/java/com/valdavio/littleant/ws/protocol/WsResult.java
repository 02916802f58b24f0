/*
 * Holds one server reply: a status code plus separate slots for an info message, an error and a
 * warning, each set and read through plain accessors.
 */
package com.valdavio.littleant.ws.protocol;

/**
 * 服务器返回的数据结构
 *
 */

public class WsResult {

    /**
     * A new WsResult reads as a warning, because statusCode starts at 0, which equals
     * STATUS_CODE_WARN, until setStatusCode is called.
     */
    public final static int STATUS_CODE_INFO = 1;
    public final static int STATUS_CODE_ERRO = -1;
    public final static int STATUS_CODE_WARN = 0;


    /**
     * Expected to be 1, -1 or 0; nothing here ties it to which result slot is filled.
     */
    private int statusCode;
    private JsonProtocol infoResult;      //返回的信息
    private ErrorProtocol errorResult;    //返回的错误信息
    private WarnProtocol  warnResult;



    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public JsonProtocol getInfoResult() {
        return infoResult;
    }

    public void setInfoResult(JsonProtocol info) {
        this.infoResult = info;
    }

    public ErrorProtocol getErrorResult() {
        return errorResult;
    }

    public void setErrorResult(ErrorProtocol error) {
        this.errorResult = error;
    }

    public WarnProtocol getWarnResult() {
        return warnResult;
    }

    public void setWarnResult(WarnProtocol warnResult) {
        this.warnResult = warnResult;
    }
}
