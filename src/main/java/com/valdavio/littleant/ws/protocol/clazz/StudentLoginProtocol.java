/*
 * Builds the student login message: command_studentLogin with the user's id, account and password,
 * the numeric vid, and from fixed to littleant. The no-argument constructor leaves the command
 * null.
 */
package com.valdavio.littleant.ws.protocol.clazz;

import com.valdavio.littleant.modle.Users;

public class StudentLoginProtocol extends LoginProtocol{
    public StudentLoginProtocol() {
        super();
    }

    public StudentLoginProtocol(Users users, long vCode) {
        super();
        setCommand(command_studentLogin);
        put("userId", users.getColUid());
        put("account", users.getColAccount());
        put("password", users.getColPasswd());
        put("vid", vCode);
        put("from","littleant");
    }

}
