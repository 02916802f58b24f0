/*
 * Lets the user search live classes by keyword and open a result in a web view. The action bar
 * holds a back icon, a text field and a search icon. onClick reads the trimmed text into
 * searchContent, clears the list and asks the RequestFragment base class to load the first page;
 * the base class in turn calls requestData to send the keyword, the user id and the pagination to
 * the web service. Pull-to-refresh is turned off, so new results come only from the search icon.
 * The adapter highlights the keyword inside the teacher, school, subject and title of each result,
 * and a tap opens that result's page by its live-info id.
 */
package com.valdavio.littleant;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.SearchLiveInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.TextViewUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class LivedClassesSearchFragment extends RequestFragment<SearchLiveInfo> implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView imBack;
	private EditText etContent;
	private ImageView imSearch;
	private ExSwipeRefreshLayout refreshLayout;
	private ListView lv;
	private MyAdapter mAdapter;
	private InputMethodManager imm;
	/**
	 * Holds the last keyword submitted; it is set only in onClick after the empty check, and it is
	 * read by requestData and by the adapter for highlighting.
	 */
	private String searchContent;
	
	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected View onCreateAbsListView() {
		return lv;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return refreshLayout;
	}
	@Override
	protected void requestData(ObjectRequest<SearchLiveInfo, QXResponse<List<SearchLiveInfo>>> request,
			Pagination pagination) {
		// Passes the whole Pagination object along with the current keyword, so each page request
		// repeats the last search.
		WebService.getInsance(App.getContext()).searchLiveInfosByKeywords(request, 
				App.getInstance(getActivity()).getLoginUsers().getColUid()+""
				,searchContent,pagination);
		
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.lived_searche_layout, container, false);
		refreshLayout = (ExSwipeRefreshLayout) view.findViewById(R.id.refresh);
		lv = (ListView) view.findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		return view;
	}

	
	@Override
	protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup container) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.search_actionbar, container,false);
		imBack = (ImageView) view.findViewById(R.id.logo);
		etContent = (EditText) view.findViewById(R.id.editTitle);
		// The text field takes focus as soon as the action bar is built, so the keyboard shown
		// later targets it.
		etContent.requestFocus();
		imSearch = (ImageView) view.findViewById(R.id.right_logo);
		imSearch.setOnClickListener(this);
		imBack.setOnClickListener(this);
		return view;
	
	}
	
	
	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// Pull-to-refresh is disabled, which leaves the search icon as the only way to reload.
		refreshLayout.setCanRefresh(false);
		mAdapter = new MyAdapter();
		lv.setAdapter(mAdapter);
		// The keyboard is opened once the list and adapter are ready, so the user can type
		// straight away.
		showInputSoftKeyBoard();
	}
	/**
	* 显示软件盘
	*/
	private void showInputSoftKeyBoard(){
        // The input manager is looked up once and cached in imm for both showing and hiding the
        // keyboard.
        if(imm==null)
        	imm= (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                // SHOW_FORCED asks for the keyboard even though the user has not touched the
                // field.
                imm.showSoftInput(etContent,InputMethodManager.SHOW_FORCED);
	}

	/**
	* 隐藏软件盘
	*/
	private void HideInputSoftKeyBoard(){
         if(imm==null)
         	imm= (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        	 // Uses the text field's window token, so the keyboard is hidden for the window that
        	 // holds the action bar.
        	 imm.hideSoftInputFromWindow(etContent.getWindowToken(),0);
 }

	public void parseTextColor(TextView textView, String target) {
		// Colours the first occurrence of searchContent in target; for example, the target "math
		// class" with the keyword "class" gives a span from 5 to 10.
		int fstart = target.indexOf(searchContent);
		int fend = fstart + searchContent.length();
		SpannableStringBuilder style = new SpannableStringBuilder(target);
		// SPAN_EXCLUSIVE_INCLUSIVE gives the colour to text inserted right after the span, but not
		// to text inserted before it.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#9cc232")), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(style);
	}

	/**
	 * 返回时隐藏键盘并关闭，搜索时重新请求数据
	 */
	@Override
	public void onClick(View v) {
		if (v == imBack) {
			HideInputSoftKeyBoard();
			finish();
		} else if (v == imSearch) {
			// The text is trimmed first, so input made only of spaces counts as empty and shows a
			// toast instead of searching.
			String content = etContent.getText().toString().trim();
			if (content == null || content.equals("")) {
				EXToastUtils.getInstance(App.getContext()).show(ResUtils.getString(R.string.input_content_cannot_be_empty));
				return;
			}
			searchContent = content;
			// Old results are cleared before the new first page is requested, so results from two
			// searches are not mixed.
			if(mAdapter.getDatas().size()>0){
				mAdapter.clear();
			}
			requestFirstData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The numeric id is turned into a string and put into the same show address used by the
		// lived classes grid, after the user id.
		String livhInfoId=mAdapter.getDatas().get(position).getLiveInfoId()+"";
		enterVideoDetail(livhInfoId);
	}

	private void enterVideoDetail(String id) {
		startFragment(new WebViewFragment(App.VALDAVIO_PC + "/liveinfo/show/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "/" + id));
	}

	static class Holder {
		public TextView name;
		public TextView school;
		public TextView subject;
		public TextView title;
		public CircleImageView image;
	}

	class MyAdapter extends EXBaseAdapter<SearchLiveInfo> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// New rows are inflated and their holder is stored as the tag; recycled rows take the
			// holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_class, parent,false);
				holder = new Holder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.school = (TextView) convertView.findViewById(R.id.school);
				holder.subject = (TextView) convertView.findViewById(R.id.subject);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.image = (CircleImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			SearchLiveInfo dataEntity = getItem(position);
			String name = dataEntity.getTeacherName();
			String school = dataEntity.getSchoolName();
			String subject = dataEntity.getCourseName();
			String title = dataEntity.getLiveInfoTitle();

			// Each of the four fields is checked for the keyword on its own; a field that contains
			// it is coloured with the same green, and any other field is set as plain text.
			if (name.contains(searchContent)) {
				TextViewUtils.ChangeColor(holder.name, searchContent, name, "#9cc232");
			} else {
				holder.name.setText(name);
			}
			if (school.contains(searchContent)) {
				TextViewUtils.ChangeColor(holder.school, searchContent, school, "#9cc232");
			} else {
				holder.school.setText(school);
			}
			if (subject.contains(searchContent)) {
				TextViewUtils.ChangeColor(holder.subject, searchContent, subject, "#9cc232");
			} else {
				holder.subject.setText(subject);
			}
			if (title.contains(searchContent)) {
				TextViewUtils.ChangeColor(holder.title, searchContent, title, "#9cc232");
			} else {
				holder.title.setText(title);
			}
			// The teacher's avatar is loaded through the app's shared bitmap loader into the round
			// image view.
			App.getContext().getBitmapUtils().display(holder.image, dataEntity.getUser().getAvatar());
			Log.d("wtf",
					"name**" + dataEntity.getTeacherName() + "school**"
							+ dataEntity.getSchoolName() + "subject**"
							+ dataEntity.getCourseName() + "title**"
							+ dataEntity.getLiveInfoTitle() + "LiveInfoId**"
							+ dataEntity.getLiveInfoId());
			return convertView;
		}
	}
}
