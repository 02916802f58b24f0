/*
 * Lists the topics already chosen and reports a tap on one of them to an OnDeleteListener.
 * initData creates the adapter and attaches it to the list. addData replaces the adapter's
 * contents, so it must be called only after initData has run.
 */
package com.valdavio.littleant.fragment.myspase;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.fragment.adapter.CheckedSubjectsAdapter;
import com.valdavio.littleant.fragment.base.MBaseFragment;
import com.valdavio.littleant.modle.PushSubject;

import java.util.List;

/**
 * 已选择的话题显示列表
 */

public class CheckedSubjectsFragment extends MBaseFragment implements CheckedSubjectsAdapter.OnItemClickListener {

    private ListView listview;
    private CheckedSubjectsAdapter adapter;
    private OnDeleteListener listener;

    public CheckedSubjectsFragment() {
    }

    public static CheckedSubjectsFragment newInstance() {
        return new CheckedSubjectsFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.view_listview, null);
        listview = (ListView) view.findViewById(R.id.listview);
        return view;
    }

    @Override
    protected void initData() {
        adapter = new CheckedSubjectsAdapter(this);
        adapter.setOnItemClickListener(this);
        listview.setAdapter(adapter);

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * 添加列表数据
     *
     * @param datas
     */
    public void addData(List<PushSubject> datas) {
        // clearAndAddAll replaces the current rows rather than appending; the meaning of the false
        // flag is defined by the adapter.
        adapter.clearAndAddAll(datas, false);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(PushSubject pushSubject) {
        // The tap is only forwarded and nothing is removed here; without a listener the tap is
        // ignored.
        if (listener != null)
            listener.OnDelete(pushSubject);
    }

    public interface OnDeleteListener {
        public void OnDelete(PushSubject pushSubject);
    }

}
