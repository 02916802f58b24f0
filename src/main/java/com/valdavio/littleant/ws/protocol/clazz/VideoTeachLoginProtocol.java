/*
 * Builds the login message for a teacher opening a live class: credentials, liveTitle from
 * content, liveAntCoin from awardCoin and classType from classCode. The seven-argument constructor
 * switches the command to command_teacherElearningLiveClass and adds targetType and targetId.
 */
package com.valdavio.littleant.ws.protocol.clazz;

import com.valdavio.littleant.modle.Users;

public class VideoTeachLoginProtocol extends LoginProtocol {
    public VideoTeachLoginProtocol() {
        super();
    }

    public VideoTeachLoginProtocol(Users users, int awardCoin, String content, String passWord, String classCode) {
        super();
        setCommand(command_teacherLIVE);
        put("userId", users.getColUid());
        put("account", users.getColAccount());
        put("password", users.getColPasswd());
        put("liveTitle", content);
        put("liveAntCoin", awardCoin);
        // Only an empty string omits livePassword; a null passWord fails the equals check, so null
        // is still passed to put.
        if (!("".equals(passWord))) {
            put("livePassword", passWord);
        }
        put("classType", classCode);
    }

    public VideoTeachLoginProtocol(Users users, int awardCoin, String content, String passWord, String classCode,
                                   String elearningType, String id) {
        super();
        setCommand(command_teacherElearningLiveClass);
        put("userId", users.getColUid());
        put("account", users.getColAccount());
        put("password", users.getColPasswd());
        put("liveTitle", content);
        put("liveAntCoin", awardCoin);
        put("targetType", elearningType);
        put("targetId", id);
        // Same rule as above: only an empty password leaves livePassword out.
        if (!("".equals(passWord))) {
            put("livePassword", passWord);
        }
        put("classType", classCode);
    }

}
