/*
 * Lists the logged-in user's teaching schedules as strings in a pull-to-refresh list. The base
 * class drives the loading cycle. This class inflates the layout and hands back the list and
 * refresh views found in it. It also attaches the adapter and, for each request, asks the web
 * service for the schedules by the user's ident.
 */
package com.valdavio.littleant.fragment.myspase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valdavio.littleant.R;
import com.valdavio.littleant.fragment.adapter.TeacherScheduleAdapter;
import com.valdavio.littleant.fragment.base.BaseRequestFragment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;

import java.util.List;

public class TeacherScheduleListFragment extends BaseRequestFragment<String>{
    private RefreshListView list_view;
    private ExSwipeRefreshLayout pull_to_refresh;
    public static TeacherScheduleListFragment newInstance(){
        return new TeacherScheduleListFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        // Inflating with a null parent means the root view's own layout parameters from the XML
        // are not applied.
        View view=inflater.inflate(R.layout.pull_refresh_list_layout,null);
        pull_to_refresh=(ExSwipeRefreshLayout)view.findViewById(R.id.pull_to_refresh);
        list_view=(RefreshListView)view.findViewById(R.id.list_view);
        return view;
    }

    @Override
    protected void setListViewAdapter() {
        // The adapter receives both the list view and this fragment.
        list_view.setAdapter(new TeacherScheduleAdapter(list_view,this));
    }

    @Override
    protected View onCreateAbsListView() {
        return list_view;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return pull_to_refresh;
    }

    @Override
    protected void requestData(ObjectRequest<String, QXResponse<List<String>>> request, Pagination pagination) {
          // Only the ident is sent; the pagination argument is not passed on, so every request
          // asks for the same list.
          WebService.getInsance(getActivity()).getTeachScheduleByIdent(request,UiUtils.getContext().getIdent());
    }

    @Override
    public String getTitle(Context context) {
        return "教学进度";
    }
}
