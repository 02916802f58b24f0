// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: the emoticon keyboard that pops up at the bottom of the publishing and
// comment screens.
package com.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.utils.Utils;

import java.util.ArrayList;

/**
 * The emoticon pages in a window along the bottom of the activity, typing into the given text
 * field (a gif types its meaning). A touch outside closes it.
 */
public class EmoticonsKeyBoardPopWindow extends PopupWindow {

    private final Context mContext;
    private final EmoticonsPanel mPanel;
    private EditText mEditText;
    private boolean mLimit;

    public EmoticonsKeyBoardPopWindow(Context context) {
        this(context, true, null);
    }

    /**
     * @param showTabBar whether the row of set tabs is shown
     * @param uid        the user whose last chosen set is remembered
     */
    public EmoticonsKeyBoardPopWindow(Context context, boolean showTabBar, String uid) {
        super(context);
        mContext = context;
        mPanel = new EmoticonsPanel(context, uid, showTabBar);
        mPanel.setListener(new EmoticonsPanel.Listener() {
            @Override
            public void onEmoticonClick(EmoticonBean bean) {
                if (mEditText == null) {
                    return;
                }
                String text = bean.isGif() ? bean.getMeaning() : bean.getContent();
                if (text != null) {
                    mEditText.getText().replace(Math.max(mEditText.getSelectionStart(), 0),
                            Math.max(mEditText.getSelectionEnd(), 0), text);
                }
            }

            @Override
            public void onDeleteClick() {
                if (mEditText != null) {
                    mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            }

            @Override
            public void onAddClick() {
            }
        });
        setContentView(mPanel);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                context.getResources().getDisplayMetrics()));
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /** With limit, only the first set (the faces) is offered. */
    public void setLimit(boolean limit) {
        mLimit = limit;
    }

    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        ArrayList<EmoticonSetBean> sets = builder.builder.getEmoticonSetBeanList();
        if (mLimit && sets.size() > 1) {
            sets = new ArrayList<EmoticonSetBean>(sets.subList(0, 1));
        }
        mPanel.setSets(sets, false);
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    /** Closes the soft keyboard and shows the window at the bottom of the activity. */
    public void showPopupWindow() {
        if (!(mContext instanceof Activity)) {
            return;
        }
        View anchor = ((Activity) mContext).getWindow().getDecorView();
        if (mEditText != null) {
            Utils.closeSoftKeyboard(mEditText);
        }
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
