/*
 * Loads the per-question statistics for one id and renders them. A single web request returns the
 * paper and a statistics list; the statistics are indexed by question id, one
 * TeacherTongJiWithSubjectLinearLayout is added per question type of the paper, and the title and
 * creation time are filled in. Tapping a user image inside a section opens the marking screen for
 * that user.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.modle.ExmQuestionStatistics;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.widget.TeacherTongJiWithSubjectLinearLayout;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeacherTongJiWithSubjectFragment extends PagerItemFragment {
	private TextView paperTitle,buzhiTime;
	private LinearLayout shijuanTongJi;
	/**
	 * Shared with every section layout and keyed by question id. A LinkedHashMap keeps the
	 * server's order, and a later entry for the same id replaces the earlier one.
	 */
	private Map<Long, ExmQuestionStatistics> mResults = new LinkedHashMap<>();
	private String exwId;
	public TeacherTongJiWithSubjectFragment(String exwId) {
		super();
		this.exwId = exwId;

	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView=inflater.inflate(R.layout.teacher_tongji_with_subject_layout, container,false);
		paperTitle=(TextView)rootView.findViewById(R.id.paperTitle);
		buzhiTime=(TextView)rootView.findViewById(R.id.buzhiTime);
		shijuanTongJi=(LinearLayout)rootView.findViewById(R.id.shijuanTongJi);
		return rootView;
	}
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		// The loading dialog opens before the request and closes first in both the success and the
		// error callback.
		WebService.getInsance(getActivity()).getExmQuestionStatistics(new ObjectRequest<JSONObject, QXResponse<JSONObject>>(){
			@Override
			public void onRequestStart() {
				super.onRequestStart();
				showLoadingDialog();
			}
			@Override
			public void onResponse(QXResponse<JSONObject> response) {
				super.onResponse(response);
				dismissLoadingDialog();
				JSONObject result=response.getResult();
				// The result is expected to hold a "paper" object and a "statistics" array, and
				// both are parsed from the same JSONObject.
				ExmPaper mPaper=result.getObject("paper", ExmPaper.class);
				List<ExmQuestionStatistics> results=JSON.parseArray(result.getString("statistics"), ExmQuestionStatistics.class);
				String pagertitle=mPaper.getTitle();
				// The map is filled before any section is built, because each section looks up its
				// questions in it.
				for (ExmQuestionStatistics Submitresult : results) {
					mResults.put(Submitresult.getQuestion().getId(), Submitresult);
				}

				// Section views are appended without clearing the container, and each one receives
				// its question-type index i.
				for(int i=0;i<mPaper.getQuestionTypes().size();i++){
					TeacherTongJiWithSubjectLinearLayout teacherTongJiWithSubjectLinearLayout=new TeacherTongJiWithSubjectLinearLayout(getActivity(), mPaper.getQuestionTypes().get(i), mResults, i);
					teacherTongJiWithSubjectLinearLayout
							.setOnSelectImageListener(new TeacherTongJiWithSubjectLinearLayout.OnSelectImageListener() {
								@Override
								public void onSelectImage(Users users) {
									// Opens the marking screen for the tapped user with this
									// fragment's id, 0.0 and true.
									startFragment(new TeacherPiGaiFragment(users, exwId + "", 0.0, true));
								}
							});
					
					shijuanTongJi.addView(teacherTongJiWithSubjectLinearLayout);
				}
				paperTitle.setText(pagertitle);
				Timestamp createTime = mPaper.getCreateTime();
				// The creation time is shown to the minute, using the device's default time zone.
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String time = sdf.format(createTime); 
				buzhiTime.setText("布置时间:"+time);
				
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				error.printStackTrace();
				dismissLoadingDialog();
				// Network failures are shown as a toast that includes the error text, and are also
				// logged.
				EXToastUtils.getInstance(App.getContext()).show("连接失败"+error.toString());
				Log.d("kk", "error"+error.toString());

			}

		}, exwId);
		
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}
}
