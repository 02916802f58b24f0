/*
 * Lets a teacher assemble the knowledge points for an exam and return them to the caller. The list
 * starts from the points passed to the constructor. Points are added from a
 * NewKnowledgePointFragment picker, which skips any point whose id is already listed, and removed
 * with each row's cancel icon. The save button in the action bar exists only for "TEAC" users.
 * Saving returns the current points in a Bundle under "point" through finishForResult, or shows a
 * toast if the list is empty.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamKnowledgeTeacherFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout rl_add;
    private List<KnowledgePoint> mlist;
    private ListView lv;
    private MyAdapter mAdapter;
    private Users user = App.getInstance(App.getContext()).getLoginUsers();
    private List<KnowledgePoint> allPoint;
    /**
     * Scratch list of the ids already in the adapter. It is cleared when the picker opens and
     * filled on each pick to check for duplicates.
     */
    private List<Long> ids = new ArrayList<>();

    public ExamKnowledgeTeacherFragment() {

    }

    //将已有的知识点传过来初始化
    public ExamKnowledgeTeacherFragment(List<KnowledgePoint> list) {
        mlist = list;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = View.inflate(getActivity(), R.layout.exam_add_knowledge_layout, null);
        lv = (ListView) view.findViewById(R.id.lv);
        rl_add = (LinearLayout) view.findViewById(R.id.rl_add);
        lv.setOnItemClickListener(this);
        // The listener is set for every user type, but for students rl_add is hidden in
        // onActivityPrepared, so it cannot be tapped.
        rl_add.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setTitle("知识点");
        if (user.getColUtype().equals("STUD")) {
            rl_add.setVisibility(View.GONE);
        } else if (user.getColUtype().equals("TEAC")) {
            rl_add.setVisibility(View.VISIBLE);
            // Only teachers get the save text, so savePoint can only be reached from a teacher
            // session.
            setRightText("保存");
            getRightText().setOnClickListener(this);
        }
        mAdapter = new MyAdapter();
        lv.setAdapter(mAdapter);
        // A null or empty initial list leaves the adapter empty.
        if (mlist != null && mlist.size() != 0) {
            mAdapter.addAll(mlist);
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == rl_add) {
            enterChoiceKnowledge();
        } else if (v == getRightText()) {
            savePoint();
        }
    }

    //点击保存返回所选知识点
    private void savePoint() {
        List<KnowledgePoint> datas = mAdapter.getDatas();
        // With no points, only a toast is shown: nothing is returned and the screen stays open.
        if (datas.size() == 0) {
            ToastUtils.getInstance(App.getContext()).show("请选择知识点");
        } else {
            // The points are copied into an ArrayList, which is Serializable, so the Bundle can
            // carry them. Two listed points give a two-element list under "point".
            allPoint = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                allPoint.add(datas.get(i));
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("point", (Serializable) allPoint);
            finishForResult(bundle);
        }
    }

    //选择添加之前的知识点  并且去除重复选择
    private void enterChoiceKnowledge() {
        ids.clear();
        final NewKnowledgePointFragment knowledgeFragment = new NewKnowledgePointFragment(false);
        knowledgeFragment.setOnSelectListener(new NewKnowledgePointFragment.onSelectListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onSelect(KnowledgePoint point) {
                // The picker is closed first, then the chosen point is merged into this list.
                knowledgeFragment.finish();
                //获取之前已经有的知识点的id
                if (mAdapter.getDatas().size() != 0) {
                    for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                        ids.add(mAdapter.getDatas().get(i).getId());
                    }
                }
                // With ids 5 and 9 already listed, picking 9 adds nothing and picking 12 appends
                // it. When the adapter is empty, ids stays empty and the point is added directly.
                if (ids.size() != 0) {
                    if (!ids.contains(point.getId())) {
                        mAdapter.add(point);
                    }
                } else {
                    mAdapter.add(point);
                }
            }
        });
        coverFragment(knowledgeFragment);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    private class MyAdapter extends EXBaseAdapter<KnowledgePoint> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(ExamKnowledgeTeacherFragment.this.getActivity(), R.layout.exam_knowledge_item, null);
                holder.num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Set on every bind because rows are recycled. User types other than "STUD" and "TEAC"
            // keep whatever visibility the reused row had.
            if (user.getColUtype().equals("STUD")) {
                holder.cancel.setVisibility(View.GONE);
            } else if (user.getColUtype().equals("TEAC")) {
                holder.cancel.setVisibility(View.VISIBLE);
                //删除知识点
                holder.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the item at the position captured on this row's last bind; the
                        // listener is replaced each time the row is rebound.
                        mAdapter.remove(getItem(position));
                    }
                });
            }

            KnowledgePoint item = getItem(position);
            // Rows are numbered from 1 by position, so the first point shows "1".
            holder.num.setText((position + 1) + "");
            holder.content.setText(item.getDescription());
            return convertView;

        }

    }

    private class Holder {
        TextView num;
        TextView content;
        ImageView cancel;
    }

}
