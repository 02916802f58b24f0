/*
 * Callback receiving the verification number string when entry is complete.
 */
package com.valdavio.littleant;

public interface SecurityEditCompileListener {
    void onNumCompleted(String verifyNum);
}
