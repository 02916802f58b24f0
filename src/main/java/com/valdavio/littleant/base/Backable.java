/*
 * One-method contract for handling a back action and reporting a boolean result.
 */
package com.valdavio.littleant.base;

public interface Backable {
    public boolean back() ;
}
