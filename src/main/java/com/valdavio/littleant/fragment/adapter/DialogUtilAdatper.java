/*
 * Lists plain strings: it passes the list to the base adapter and draws each row with a new
 * DialogUtilHolder.
 */
package com.valdavio.littleant.fragment.adapter;

import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.fragment.base.MBaseAdapter;
import com.valdavio.littleant.fragment.holder.DialogUtilHolder;

import java.util.List;

public class DialogUtilAdatper extends MBaseAdapter<String> {

	public DialogUtilAdatper(List<String> mDatas) {
		super(mDatas);
	}

	@Override
	public BaseHolder getHolder() {
		return new DialogUtilHolder();
	}

}
