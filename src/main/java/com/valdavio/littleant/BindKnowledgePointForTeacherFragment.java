/*
 * Lets a teacher browse the knowledge-point tree, fetched in one request, and bind a point to
 * their account. Tapping a point with children replaces the list with those children and appends a
 * breadcrumb view to the action bar's knowledge_layout. The knowledges list mirrors those
 * breadcrumbs in the same order, and clickTemp counts how deep the user has gone. Tapping any item
 * while clickTemp is 1 sends a bind request for it with the logged-in user's id; on success it
 * shows a toast, calls onBindSuccess and closes the fragment. The back handler, the all_knowledge
 * button and breadcrumb taps all rewind the list, the breadcrumbs and clickTemp together, so these
 * three must always change as a unit.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.KnowledgeLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BindKnowledgePointForTeacherFragment extends RequestFragment<KnowledgePoint>
        implements AdapterView.OnItemClickListener{

    private ExSwipeRefreshLayout mPullToRefreshView;
    protected ListView mListView;
    private KnowledgeAdapter mAdapter;
    private LinearLayout knowledge_layout;
    /**
     * Breadcrumb views in the order they were added. Index i here matches child i of
     * knowledge_layout, which back and the breadcrumb click handler rely on when they remove by
     * position.
     */
    private List<KnowledgeLinearLayout> knowledges = new ArrayList<KnowledgeLinearLayout>();
    private View line1,line2;
    private ViewGroup actionBarView;
    private KnowledgeFragment.OnKnowledgeSelectListener listener;
    /**
     * Current drill depth. It is 0 at the top-level list, goes up by one on each drill-down, goes
     * down by one in back, and is set to the breadcrumb count when a breadcrumb is tapped. Depth 0
     * triggers the two-character filtering and depth 1 triggers binding.
     */
    private int clickTemp;
    private List<PushSubject> subjects;
    private boolean isDoSubject;

    private TextView chooseSubjectNumTextView;
    private View right_text;
    private KnowledgeFragment.OnActionBarPreparedListener actionBarPreparedListener;
    /**
     * Computed once when the fragment object is created, so a logged-in user must exist by then.
     * It is sent as the teacher id in every bind request.
     */
    private String id_2 = App.getInstance(App.getContext()).getLoginUsers().getColUid()+"";

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup container) {
        // The action bar is built here and handed to actionBarPreparedListener so the host can
        // place it. The logo, all_knowledge and right_text clicks all go to onClick.
        actionBarView = (ViewGroup) inflater.inflate(R.layout.knowledge_actionbar, container, false);
        actionBarView.findViewById(R.id.logo_container).setOnClickListener(this);
        knowledge_layout = (LinearLayout) actionBarView.findViewById(R.id.knowledge_layout);
        chooseSubjectNumTextView = (TextView)actionBarView.findViewById(R.id.chooseSubjectNum);
        actionBarView.findViewById(R.id.all_knowledge).setOnClickListener(this);
        right_text = actionBarView.findViewById(R.id.right_text);
        right_text.setOnClickListener(this);

        // The selected-count label and right_text are shown only when isDoSubject is set. The
        // count text is written only when subjects is non-null and non-empty.
        if (isDoSubject){
            chooseSubjectNumTextView.setVisibility(View.VISIBLE);
            right_text.setVisibility(View.VISIBLE);
        }else {
            chooseSubjectNumTextView.setVisibility(View.GONE);
            right_text.setVisibility(View.GONE);
        }


        if (null != subjects && subjects.size() != 0){
            chooseSubjectNumTextView.setText(ResUtils.getString(R.string.already_selected)+"("+subjects.size()+")");
        }
        if(actionBarPreparedListener != null){
            actionBarPreparedListener.actionBarPrepared(actionBarView);
        }

        return actionBarView;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.knowledge_point_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);

        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        line1 = rootView.findViewById(R.id.line1);
        line1.setVisibility(View.GONE);
        line2 = rootView.findViewById(R.id.line2);
        line2.setVisibility(View.GONE);




        return rootView;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Pull-to-refresh is turned off. The first load starts only after the adapter is attached,
        // so the response has a list to fill.
        mPullToRefreshView.setCanRefresh(false);

        mAdapter = new KnowledgeAdapter();

        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    protected void requestData(ObjectRequest<KnowledgePoint, QXResponse<List<KnowledgePoint>>> request, Pagination pagination) {
        // The pagination argument is not passed on, so every load issues the same request for all
        // knowledge points.
        WebService.getInsance(getActivity()).getAllKnowledgePoints(request);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.logo_container){
            back();
        }else if (v.getId() == R.id.all_knowledge){
            // Resets to the top level. It clears the list, drops every breadcrumb from both the
            // layout and knowledges, reloads getData() and returns clickTemp to 0.
            mAdapter.clear();
            knowledge_layout.removeAllViews();
            knowledges.removeAll(knowledges);
            mAdapter.addAll(getData());
            clickTemp = 0;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final KnowledgePoint item = mAdapter.getItem(position);


        // At depth 0, children whose description is exactly two characters long are removed from
        // the tapped item's own child list. This changes the model itself, so those children stay
        // hidden if the item is opened again.
        if (clickTemp == 0){
            List<KnowledgePoint> childPoint = item.getChildren();
            if (childPoint.size() != 0){
                List<KnowledgePoint> deletePoint = new ArrayList<KnowledgePoint>();
                for (KnowledgePoint child : childPoint){
                    if (child.getDescription().length() == 2){
                        deletePoint.add(child);
                    }
                }
                for (KnowledgePoint point : deletePoint){
                    item.getChildren().remove(point);
                }
            }
        }

        // Binding happens for any item tapped one level below the top. The request runs
        // asynchronously, and if the item also has children the drill-down below still goes ahead.
        if (clickTemp == 1){
            bindKnowledgePoint(item.getId()+"");
        }


        Log.d("kk","size......"+item.getChildren().size());

        // Only items with children drill down. A leaf at depth 0 shows the "no uploaded knowledge
        // points" toast; a deeper leaf does nothing beyond any bind above.
        if (item.getChildren() != null && item.getChildren().size() != 0){
            Log.d("kk","size......"+item.getChildren().size());
            mAdapter.clear();

            // Each drill-down adds a breadcrumb that holds the tapped item, so later breadcrumb
            // taps and back can restore its children.
            final KnowledgeLinearLayout knowledgeLinearLayout = new KnowledgeLinearLayout(getActivity());
            knowledgeLinearLayout.setKnowledgeText(item.getDescription());

            if (clickTemp == 0){
                List<KnowledgePoint> children = item.getChildren();
                List<KnowledgePoint> deletechildren = new ArrayList<KnowledgePoint>();
                for (KnowledgePoint deletepoint : children){
                    if (deletepoint.getDescription().length() == 2){
                        deletechildren.add(deletepoint);
                    }
                }
                for (KnowledgePoint point : deletechildren){
                    children.remove(point);
                }
            }


            knowledgeLinearLayout.setKnowledgePoint(item);
            knowledge_layout.addView(knowledgeLinearLayout);
            knowledges.add(knowledgeLinearLayout);

            // Tapping a breadcrumb cuts the trail after it and shows its children. Example: with
            // breadcrumbs A, B, C, tapping B gives num 1 and s = 3 - 1 = 2, so one removal at
            // index 2 drops C. The list then shows B's children and clickTemp becomes 2.
            knowledgeLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.clear();
                    int num = 0;
                    // Scans for this breadcrumb's position by identity, because each breadcrumb is
                    // its own view instance.
                    for (int i = 0;i<knowledges.size();i ++){
                        if (knowledges.get(i) == knowledgeLinearLayout){
                            num = i;
                        }
                    }
                    if (num + 1 < knowledge_layout.getChildCount()){
                        int s = knowledge_layout.getChildCount() - num;
                        for (int i = 1; i < s;i ++){
                            // Removing repeatedly at num+1 works because each removal shifts the
                            // later breadcrumbs down into that slot. The knowledges list is
                            // trimmed in step so both sets of indexes stay aligned.
                            knowledge_layout.removeViewAt(num+1);
                            knowledges.remove(num+1);
                        }

                    }

                    mAdapter.addAll(knowledgeLinearLayout.getKnowledgePoint().getChildren());
                    clickTemp = knowledges.size();
                }
            });

            mAdapter.addAll(item.getChildren());
            // Depth grows only when a drill-down actually happened, which keeps clickTemp equal to
            // the breadcrumb count.
            clickTemp++;
        }else if (clickTemp == 0){
            EXToastUtils.getInstance(App.getContext()).show(getString(R.string.no_upload_knowledge_points));
        }

    }

    @Override
    public boolean back() {
        if (knowledge_layout.getChildCount()>0){
            // Both removals target the last position, the list entry first and then the view, so
            // the two collections keep the same length.
            knowledges.remove(knowledge_layout.getChildCount()-1);
            knowledge_layout.removeView(knowledge_layout.getChildAt(knowledge_layout.getChildCount() - 1));
            mAdapter.clear();
            if (knowledge_layout.getChildCount() == 0){
                List<KnowledgePoint> data = getData();
                mAdapter.addAll(data);

            }else {
                KnowledgeLinearLayout kl = (KnowledgeLinearLayout) knowledge_layout.getChildAt(knowledge_layout.getChildCount()-1);
                mAdapter.addAll(kl.getKnowledgePoint().getChildren());
            }

            clickTemp--;
            return true;
        }else {
            if(actionBarPreparedListener != null){
                actionBarPreparedListener.parentNode();
            }
            finish();
            return true;
        }
    }

    /**
     * Each row shows the description, the creation time as plain text, and an icon telling whether
     * the point has children. That is the same test onItemClick uses to decide whether to drill
     * down.
     */
    private class KnowledgeAdapter extends EXBaseAdapter<KnowledgePoint>{

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: the child views are looked up once per inflated row and cached in
            // a ViewHolder set as the tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.homowork_tongji_list_item_layout, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            KnowledgePoint point = getItem(position);

            holder.title.setText(point.getDescription());
            holder.date.setText(""+point.getCreateTime());
            if (point.getChildren() != null && point.getChildren().size() != 0){
                holder.image.setImageResource(R.drawable.icon_knowledge_haschild);
            }else {
                holder.image.setImageResource(R.drawable.icon_knowledge_nochild);
            }
            Log.d("kk","position:"+point.getContent()+"||"+point.getDescription());
            return convertView;
        }


        private class ViewHolder{
            private TextView title;
            private TextView date;
            private ImageView image;

        }
    }

    public void setOnKnowledgeSelectListener(KnowledgeFragment.OnKnowledgeSelectListener listener) {
        this.listener = listener;
    }

    private void bindKnowledgePoint(String pointId){
        // A loading dialog is shown when the request starts and dismissed on both the response
        // path and the error path. The request carries id_2 and the point id as strings.
        WebService.getInsance(App.getContext()).bindPointForTeacher(new ObjectRequest<Boolean, QXResponse<Boolean>>(){
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                Boolean result = response.getResult();
                // Only a true result counts as bound. On success, onBindSuccess runs first and the
                // fragment is then closed.
                if (result){
                    EXToastUtils.getInstance(App.getContext()).show(getString(R.string.binding_success));
                    onBindSuccess();
                    finish();
                }else {
                    EXToastUtils.getInstance(App.getContext()).show(getString(R.string.bind_failed));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                EXToastUtils.getInstance(App.getContext()).show(getString(R.string.connection_failed));
                Log.d("kk", "error" + error.toString());
            }
        },id_2,pointId);
    }

    /**
     * Empty hook, called after a successful bind and before finish. Overriding it lets a caller
     * react to the binding.
     */
    public void onBindSuccess(){

    }

    public void setOnActionBarPreparedListener(KnowledgeFragment.OnActionBarPreparedListener actionBarPreparedListener) {
        this.actionBarPreparedListener = actionBarPreparedListener;
    }

    public interface OnKnowledgeSelectListener{
        public void onKnowledgeSelect(KnowledgePoint point);
    }

    public interface OnActionBarPreparedListener{
        public void actionBarPrepared(View actionBarView);
        public void parentNode();
    }
}
