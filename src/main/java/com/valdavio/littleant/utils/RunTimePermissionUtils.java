/*
 * Holds no members; the private constructor throws, so it can't be instantiated.
 */
package com.valdavio.littleant.utils;

public class RunTimePermissionUtils {
    private RunTimePermissionUtils() {
        throw new UnsupportedOperationException("!!!");
    }
}
