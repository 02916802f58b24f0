package com.valdavio.littleant.exception;

/**
 * Int codes read under ERROR_CODE_KEY; each value must stay distinct.
 */
public class ErrorCode {

    /**
     * request error code key
     */
    public static final String ERROR_CODE_KEY = "error_code";

    /**
     * current user is removed.
     */
    public static final int USER_IS_REMOVED = 10;

    /**
     *current account is not exists.
     */
    public static final int USER_IS_NOT_EXIST = 11;
}
