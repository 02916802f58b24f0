/*
 * Row holder that shows one string per list item: it inflates a single-TextView layout once and
 * sets the text from the bound data on each refresh.
 */
package com.valdavio.littleant.fragment.holder;

import android.view.View;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.utils.UiUtils;

public class DialogUtilHolder extends BaseHolder<String>{
	private TextView textView;
    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.layout_dialogutilholder);
        textView = (TextView) view.findViewById(R.id.tv_dialog_item);
        return view;
    }

    @Override
    public void refreshView() {
    	textView.setText(getData());
    
    }

}
