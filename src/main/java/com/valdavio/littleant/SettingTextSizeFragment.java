/*
 * Lets the user choose a font scale with a RangeBar and previews it in a two-row chat-style list.
 * Each index change stores a scale through FontScaleUtils, records the index on the bar and posts
 * a message to mHandler. The handler re-applies the size style, finishes this fragment and starts
 * a fresh instance, so the preview is rebuilt with the new scale. mFontScales is assigned only in
 * onResume, so the bar listener relies on onResume having run before the first drag.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.FontScaleUtils;
import com.valdavio.littleant.utils.ResUtils;

public class SettingTextSizeFragment extends BaseFragment {


    private ViewGroup mRootView;
    private ListView mListView;
    private FontScaleUtils mFontScales;
    private RangeBar rangebar;

    public String sizeStyle;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.setting_textsize_layout, container, false);
        mListView = (ListView) mRootView.findViewById(R.id.listview);
        rangebar = (RangeBar) mRootView.findViewById(R.id.rangebar);

        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex) {
                // Indexes map to scales 0→0.85, 1→1.0, 2→1.25, 3→1.5 and 4→1.7. Any other index
                // leaves the scale unchanged but still posts the restart message.
                if (leftThumbIndex == 0) {
                    mFontScales.setFontScale(0.85f);
                }
                if (leftThumbIndex == 1) {
                    mFontScales.setFontScale(1.0f);
                }
                if (leftThumbIndex == 2) {
                    mFontScales.setFontScale(1.25f);
                }
                if (leftThumbIndex == 3) {
                    mFontScales.setFontScale(1.5f);
                }
                if (leftThumbIndex == 4) {
                    mFontScales.setFontScale(1.7f);
                }
                rangebar.setmLeftIndex(leftThumbIndex);
                // Posting to the handler defers the finish-and-restart until this listener has
                // returned, instead of tearing the fragment down from inside the bar's callback.
                Message msg = new Message();
                msg.arg1 = leftThumbIndex;
                mHandler.sendMessage(msg);
            }
        });

        return mRootView;
    }


    /**
     * The handler ignores msg.arg1. Every message triggers the same restart regardless of the
     * index it carries.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Passes the current style back into setSizeStyle, re-applying it before the fragment
            // is recreated.
            mFontScales.setSizeStyle(mFontScales.getSizeStyle());
            finish();
            startFragment(new SettingTextSizeFragment());
        }
    };


    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
    }

    @Override
    public boolean back() {
        // Back is handled here instead of in the base class. It calls runApp with this package
        // name, then finishes the hosting activity and returns true.
        runApp(getActivity().getPackageName());
        finishActivity();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(ResUtils.getString(R.string.font_size));
        // A new adapter is built on each resume, so the preview rows are recreated whenever the
        // fragment comes back.
        ChatMsgViewAdapter adapter = new ChatMsgViewAdapter(getActivity());
        mListView.setAdapter(adapter);
        mFontScales = FontScaleUtils.getInstance(getActivity());

        // With two rows, this selects position 1, the last row.
        mListView.setSelection(adapter.getCount() - 1);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * A fixed two-row adapter. Row 0 uses the right-side chat layout and row 1 the left-side
     * layout, each showing one string from coll.
     */
    class ChatMsgViewAdapter extends BaseAdapter {

        private static final int ITEMCOUNT = 2;// 消息类型的总数
        private LayoutInflater mInflater;
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
        /**
         * The preview strings are read from resources once, when the adapter is constructed.
         */
        private String[] coll = {ResUtils.getString(R.string.font_preview_size),
                ResUtils.getString(R.string.drag_the_slider_to_set_the_font_size)};

        public ChatMsgViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }


        @Override
        public int getCount() {
            return ITEMCOUNT;
        }

        @Override
        public Object getItem(int position) {
            return coll[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {

            // Position 0 reports type 1 and every other position type 0. This matches
            // getViewTypeCount() of 2, so a recycled view always comes from the same layout as the
            // row it is reused for.
            return position == 0 ? IMVT_TO_MSG : IMVT_COM_MSG;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;


            // Inflation depends only on position, which is safe because the view types above keep
            // right and left layouts from being swapped on reuse.
            if (convertView == null) {
                if (position == 0) {
                    convertView = mInflater.inflate(R.layout.chat_item_right_text, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.chat_item_left_text, parent, false);

                }
                viewHolder = new ViewHolder();
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.message);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvContent.setText(coll[position]);
            return convertView;
        }

        class ViewHolder {
            public TextView tvContent;
        }


    }


    @Override
    protected boolean hasCreateNotes() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.font_size);
    }

}
