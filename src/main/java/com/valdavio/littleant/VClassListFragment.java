/*
 * Lists a student's virtual classes page by page and opens a screen for the tapped class. The base
 * RequestFragment receives the refresh layout and list view through two hooks and asks for data
 * through requestData, which forwards its request and pagination to the class-list web service
 * with the student id and mType. mType is sent with each request and also decides what a tap
 * opens.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdavio.littleant.adapter.VirtureClassListAdapter;
import com.valdavio.littleant.modle.VirtualClass;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

@SuppressLint("ValidFragment")
public class VClassListFragment extends RequestFragment<VirtualClass> implements AdapterView.OnItemClickListener{

    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;

    protected VirtureClassListAdapter mAdapter;
    /**
     * Values 0, 1 and 2 each have a tap target; with any other value a tap does nothing.
     */
    private int mType;
    /**
     * Stays 0 when the one-argument constructor is used, so requests then send "0" as the student
     * id.
     */
    private long studentId;

    public VClassListFragment(int mType,long studentId) {
        super();
        this.mType = mType;
        this.studentId = studentId;
    }

    public VClassListFragment(int mType) {
        super();
        this.mType = mType;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        final VirtualClass clazz = mAdapter.getItem(position);
        if(mType==1){
            // The statistics page is keyed by the class's teacher uid and vid: teacher 12 and
            // class 5 give ?uid=12&vid=5 under the ant service root.
            String url = App.ANT_SERVICE_ROOT+"/edu/subject_result_web?uid="+clazz.getColTeacherUid()+"&vid="+clazz.getColVid();
            startFragment(new NotesWebViewFragment(url){
                @Override
                public String getTitle(Context context) {
                    return context.getString(R.string.homework_tongji);
                }
            });
        }else if(mType==2){
            // The login user's id takes the place of the teacher's id here, so the notes page
            // belongs to the signed-in user.
            String url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/notes/show?userId="+ App.getInstance(getActivity()).getLoginUsers().getColUid()+"&vid="+clazz.getColVid();
            startFragment(new NotesWebViewFragment(url){
                @Override
                public String getTitle(Context context) {
                    return context.getString(R.string.homework_tongji);
                }
            });
        }else if(mType==0){
            // The class id is passed as a decimal string; the subclass turns the action bar on and
            // fixes the title.
            startFragment(new HandoutNotesDetailFragment(""+clazz.getColVid()){
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return "讲义回顾";
                }
            });
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The layout, ids and title string come from the parent package's R class, not this
        // package's.
        View rootView = LayoutInflater.from(container.getContext()).inflate(com.valdavio.littleant.parent.R.layout.ex_homowork_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(com.valdavio.littleant.parent.R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(com.valdavio.littleant.parent.R.id.list_view);
        mListView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected AbsListView onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected void requestData(ObjectRequest<VirtualClass, QXResponse<List<VirtualClass>>> request, Pagination pagination) {
        // Both the student id and mType are sent as decimal strings, along with the pagination
        // from the caller.
        WebService.getInsance(getActivity()).getVclassList(request, ""+studentId, mType+"", pagination);
    }


    @Override
    public String getTitle(Context context) {
        return context.getString(com.valdavio.littleant.parent.R.string.done_homework);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // The first preparation creates the adapter and loads the first page. Later preparations
        // keep the loaded data, attach the adapter to the new views and notify it.
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new VirtureClassListAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mPullToRefreshView.setCanRefresh(true);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

    }


}
