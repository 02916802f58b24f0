/*
 * Adds no fields to Users; @Table lets xUtils store it in its own table.
 */
package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 此用户类用来保存IM消息对方的用户信息
 */
@Table
public class MessageUser extends Users {

	private static final long serialVersionUID = 1L;
}
