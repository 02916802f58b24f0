// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: the input bar of the chat and comment screens.
package com.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.utils.Utils;
import com.keyboard.view.EmoticonsEditText;
import com.keyboard.widget.RecordButton;

import java.util.ArrayList;
import java.util.List;

/**
 * One row [语音] [text field | hold-to-talk button] [表情] [+ | 发送] above a panel area that is
 * as high as the soft keyboard was. 表情 opens the emoticon pages in the panel (a face is typed,
 * a gif goes to onSendGifClick, the "+" tab to onToolBarAddClick); "+" opens the function view
 * added with add(View) (or, with none, calls onClickPicture); 发送 hands the text to
 * OnSendBtnClick. Every opening and closing of the soft keyboard or the panel is reported to
 * OnKeyBoardStateChange.
 */
public class XhsEmoticonsKeyBoardBar extends LinearLayout {

    private static final int KEYBOARD_STATE_NONE = 100;
    private static final int KEYBOARD_STATE_FUNC = 102;
    private static final int KEYBOARD_STATE_BOTH = 103;

    public interface KeyBoardBarViewListener {
        void OnKeyBoardStateChange(int state, int height);

        void OnSendBtnClick(String msg);

        void OnMultimediaBtnClick();

        void OnTextChanged(String text);

        void onToolBarAddClick();

        void onSendGifClick(EmoticonBean bean);

        void onClickPicture();
    }

    private final TextView mVoiceBtn;
    private final EmoticonsEditText mEtChat;
    private final RecordButton mRecordBtn;
    private final TextView mFaceBtn;
    private final TextView mMultimediaBtn;
    private final TextView mSendBtn;
    private final FrameLayout mAutoView;
    private EmoticonsPanel mPanel;
    private final List<View> mFuncViews = new ArrayList<View>();
    private final List<Integer> mHeightList = new ArrayList<Integer>();
    private KeyBoardBarViewListener mListener;
    private boolean mKeyboardShown;
    private String mUid;

    public XhsEmoticonsKeyBoardBar(Context context) {
        this(context, null);
    }

