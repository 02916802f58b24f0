/*
 * Shows a class comparison table for several exams. The ids of the exams in the map are joined
 * into one string and sent to fetch overall statistics. A successful, non-empty reply is stored in
 * allStatistics, and showTable then appends one cell per exam to five column layouts: class,
 * average, highest score, and the two name-list counts. onCreateContentView must bind those
 * layouts before onActivityPrepared starts the request, because the reply writes into them. Rows
 * are matched to exams by position, so the order of the map is the order of the table.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ExmOverallStatistics;
import com.valdavio.littleant.modle.ExmPush;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.MathUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.CustomStatistView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Lint's ValidFragment check is silenced because the only constructor takes the exam map, and that
 * map lives only in this field, not in the arguments.
 */
@SuppressLint("ValidFragment")
public class ClassCompareFragment extends BaseFragment{

	/**
	 * Keyed by exam id. Its iteration order sets both the order of ids sent to the server and the
	 * order in which showTable reads exams.
	 */
	private LinkedHashMap<Long,ExmPush> checkedExam;
	private LinearLayout ll_class;
	private LinearLayout ll_pingjunfen;
	private LinearLayout ll_max;
	private LinearLayout ll_upCount;
	private LinearLayout ll_lowCount;
	
	
	
	public  ClassCompareFragment(LinkedHashMap<Long, ExmPush> checkedExam) {
		super();
		this.checkedExam = checkedExam;
	}



	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.class_compare_layout, null);
		ll_class = (LinearLayout) view.findViewById(R.id.ll_class);
		ll_pingjunfen = (LinearLayout) view.findViewById(R.id.ll_pingjunfen);
		ll_max = (LinearLayout) view.findViewById(R.id.ll_max);
		ll_upCount= (LinearLayout) view.findViewById(R.id.ll_upCount);
		ll_lowCount= (LinearLayout) view.findViewById(R.id.ll_downCount);
		return view;
	}
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.class_comparison);
	}
	@Override
	protected boolean hasActionBar() {
		return true;
	}
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		Log.d("kk", "size"+(checkedExam==null?0:checkedExam.size()));
		// A null or empty map sends no request, so the five columns stay empty.
		if(checkedExam!=null&&checkedExam.size()!=0){
			initData();
		}
		
	}
	private void initData() {
		Set<Long> allId = checkedExam.keySet();
		StringBuffer examid = new StringBuffer();
		// Every id gets a trailing comma, so ids 3 and 7 give "3,7," with a comma at the end as
		// well.
		for(Long id:allId){
			examid.append(id+",");
		}
		initOverallStatistics(examid.toString());
		
	}
	/**
	 * Set only from a non-empty response and read only by showTable.
	 */
	private List<ExmOverallStatistics> allStatistics;
	private void initOverallStatistics(String examId) {
		WebService.getInsance(getActivity()).getExmOverallStatisticsByExmIds(new ObjectRequest<ExmOverallStatistics, QXResponse<List<ExmOverallStatistics>>>() {

			@Override
			public void onRequestStart() {
				super.onRequestStart();
				showLoadingDialog();
			}
			@Override
			public void onResponse(QXResponse<List<ExmOverallStatistics>> response) {
				super.onResponse(response);
				dismissLoadingDialog();
				List<ExmOverallStatistics> result = response.getResult();
				// The reply is dropped when it is null or empty, or when the hosting activity is
				// gone or dead, since showTable builds its views from getActivity().
				if(result!=null&&result.size()!=0&&getActivity()!=null&&!ActivityUtils.getInstance().isDead(getActivity())){
					allStatistics = result;
					showTable();
					
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissLoadingDialog();
				if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())){
					EXToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.connection_failed));
					Log.d("wtf", "error:" + error.toString());
					
				}
				
			}
		}, examId);
		
	}
	/**
	 * Statistics row i is paired with the i-th exam in the map's iteration order, so the server
	 * list has to follow the order of the ids sent and hold no more rows than the map. Each call
	 * appends to the column layouts, so a second call would add a second set of cells.
	 */
	private void showTable() {
		ArrayList<ExmPush> Exams = new ArrayList<ExmPush>();
		for(Long id:checkedExam.keySet()){
			Exams.add(checkedExam.get(id));
		}
		for(int i=0;i<allStatistics.size();i++){
			CustomStatistView className = new CustomStatistView(getActivity(), Exams.get(i).getClazz().getName());
			String averageScore = allStatistics.get(i).getAverageScore()+"";
			// Longer text is rounded to one decimal before parsing, e.g. 86.66666 becomes "86.7".
			if(averageScore.length()>4){
				averageScore = String.valueOf(Math.round(Double.parseDouble(averageScore)*10)/10.0);
			}
			// The average is parsed again from the possibly shortened text and passed to
			// MathUtils.matchPoint with 1, then suffixed with 分. The highest score below goes the
			// same way without the string rounding step.
			CustomStatistView pingjunfen = new CustomStatistView(getActivity(), MathUtils.matchPoint(1, Double.parseDouble(averageScore))+"分");
			CustomStatistView maxScore= new CustomStatistView(getActivity(), MathUtils.matchPoint(1, allStatistics.get(i).getHighestScore())+"分");
			// Both counts are the sizes of the name lists on the statistics row, suffixed with 人,
			// not separately stored numbers.
			CustomStatistView upCount= new CustomStatistView(getActivity(), allStatistics.get(i).getAverage2highestNames().size()+"人");
			CustomStatistView lowCount= new CustomStatistView(getActivity(), allStatistics.get(i).getAverage2lowestNames().size()+"人");
			ll_upCount.addView(upCount);
			ll_lowCount.addView(lowCount);
			
			ll_class.addView(className);
			ll_pingjunfen.addView(pingjunfen);
			ll_max.addView(maxScore);
		}
	}

}
