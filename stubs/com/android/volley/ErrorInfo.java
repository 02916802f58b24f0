// Stand-in for the app's Volley fork (com.android.volley.ErrorInfo), not served by any registry:
// the "error" object of a failed server reply, filled by fastjson.
package com.android.volley;

import java.io.Serializable;

/**
 * {"errorCode": int, "errorType": int, "errorMessage": String}. Code -1 means an error that
 * carries only a message.
 */
public class ErrorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 登录密码错误 */
    public static final int DENGLU_MIMA_CUOWU = 3;
    /** 蚁币不足 */
    public static final int YIBI_BUZU = 102;
    /** 支付密码错误 */
    public static final int ZHIFU_MIMA_CUOWU = 103;

    private int errorCode;
    private int errorType;
    private String errorMessage;

    public ErrorInfo() {
    }

    public ErrorInfo(int errorCode, int errorType, String errorMessage) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** The text to show: errorMessage. */
    public String getMessage() {
        return errorMessage;
    }
}
