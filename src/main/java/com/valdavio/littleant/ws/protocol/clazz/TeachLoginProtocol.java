/*
 * Builds teacher login messages: command_teacherLogin, the user's id, account and password, and a
 * classType derived from classcode. The constructors differ in how the class is identified. With
 * isTeacherJoin, vid is sent under vid. With three arguments, vid is sent as a string under
 * classCode. With union ids, vid is parsed into a Long under classCode and sent alongside
 * unionClassIds, and optionally unionTeacherIds.
 */
package com.valdavio.littleant.ws.protocol.clazz;

import android.util.Log;

import com.valdavio.littleant.modle.Users;

public class TeachLoginProtocol extends LoginProtocol {
    public TeachLoginProtocol() {
        super();
    }

    public TeachLoginProtocol(Users users, String vid, int classcode, boolean isTeacherJoin) {
        super();
        setCommand(command_teacherLogin);
        put("userId", users.getColUid());
        put("account", users.getColAccount());
        put("password", users.getColPasswd());
        put("vid", vid);
        put("isTeacherJoin", isTeacherJoin);
        // classcode 0 gives classType A and 1 gives A1; any other value, for example 2, leaves
        // classType out of the message entirely.
        if (classcode == 0) {
            put("classType", "A");
        } else if (classcode == 1) {
            put("classType", "A1");
        }
    }

    public TeachLoginProtocol(Users users, String vid, int classcode) {
        super();
        setCommand(command_teacherLogin);
        put("userId", users.getColUid());
        put("account", users.getColAccount());
        put("password", users.getColPasswd());
        put("classCode", vid);
        if (classcode == 0) {
            put("classType", "A");
        } else if (classcode == 1) {
            put("classType", "A1");
        }
    }

    public TeachLoginProtocol(Users users, String vid, int classcode, String unionClassIds) {
        super();
        setCommand(command_teacherLogin);
        put("userId", users.getColUid());
        put("account", users.getColAccount());
        put("password", users.getColPasswd());
        // Long.valueOf throws NumberFormatException when vid is not a valid long, null included,
        // so for example "12a" stops construction here.
        put("classCode", Long.valueOf(vid));
        put("unionClassIds", unionClassIds);
        Log.d("xgw2", "unionClassIds" + unionClassIds);
        if (classcode == 0) {
            put("classType", "A");
        } else if (classcode == 1) {
            put("classType", "A1");
        }
    }

    public TeachLoginProtocol(Users users, String vid, int classcode, String unionClassIds,
                              String unionTeacherIds) {
        super();
        setCommand(command_teacherLogin);
        put("userId", users.getColUid());
        put("account", users.getColAccount());
        put("password", users.getColPasswd());
        // Same parsing rule as the previous constructor: a non-numeric vid throws before
        // unionClassIds and unionTeacherIds are added.
        put("classCode", Long.valueOf(vid));
        put("unionClassIds", unionClassIds);
        put("unionTeacherIds", unionTeacherIds);
        if (classcode == 0) {
            put("classType", "A");
        } else if (classcode == 1) {
            put("classType", "A1");
        }
    }
}
