/*
 * Abstract grid screen with a popup preview. A long press on an item shows the popup over it, and
 * dragging moves the popup to whichever item is under the finger. Lifting the finger hides the
 * popup. Subclasses supply the adapter, the popup view, and the code that fills the popup for a
 * given position. The long-click and touch handlers share isLongPress and tempPosition, so moves
 * are handled only after a long click has set the flag.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.widget.WrapContentGridView;
import com.keyboard.utils.GifWindowUtils;

public abstract class BrowseFragment<E> extends PagerItemFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
    private static final String TAG = "BrowseFragment";
    private WrapContentGridView mGrid;
    private RelativeLayout mContent;
    private EXBaseAdapter<E> mAdapter;
    private GifWindowUtils mGifWindow;
    /**
     * 是否是长按事件
     */
    private boolean isLongPress;
    /**
     * Position last shown in the popup. A move that stays on this item does not refresh the popup.
     */
    private int tempPosition;

    /**
     * Returns null if the subclass's onCreateAdapter returned null.
     */
    protected EXBaseAdapter getAdapter() {
        return mAdapter;
    }
    @Override
    protected boolean hasActionBar() {
        return false;
    }
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.browse_fragment_layout, container, false);
        mGrid = (WrapContentGridView) view.findViewById(R.id.grid);
        mContent = (RelativeLayout) view.findViewById(R.id.content);
        // The grid and the surrounding content share one touch listener, so lifting the finger
        // over either one hides the popup.
        mGrid.setOnTouchListener(this);
        mContent.setOnTouchListener(this);
        mGrid.setOnItemClickListener(this);
        mGrid.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        EXBaseAdapter<E> adapter = onCreateAdapter();
        if (adapter != null) {
            mAdapter = adapter;
            mGrid.setAdapter(mAdapter);
        }
        View gifView = onCreateWindow();
        // The popup exists only when the subclass supplies a view; otherwise mGifWindow stays
        // null.
        if(gifView!=null)
            mGifWindow=new GifWindowUtils(getActivity(),gifView);
    }
    /**
     * 滑动的时候，显示gif
     */
    private void movetoShowGifWindow(int x, int y, int rawX, int rawY) {
        int pos = mGrid.pointToPosition(x, y);
        if (pos != AdapterView.INVALID_POSITION) {
            if (pos != tempPosition) {
                tempPosition = pos;
                // getChildAt indexes visible children only, so the first visible position is
                // subtracted. For example, position 12 with first visible 8 gives child 4.
                View v = mGrid.getChildAt(pos - mGrid.getFirstVisiblePosition());
               mGifWindow. updateGifPopwindow(v);
                View gifView = mGifWindow.getRootView();
                onShowWindow(gifView, pos);
            }
        } else {
            // A finger outside every item hides the popup, but tempPosition keeps its old value.
            mGifWindow.hide();
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x;
        int y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isLongPress) {
                    Log.d(TAG, "base：move...");
                    // Keeps the grid's parents from taking over the drag while the preview follows
                    // the finger.
                    mGrid.getParent().requestDisallowInterceptTouchEvent(true);
                    x = (int) event.getX();
                    y = (int) event.getY();
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    movetoShowGifWindow(x, y, rawX, rawY);
                    // Consuming the move stops the grid from handling it as a normal drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "base：up");
                if (mGifWindow != null) {
                    // 隐藏gif
                    mGifWindow.hide();
                    // The flag is cleared only when a popup exists.
                    isLongPress = false;
                }
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Recording the pressed position first means the first move over the same item does not
        // reload the popup.
        isLongPress = true;
        tempPosition = position;
        mGifWindow.show(view);
        View windowView = mGifWindow.getRootView();
        onShowWindow(windowView, position);
        // Returning false tells the grid the long click was not consumed.
        return false;
    }

    protected abstract EXBaseAdapter<E> onCreateAdapter();

    protected abstract View onCreateWindow();

    /**
     * Called with the popup's root view and an adapter position, both on long click and whenever
     * the finger moves onto a different item.
     */
    protected abstract void onShowWindow(View windowView, int position);


}