    public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(4), dp(4), dp(4), dp(4));
        row.setBackgroundColor(Color.parseColor("#f7f7f7"));
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mVoiceBtn = button("语音");
        row.addView(mVoiceBtn, wrap());
        mEtChat = new EmoticonsEditText(context);
        mEtChat.setMaxLines(4);
        row.addView(mEtChat, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mRecordBtn = new RecordButton(context);
        mRecordBtn.setVisibility(GONE);
        row.addView(mRecordBtn, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mFaceBtn = button("表情");
        row.addView(mFaceBtn, wrap());
        mMultimediaBtn = button("+");
        row.addView(mMultimediaBtn, wrap());
        mSendBtn = button("发送");
        mSendBtn.setVisibility(GONE);
        row.addView(mSendBtn, wrap());

        mAutoView = new FrameLayout(context);
        mAutoView.setVisibility(GONE);
        addView(mAutoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(250)));

        mVoiceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecordBtn.getVisibility() == VISIBLE) {
                    mRecordBtn.setVisibility(GONE);
                    mEtChat.setVisibility(VISIBLE);
                    mVoiceBtn.setText("语音");
                    Utils.openSoftKeyboard(mEtChat);
                } else {
                    hideAutoView();
                    Utils.closeSoftKeyboard(mEtChat);
                    mEtChat.setVisibility(GONE);
                    mRecordBtn.setVisibility(VISIBLE);
                    mVoiceBtn.setText("键盘");
                }
            }
        });
        mFaceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPanel != null && mAutoView.getVisibility() == VISIBLE && mPanel.getVisibility() == VISIBLE) {
                    hideAutoView();
                    Utils.openSoftKeyboard(mEtChat);
                } else if (mPanel != null) {
                    showRecordOff();
                    showInAutoView(mPanel);
                }
            }
        });
        mMultimediaBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFuncViews.isEmpty()) {
                    if (mListener != null) {
                        mListener.onClickPicture();
                    }
                    return;
                }
                View func = mFuncViews.get(mFuncViews.size() - 1);
                if (mAutoView.getVisibility() == VISIBLE && func.getVisibility() == VISIBLE) {
                    hideAutoView();
                } else {
                    showInAutoView(func);
                }
                if (mListener != null) {
                    mListener.OnMultimediaBtnClick();
                }
            }
        });
        mSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnSendBtnClick(mEtChat.getText().toString());
                }
            }
        });
        mEtChat.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mAutoView.getVisibility() == VISIBLE) {
                    hideAutoView();
                }
                return false;
            }
        });
        mEtChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = s.length() == 0;
                mSendBtn.setVisibility(empty ? GONE : VISIBLE);
                mMultimediaBtn.setVisibility(empty ? VISIBLE : GONE);
                if (mListener != null) {
                    mListener.OnTextChanged(s.toString());
                }
            }
        });
    }

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = getRootView();
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int keyboard = root.getHeight() - visible.bottom;
            boolean shown = root.getHeight() > 0 && keyboard > root.getHeight() / 4;
            if (shown == mKeyboardShown) {
                return;
            }
            mKeyboardShown = shown;
            if (shown) {
                if (mHeightList.isEmpty() || mHeightList.get(mHeightList.size() - 1) != keyboard) {
                    mHeightList.add(keyboard);
                }
                mAutoView.setVisibility(GONE);
                report(KEYBOARD_STATE_BOTH, keyboard);
            } else if (mAutoView.getVisibility() != VISIBLE) {
                report(KEYBOARD_STATE_NONE, 0);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener listener) {
        this.mListener = listener;
    }

    public EmoticonsEditText getEt_chat() {
        return mEtChat;
    }

    public RecordButton getRecordButton() {
        return mRecordBtn;
    }

    /** Shows or hides the 表情 button. */
    public void showExpressionButton(boolean show) {
        mFaceBtn.setVisibility(show ? VISIBLE : GONE);
    }

    /** Hides the 语音 button, so only text can be entered. */
    public void setRecordHide() {
        showRecordOff();
        mVoiceBtn.setVisibility(GONE);
    }

    /**
     * Fills the emoticon pages with the builder's sets for this user; showAdd adds the "+" tab
     * (onToolBarAddClick).
     */
    public void setBuilder(EmoticonsKeyboardBuilder builder, boolean showAdd, String uid) {
        mUid = uid;
        if (mPanel == null) {
            mPanel = new EmoticonsPanel(getContext(), uid, true);
            mPanel.setVisibility(GONE);
            mPanel.setListener(new EmoticonsPanel.Listener() {
                @Override
                public void onEmoticonClick(EmoticonBean bean) {
                    if (bean.isGif()) {
                        if (mListener != null) {
                            mListener.onSendGifClick(bean);
                        }
                    } else {
                        mEtChat.getText().replace(Math.max(mEtChat.getSelectionStart(), 0),
                                Math.max(mEtChat.getSelectionEnd(), 0), bean.getContent());
                    }
                }

                @Override
                public void onDeleteClick() {
                    mEtChat.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }

                @Override
                public void onAddClick() {
                    if (mListener != null) {
                        mListener.onToolBarAddClick();
                    }
                }
            });
            mAutoView.addView(mPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mPanel.setSets(builder.builder.getEmoticonSetBeanList(), showAdd);
    }

    /** Rebuilds the emoticon pages from a new builder, for the same user. */
    public void clearAndUpdate(EmoticonsKeyboardBuilder builder, boolean showAdd) {
        setBuilder(builder, showAdd, mUid);
    }

    /** Adds a function view, opened by the "+" button. */
    public void add(View view) {
        view.setVisibility(GONE);
        mFuncViews.add(view);
        mAutoView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Closes the emoticon or function panel. */
    public void hideAutoView() {
        if (mAutoView.getVisibility() == VISIBLE) {
            mAutoView.setVisibility(GONE);
            report(KEYBOARD_STATE_NONE, 0);
        }
    }

    /** Forgets the measured keyboard heights; the panel takes the next one measured. */
    public void resetHeightList() {
        mHeightList.clear();
        mKeyboardShown = false;
    }

    public void clearEditText() {
        mEtChat.setText("");
    }

    private void showRecordOff() {
        if (mRecordBtn.getVisibility() == VISIBLE) {
            mRecordBtn.setVisibility(GONE);
            mEtChat.setVisibility(VISIBLE);
            mVoiceBtn.setText("语音");
        }
    }

    private void showInAutoView(View view) {
        Utils.closeSoftKeyboard(mEtChat);
        for (int i = 0; i < mAutoView.getChildCount(); i++) {
            View child = mAutoView.getChildAt(i);
            child.setVisibility(child == view ? VISIBLE : GONE);
        }
        int height = mHeightList.isEmpty() ? dp(250) : mHeightList.get(mHeightList.size() - 1);
        ViewGroup.LayoutParams params = mAutoView.getLayoutParams();
        params.height = height;
        mAutoView.setLayoutParams(params);
        mAutoView.setVisibility(VISIBLE);
        report(KEYBOARD_STATE_FUNC, height);
    }

    private void report(int state, int height) {
        if (mListener != null) {
            mListener.OnKeyBoardStateChange(state, height);
        }
    }

    private TextView button(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setMinWidth(dp(44));
        button.setPadding(dp(6), dp(8), dp(6), dp(8));
        return button;
    }

    private LayoutParams wrap() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
