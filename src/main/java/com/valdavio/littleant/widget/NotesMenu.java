/*
 * A vertical menu built at runtime. Each addMenu call inflates a notes_menu row, fills in its icon
 * and title, appends it as the last child and returns it. Every row's click goes to one shared
 * listener, which receives the row view, so callers tell items apart by the view addMenu returned.
 * The listener is read at click time, so it may be set before or after rows are added.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;

/**
 * 笔记菜单
 */
public class NotesMenu extends LinearLayout {
    private OnNotesMenuItemClickListener listener;

    public NotesMenu(Context context) {
        super(context);
    }

    public NotesMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View addMenu(String title, int icon) {
        // attachToRoot is false, so the row gets this layout's LayoutParams but is added
        // explicitly by addView below.
        final ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.notes_menu, this, false);
        ImageView notes_menu_icon = (ImageView) rootView.findViewById(R.id.notes_menu_icon);
        TextView notes_menu_title = (TextView) rootView.findViewById(R.id.notes_menu_title);
        notes_menu_icon.setImageResource(icon);
        notes_menu_title.setText(title);
        addView(rootView);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNotesMenuClick(rootView);
                }
            }
        });
        return rootView;
    }

    public void hideMenu(int num) {
        // num is a child index. Removing a row shifts every later row down by one index, and an
        // index out of range throws.
        removeViewAt(num);
    }

    public interface OnNotesMenuItemClickListener {
        void onNotesMenuClick(View view);
    }

    public void setOnMenuItemClick(OnNotesMenuItemClickListener listener) {
        this.listener = listener;
    }
}
