package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Expression;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.List;

/**
 * The emoticon sets offered by the server, page by page. A row opens ExpressionDetailFragment,
 * where a set is added to or removed from the keyboard. If any set changed, leaving this list
 * returns "isRefresh" true through finishForResult.
 */
public class ExpressionListFragment extends RequestFragment<Expression> implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private ExSwipeRefreshLayout mPullToRefreshView;
	private ExpressionAdapter mAdapter;
	private boolean isRefresh;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.ex_homowork_layout_teacher, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
		mListView = (ListView) rootView.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	protected View onCreateAbsListView() {
		return mListView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		mAdapter = new ExpressionAdapter();
		mListView.setAdapter(mAdapter);
		requestFirstData();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	protected void requestData(final ObjectRequest<Expression, QXResponse<List<Expression>>> request, Pagination page) {
		// getExpressions is declared with a single Expression result, but the server answers a
		// page as an array, which ObjectRequest parses into a List; the response is handed on as
		// the list it is.
		WebService.getInsance(getActivity()).getExpressions(new ObjectRequest<Expression, QXResponse<Expression>>() {
			@Override
			public void onRequestStart() {
				request.onRequestStart();
			}

			@Override
			public void onResponse(QXResponse<Expression> response) {
				request.onResponse((QXResponse) response);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				request.onErrorResponse(error);
			}
		}, page.getPageNo() + "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Expression expression = (Expression) parent.getItemAtPosition(position);
		if (expression == null) {
			return;
		}
		startFragment(new ExpressionDetailFragment(expression) {
			@Override
			protected void finishForResult(Bundle bundle) {
				super.finishForResult(bundle);
				if (bundle.getBoolean("isRefresh", false)) {
					ExpressionListFragment.this.isRefresh = true;
				}
			}
		});
	}

	@Override
	public boolean back() {
		// Same contract as the detail page: a change is reported once, on leaving.
		if (isRefresh) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isRefresh", true);
			finishForResult(bundle);
			return true;
		}
		return super.back();
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.expression_mall);
	}

	private class ExpressionAdapter extends EXBaseAdapter<Expression> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.expression_list_item_layout, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Expression expression = getItem(position);
			ExUploadImageUtils.getInstance(parent.getContext()).display(expression.getCover(), holder.image);
			holder.tv_name.setText(expression.getTitle());
			holder.tv_des.setText(expression.getDescription());
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView image;
		TextView tv_name;
		TextView tv_des;
	}
}
