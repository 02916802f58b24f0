/*
 * Builds the gift message: command_giftSend, the user's id under userId, the gift id under gid and
 * the count under counts.
 */
package com.valdavio.littleant.ws.protocol.clazz;

import com.valdavio.littleant.modle.Gift;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

public class GiftSendProtocol extends JsonProtocol {

    public GiftSendProtocol(Users user, Gift gift, int giftCount) {
        super();
        setCommand(command_giftSend);
        put("userId", user.getColUid());
        put("gid", gift.getId());
        put("counts", giftCount);
    }
}
