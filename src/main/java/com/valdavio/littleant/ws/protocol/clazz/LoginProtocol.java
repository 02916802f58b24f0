/*
 * Shared base for the login messages; it adds nothing, so the command stays null until a subclass
 * sets one.
 */
package com.valdavio.littleant.ws.protocol.clazz;

import com.valdavio.littleant.ws.protocol.JsonProtocol;

public class LoginProtocol extends JsonProtocol {
    public LoginProtocol() {
        super();
    }
}
