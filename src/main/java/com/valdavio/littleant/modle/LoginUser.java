/*
 * Adds nothing to Users. Its @Table annotation gives the logged-in user its own xUtils table.
 */
package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Table;

@Table
public class LoginUser extends Users {

	private static final long serialVersionUID = 1L;

}
