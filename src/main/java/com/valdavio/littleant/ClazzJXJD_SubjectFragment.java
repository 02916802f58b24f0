/*
 * Shows the teaching schedules for the app's ident as a list, with each entry a string of the form
 * "id#title". Tapping an entry hides the list and loads that schedule's subjects page into a
 * WebView, and back() swaps the views again. The WebView exposes a bridge object named "android",
 * whose pushSubjects method forwards the page's id string to push. The adapter is created in
 * onActivityPrepared before init fetches the data, because the response callback appends to it.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;

import java.util.List;

public class ClazzJXJD_SubjectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    //教学计划索引
    private ListView lv_teachplan;
    private RelativeLayout emptyLayout;
    protected Pagination mPagination = new Pagination(20);
    /**
     * Holds the id part of the last tapped schedule; it starts empty.
     */
    private String schechId="";

    private TeachScheduleAdapter teachScheduleAdapter;
    private WebView webView;
    private String scheduleId;
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view  = inflater.inflate(R.layout.clazz_jxjd_subject_layout,container,false);
        lv_teachplan = (ListView) view.findViewById(R.id.listview_teachplan);
        emptyLayout=(RelativeLayout) view.findViewById(R.id.emptyLayout);
        getResources().getDimensionPixelSize(R.dimen.dp_16);
        lv_teachplan.setOnItemClickListener(this);
        webView = (WebView) view.findViewById(R.id.webView);
        // JavaScript must be enabled for the page to reach the "android" bridge registered just
        // below.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        //给WebView添加一个可供JaveScript调用的实体对象
        webView.addJavascriptInterface(new ClassSubjectJavaScriptInterface(), "android");
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        teachScheduleAdapter = new TeachScheduleAdapter();
        lv_teachplan.setAdapter(teachScheduleAdapter);
        init();
    }

    @Override
    public boolean back() {
        // While the subjects page is showing, back returns to the schedule list and consumes the
        // event; otherwise the base class handles it.
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
            lv_teachplan.setVisibility(View.VISIBLE);
            return true;
        } else {
            return super.back();
        }
    }

    private void init(){
        // Fetches the schedule strings for the app's ident; on a response with a non-null result
        // they are appended to the adapter, and the start and error callbacks only defer to the
        // base class.
        WebService.getInsance(getActivity()).getTeachScheduleByIdent(new ObjectRequest<String, QXResponse<List<String>>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }
            @Override
            public void onResponse(QXResponse<List<String>> data) {
                super.onResponse(data);
                if (data.getResult() != null) {
                    List<String> teachSchedule = data.getResult();
                    teachScheduleAdapter.addAll(teachSchedule);
                }

            }
        },App.getInstance(getActivity()).getIdent());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == lv_teachplan) {
            // 根据教学计划查询主题列表
            scheduleId=teachScheduleAdapter.getItem(position).split("#")[0];
            schechId = teachScheduleAdapter.getItem(position).split("#")[0];
            if (schechId != null) {
                if(schechId.equals("")) {
                    lv_teachplan.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    lv_teachplan.setVisibility(View.GONE);
                    // The page is requested with the user's uid as ident, the chosen schedule id
                    // and page 1.
                    webView.loadUrl(App.ANT_SERVICE_ROOT + "/vclass/teachschedule_subjects?ident=" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "&teachScheduleId=" + schechId + "&pageNo=1");
                }
            }
        }
    }

    public class TeachScheduleAdapter extends EXBaseAdapter<String> {
        private class ViewHolder {
            private TextView title;
            private TextView date;
            private ImageView image;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                // The date view is hidden once, when the row is inflated; recycled rows keep it
                // hidden.
                viewHolder.date.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            String teachScheduleString = getItem(position);
            // The title is the part after the first "#", or "..." when the entry has no "#".
            String[] fields = teachScheduleString.split("#");
            if (fields.length > 1) {
                holder.title.setText(fields[1]);
            } else {
                holder.title.setText("...");
            }
            holder.image.setImageResource(R.drawable.icon_teach_plan);
            return convertView;
        }
    }


    /**
     * 供页面推送所选主题的JS接口
     */
    private class ClassSubjectJavaScriptInterface {
        /**
         * The annotation makes this method callable from page JavaScript; it passes the id string
         * through unchanged.
         */
        @JavascriptInterface
        public void pushSubjects(String sids){
            push(sids);
        }
    }
    public void push(String ids) {

    }

}
