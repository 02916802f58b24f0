/*
 * Lists the materials of one knowledge point in a pull-to-refresh grid and opens a tapped material
 * in a web view. The calls must run in this order. onCreateContentView inflates the layout and
 * stores the refresh view and grid. The RequestFragment base then receives them through
 * onCreateAbsListView and onCreatePullToRefreshView. Next, onActivityPrepared attaches the adapter
 * and calls requestFirstData. The base class then calls requestData with a Pagination, and
 * requestData asks WebService for materials of pointId. KnowledgePPTAdapter renders each Material,
 * and onItemClick builds the detail URL from the same adapter item.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class KnowledgePPTFragment extends RequestFragment<Material> implements
		AdapterView.OnItemClickListener {
	private KnowledgePPTAdapter mAdapter;
	private ExSwipeRefreshLayout mPullToRefreshView;
	protected GridView mGridView;
	/**
	 * The no-argument constructor leaves this at 0, so requestData would then send "0" as the
	 * point id.
	 */
	private long pointId;

	public KnowledgePPTFragment(long pointId) {
		super();
		this.pointId = pointId;
	}

	public KnowledgePPTFragment() {
		super();
	}

	@Override
	protected View onCreateAbsListView() {
		// This returns the grid stored by onCreateContentView, so it is null if called before that
		// method has run.
		return mGridView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// The adapter is created here, before the first request, and onItemClick later reads items
		// from it.
		mPullToRefreshView.setCanRefresh(true);
		mAdapter = new KnowledgePPTAdapter();
		mGridView.setAdapter(mAdapter);

		requestFirstData();
	}

	@Override
	protected void requestData(
			ObjectRequest<Material, QXResponse<List<Material>>> request,
			Pagination pagination) {
		// The id is sent as decimal text, so for example pointId 42 becomes "42". The third
		// argument is always "0".
		WebService.getInsance(getActivity()).getMaterialsByKnowledgePointId(
				request, pointId + "", "0", pagination);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		// The layout is inflated with attachToRoot false, so the returned view is attached by the
		// caller.
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(
				container.getContext()).inflate(
				R.layout.knowledge_ppt_refresh_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) contentView
				.findViewById(R.id.pull_to_refresh);
		mGridView = (GridView) contentView.findViewById(R.id.grid_view);
		// This fragment itself handles grid taps, through onItemClick below.
		mGridView.setOnItemClickListener(this);
		return contentView;
	}

	private class KnowledgePPTAdapter extends EXBaseAdapter<Material> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated only when no recycled view is passed in. Its ViewHolder is
			// cached in the view's tag, so later calls skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ex_knowledge_ppt_item, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.avatar_teacher = (ImageView) convertView.findViewById(R.id.avatar_teacher);
				holder.avatar_name=(TextView)convertView.findViewById(R.id.avatar_name);
				holder.collect = (TextView) convertView.findViewById(R.id.tv_collect);
				
				ViewUtils.inject(holder, convertView);
				// The date field is made visible once, when the cell is created, and stays visible
				// when the cell is recycled.
				holder.date.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			}
			// Every displayed field is set again for each position, so a recycled cell shows none
			// of its previous material.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Material material = getItem(position);
			holder.title.setText(material.getName());
			holder.collect.setText(material.getCollectCount()+"");
			// getUser() must be non-null, because both the avatar and the name are read from it.
			App.getInstance(getActivity()).getBitmapUtils()
			.display(holder.avatar_teacher, material.getUser().getAvatar());
			holder.avatar_name.setText(material.getUser().getName());
				// A null or empty cover falls back to the default drawable. Setting an image in
				// both branches stops a recycled cell from showing another material's cover.
				if (material.getCover() != null
						&& !material.getCover().equals("")) {
					App.getInstance(getActivity()).getBitmapUtils()
							.display(holder.image, material.getCover());
				} else {
					holder.image.setImageResource(R.drawable.icon_knowledge_ppt);
				}

			// The creation time is turned into text by string concatenation and shown as is, with
			// no formatting.
			holder.date.setText(material.getCreateTime()+"");
			return convertView;
		}

		private class ViewHolder {
			private ImageView image;
			private ImageView avatar_teacher;
			private TextView avatar_name;
			private TextView collect;
			private TextView date;
			private TextView title;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the adapter's current item list.
		Material material = mAdapter.getItem(position);
		// Student accounts close the application instead of opening the material
		if(App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")){
			App.getInstance(getActivity()).finishApplication();
		}
		// Every branch opens VALDAVIO_PC/material/show/{userId}/{id}/{loginUid}?type=N&fid={id}.
		// For example, userId 7, id 15 and uid 3 give .../material/show/7/15/3?type=2&fid=15.
		// TYPE_JIAOFU uses type=3, and every other type uses type=2.
		if (material.getType() == Material.TYPE_ATTACHEMENT_WEIKE) {
			WebViewFragment materialDetailFragment = new WebViewFragment(
					App.VALDAVIO_PC
							+ "/material/show/"
							+ material.getUserId()
							+ "/"
							+ material.getId()
							+ "/"
							+ App.getInstance(getActivity()).getLoginUsers()
									.getColUid() + "?type=2&fid="
							+ material.getId()) {
				@Override
				public boolean canBack() {
					return true;
				}
			};
			startFragment(materialDetailFragment);
		} else if(material.getType() == Material.TYPE_JIAOFU) {
			// Only this branch passes type=3.
			WebViewFragment materialDetailFragment = new WebViewFragment(
					App.VALDAVIO_PC
							+ "/material/show/"
							+ material.getUserId()
							+ "/"
							+ material.getId()
							+ "/"
							+ App.getInstance(getActivity()).getLoginUsers()
									.getColUid() + "?type=3&fid="
							+ material.getId()) {
				@Override
				public boolean canBack() {
					return true;
				}
			};
			startFragment(materialDetailFragment);
		}else {
			// This branch builds the same type=2 URL as the first branch, so every type other than
			// TYPE_JIAOFU opens the same way.
			WebViewFragment materialDetailFragment = new WebViewFragment(
					App.VALDAVIO_PC
							+ "/material/show/"
							+ material.getUserId()
							+ "/"
							+ material.getId()
							+ "/"
							+ App.getInstance(getActivity()).getLoginUsers()
									.getColUid() + "?type=2&fid="
							+ material.getId()) {
				@Override
				public boolean canBack() {
					// Each detail page overrides canBack to return true, which lets it go back.
					return true;
				}
			};
			startFragment(materialDetailFragment);
		}
	}
}
