/*
 * Template for item holders: onCreateView inflates the subclass's layout and passes it to
 * initView, returning null when getLayout gives 0; initData binds the item at a position.
 */
package com.valdavio.littleant.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;

public abstract class EXViewHolder<E> {

    public final View onCreateView(Context context) {
        View view = null;
        int layout = getLayout();
        if (layout != 0) {
            view = View.inflate(context, layout, null);
            initView(view);
        }
        return view;
    }

    public void initView(View view) {

    }

    public void initData(int position, E e) {

    }

    @LayoutRes
    public abstract int getLayout();

}
