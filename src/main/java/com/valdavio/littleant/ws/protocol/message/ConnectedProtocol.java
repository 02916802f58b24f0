/*
 * Builds the messagerConnect message carrying the numeric user id and the password.
 */
package com.valdavio.littleant.ws.protocol.message;

public class ConnectedProtocol extends MessageProtocol {
    public ConnectedProtocol(long userId, String password) {
        super(command_messagerConnect);
        put("userId", userId);
        put("password", password);
    }
}
