/*
 * Base class for pager pages whose content is a ListView. A subclass can supply the list through
 * onCreateListView; otherwise the match_list_view layout is inflated and its R.id.list is used.
 * Either way mList is set, and it gets a transparent selector so rows show no highlight when
 * pressed.
 */
package com.valdavio.littleant;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valdavio.littleant.base.BaseFragment;

public abstract class PagerItemFragment extends BaseFragment {
	protected ListView mList;

	@Override
	protected boolean hasActionBar() {
		return false;
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup rootView = null;
		
		ListView list = onCreateListView(inflater);
		if (list != null) {
			list.setSelector(new ColorDrawable(0));
			rootView = list;
			mList = list;
		} else {
			rootView = (ViewGroup) inflater.inflate(R.layout.match_list_view, container, false);
			mList = (ListView) rootView.findViewById(R.id.list);
			
			mList.setSelector(new ColorDrawable(0));
		}
		
		return rootView;
	}
	
	protected ListView onCreateListView(LayoutInflater inflater) {
		return null;
	}
	
}
