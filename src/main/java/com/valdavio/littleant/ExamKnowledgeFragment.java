/*
 * Shows a numbered list of knowledge points handed in by the caller. What each user sees depends
 * on the user type read when the fragment is created. Students get no add entry and no delete
 * icons, and tapping a row opens that point's slides and video. Teachers see the add entry, which
 * opens a KnowledgeFragment picker, and a delete icon on each row that removes the point from the
 * adapter.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.widget.RefreshListView;

import java.util.List;

public class ExamKnowledgeFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout rl_add;
    private List<KnowledgePoint> mlist;
    private RefreshListView lv;
    private MyAdapter mAdapter;
    /**
     * Read once when the instance is built, so a later login change is not reflected in this
     * fragment.
     */
    private Users user = App.getInstance(App.getContext()).getLoginUsers();

    public ExamKnowledgeFragment() {

    }

    //将已有的知识点传过来初始化
    public ExamKnowledgeFragment(List<KnowledgePoint> list) {
        // Only the reference is kept; it is loaded into the adapter in onActivityPrepared.
        mlist = list;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = View.inflate(getActivity(), R.layout.exam_add_knowledge_layout, null);
        lv = (RefreshListView) view.findViewById(R.id.lv);
        rl_add = (LinearLayout) view.findViewById(R.id.rl_add);
        lv.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // User types other than "STUD" and "TEAC" leave rl_add at its layout default and attach no
        // click listener to it.
        if (user.getColUtype().equals("STUD")) {
            rl_add.setVisibility(View.GONE);
        } else if (user.getColUtype().equals("TEAC")) {
            rl_add.setVisibility(View.VISIBLE);
            rl_add.setOnClickListener(this);
        }
        // A new adapter is built each time this runs and filled from mlist, so the rows shown come
        // from mlist and not from an earlier adapter.
        mAdapter = new MyAdapter();
        lv.setAdapter(mAdapter);
        setTitle("知识点");
        if (mlist != null) {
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
        }
    }

    private void enterChoiceKnowledge() {
        KnowledgeFragment knowledgeFragment = new KnowledgeFragment(false);
        knowledgeFragment
                .setOnKnowledgeSelectListener(new KnowledgeFragment.OnKnowledgeSelectListener() {

                    @Override
                    public void onKnowledgeSelect(KnowledgePoint point) {
                    }
                });
        startFragment(knowledgeFragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        //如果是学生查看某条知识点
        if (user.getColUtype().equals("STUD")) {
            KnowledgePoint point = mAdapter.getItem(position);
            coverFragment(new KnowledgePPTAndVideoFragment(point));
        }
    }

    private class MyAdapter extends EXBaseAdapter<KnowledgePoint> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(ExamKnowledgeFragment.this.getActivity(), R.layout.exam_knowledge_item, null);
                holder.num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Visibility is set on every bind because recycled rows may carry another row's state.
            if (user.getColUtype().equals("STUD")) {
                holder.cancel.setVisibility(View.GONE);
            } else if (user.getColUtype().equals("TEAC")) {
                holder.cancel.setVisibility(View.VISIBLE);
                //删除知识点
                holder.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is replaced on each bind, so it removes the item at the
                        // position this row was last bound to.
                        mAdapter.remove(getItem(position));
                    }
                });
            }

            KnowledgePoint item = getItem(position);
            // Numbering is 1-based from the position: the third row shows "3".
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
