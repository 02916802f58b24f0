// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: the emoticon pages shared by the chat bar and the pop-up keyboard.
package com.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;
import com.keyboard.utils.EmoticonShareUtils;

import java.util.ArrayList;

/**
 * A grid of the selected set's emoticons above a row of set tabs. A set of faces is a grid of
 * emoji with a delete key at the end; a set of gifs is a grid of their images. The chosen
 * tab is remembered per user through EmoticonShareUtils.
 */
class EmoticonsPanel extends LinearLayout {

    interface Listener {
        void onEmoticonClick(EmoticonBean bean);

        void onDeleteClick();

        void onAddClick();
    }

    private static final String DELETE = "\u232B";

    private final String uid;
    private final GridView grid;
    private final LinearLayout tabs;
    private final View tabBar;
    private ArrayList<EmoticonSetBean> sets = new ArrayList<EmoticonSetBean>();
    private boolean showAdd;
    private int current;
    private Listener listener;

    EmoticonsPanel(Context context, String uid, boolean showTabBar) {
        super(context);
        this.uid = uid;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#f5f5f5"));
        grid = new GridView(context);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setVerticalSpacing(dp(4));
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setBackgroundColor(Color.WHITE);
        tabs = new LinearLayout(context);
        tabs.setOrientation(HORIZONTAL);
        scroll.addView(tabs);
        tabBar = scroll;
        tabBar.setVisibility(showTabBar ? VISIBLE : GONE);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }
                Object item = parent.getItemAtPosition(position);
                if (item instanceof EmoticonBean) {
                    listener.onEmoticonClick((EmoticonBean) item);
                } else {
                    listener.onDeleteClick();
                }
            }
        });
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows these sets; showAdd puts a "+" tab after them. */
    void setSets(ArrayList<EmoticonSetBean> sets, boolean showAdd) {
        this.sets = sets == null ? new ArrayList<EmoticonSetBean>() : sets;
        this.showAdd = showAdd;
        int page = uid == null ? 0 : EmoticonShareUtils.getInstance(getContext()).getEmoticonPage(uid);
        current = page >= 0 && page < this.sets.size() ? page : 0;
        buildTabs();
        showSet(current);
    }

    private void buildTabs() {
        tabs.removeAllViews();
        for (int i = 0; i < sets.size(); i++) {
            final int index = i;
            EmoticonSetBean set = sets.get(i);
            View tab;
            ArrayList<EmoticonBean> list = set.getEmoticonList();
            boolean gifs = list != null && !list.isEmpty() && list.get(0).isGif();
            if (gifs) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String icon = set.getIconUri() != null && set.getIconUri().length() > 0
                        ? set.getIconUri() : list.get(0).getIconUri();
                Glide.with(getContext()).load(icon).into(image);
                tab = image;
            } else {
                tab = text(list == null || list.isEmpty() ? set.getName() : list.get(0).getContent(), 20);
            }
            tab.setPadding(dp(8), dp(4), dp(8), dp(4));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSet(index);
                    if (uid != null) {
                        EmoticonShareUtils.getInstance(getContext()).putEmoticonPage(uid, index);
                    }
                }
            });
            tabs.addView(tab, new LayoutParams(dp(56), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (showAdd) {
            TextView add = text("+", 22);
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
            tabs.addView(add, new LayoutParams(dp(56), ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void showSet(int index) {
        current = index;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setBackgroundColor(i == index ? Color.parseColor("#e0e0e0") : Color.TRANSPARENT);
        }
        if (index >= sets.size()) {
            grid.setAdapter(null);
            return;
        }
        final EmoticonSetBean set = sets.get(index);
        final ArrayList<EmoticonBean> items = set.getEmoticonList() == null
                ? new ArrayList<EmoticonBean>() : set.getEmoticonList();
        final boolean faces = items.isEmpty() || !items.get(0).isGif();
        grid.setNumColumns(faces ? 7 : 4);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return faces ? items.size() + 1 : items.size();
            }

            @Override
            public Object getItem(int position) {
                return position < items.size() ? items.get(position) : DELETE;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (faces) {
                    TextView cell = convertView instanceof TextView ? (TextView) convertView : text("", 24);
                    cell.setText(position < items.size() ? items.get(position).getContent() : DELETE);
                    cell.setMinHeight(dp(40));
                    return cell;
                }
                ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
                cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(64)));
                Glide.with(getContext()).load(items.get(position).getIconUri()).into(cell);
                return cell;
            }
        });
    }

    private TextView text(String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
