/*
 * Shows the signed-in user's wallet: a coin balance, entry points to several server web pages, and
 * two grids of owned equipment. Layout views are bound once in initView; onActivityPrepared then
 * picks which sections to show by the user's type and creates the two grid adapters. Each
 * pull-to-refresh clears the shared equipment lists and adapters and fires asynchronous requests
 * whose callbacks fill the balance text and the grids. Every web page is opened as a
 * WebViewFragment whose onDestroy asks the refresh layout to auto-refresh, so returning from a
 * page starts another round of requests.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.UserEquipment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SelfWalletFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private ExSwipeRefreshLayout refreshLayout;

	private TextView antMoney;


	private LinearLayout chongZhiLayout;

	private LinearLayout tiXianLayout;
	private ImageView tiXianImage;
	private TextView tiXianText;

	private LinearLayout jiaoYiRecordLayout;


	private LinearLayout tiXianRecordLayout;

	private LinearLayout tiXianZhangHaoLayout;

	private LinearLayout self;
	private LinearLayout selfJiNeng;
	private LinearLayout selfDaoJu;


	private TextView gouMaiDaoJu;

	private TextView gouMaiJiNeng;

	private RelativeLayout allLayout;
	/**
	 * One adapter instance per grid; both are created in onActivityPrepared, so they are null
	 * until then.
	 */
	private EquipmentAdapter daoJuAdapter;
	private EquipmentAdapter jiNengAdapter;
	private GridView gridView_JiNeng;
	private GridView gridView_DaoJu;

	/**
	 * Scratch lists filled by the equipment response callback and cleared again at the start of
	 * every refresh and every response, so they never carry entries over from an earlier response.
	 */
	private List<UserEquipment> daoJuEquipments = new ArrayList<>();
	private List<UserEquipment> jiNengEquipments = new ArrayList<>();
	private View lineDaoJu;
	private View lineJiNeng;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.wallet_layout, container, false);
		initView(rootView);
		return rootView;
	}

	/**
	 * All lookups must succeed against wallet_layout, because each result is used right away to
	 * attach listeners.
	 */
	private void initView(View rootView) {
		chongZhiLayout = (LinearLayout) rootView.findViewById(R.id.chongzhiLayout);
		antMoney = (TextView) rootView.findViewById(R.id.antMoney);
		refreshLayout = (ExSwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
		tiXianLayout = (LinearLayout) rootView.findViewById(R.id.tiXianLayout);
		tiXianText = (TextView) rootView.findViewById(R.id.tiXianText);
		tiXianImage = (ImageView) rootView.findViewById(R.id.tiXianImage);
		self = (LinearLayout) rootView.findViewById(R.id.self);
		jiaoYiRecordLayout = (LinearLayout) rootView.findViewById(R.id.jiaoYiRecordLayout);
		tiXianRecordLayout = (LinearLayout) rootView.findViewById(R.id.tiXianRecordLayout);
		tiXianZhangHaoLayout = (LinearLayout) rootView.findViewById(R.id.tiXianZhangHaoLayout);
		gouMaiDaoJu = (TextView) rootView.findViewById(R.id.gouMaiDaoJu);
		gouMaiJiNeng = (TextView) rootView.findViewById(R.id.gouMaiJiNeng);
		selfJiNeng = (LinearLayout) rootView.findViewById(R.id.selfJiNeng);
		selfDaoJu = (LinearLayout) rootView.findViewById(R.id.selfDaoJu);
		allLayout = (RelativeLayout) rootView.findViewById(R.id.all_layout);
		gridView_DaoJu = (GridView) rootView.findViewById(R.id.gridView_DaoJu);
		gridView_JiNeng = (GridView) rootView.findViewById(R.id.gridView_JiNeng);
		lineDaoJu = rootView.findViewById(R.id.lineDaoJu);
		lineJiNeng = rootView.findViewById(R.id.lineJiNeng);
		refreshLayout.setOnRefreshListener(this);
		chongZhiLayout.setOnClickListener(this);
		tiXianLayout.setOnClickListener(this);
		// Both grids are disabled, so they only display items and do not act on item taps.
		gridView_DaoJu.setEnabled(false);
		gridView_JiNeng.setEnabled(false);
		jiaoYiRecordLayout.setOnClickListener(this);
		tiXianRecordLayout.setOnClickListener(this);
		tiXianZhangHaoLayout.setOnClickListener(this);
		gouMaiDaoJu.setOnClickListener(this);
		refreshLayout.setCanRefresh(true);
		gouMaiJiNeng.setOnClickListener(this);
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		// Asks the custom refresh layout to auto-refresh; the section visibility and adapters are
		// set up right after this call.
		refreshLayout.autoRefresh();

		// Users of type "TEAC" see the self section and no equipment grids. Every other type sees
		// both grid sections instead, and the tiXian entry is relabelled as a transaction record
		// with a matching icon.
		if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
			self.setVisibility(View.VISIBLE);
			selfDaoJu.setVisibility(View.GONE);
			selfJiNeng.setVisibility(View.GONE);
		} else {

			self.setVisibility(View.GONE);
			selfDaoJu.setVisibility(View.VISIBLE);
			selfJiNeng.setVisibility(View.VISIBLE);
			// For non-"TEAC" users this relabelling matches onClick, where the same entry opens
			// the bills page rather than the cash page.
			tiXianImage.setImageResource(R.drawable.icon_jiaoyijilu);
			tiXianText.setText(getResources().getString(R.string.Transaction_record));

		}
		daoJuAdapter = new EquipmentAdapter();
		jiNengAdapter = new EquipmentAdapter();
		gridView_DaoJu.setAdapter(daoJuAdapter);
		gridView_JiNeng.setAdapter(jiNengAdapter);
	}

	/**
	 * Requests the balance for the current ident; the view only changes when a non-null result
	 * arrives.
	 */
	public void refreshAntNum() {
		WebService.getInsance(getActivity()).getUserAntBoinCount(new ObjectRequest<Integer, QXResponse<Integer>>() {
			@Override
			public void onRequestStart() {
				super.onRequestStart();
			}

			@Override
			public void onResponse(QXResponse<Integer> response) {
				super.onResponse(response);
				// allLayout is made visible only by a non-null count, so a null result leaves the
				// previous text and visibility unchanged.
				if (response.getResult() != null) {
					allLayout.setVisibility(View.VISIBLE);
					antMoney.setText("" + String.valueOf(response.getResult()));
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// A failed request only shows the error message as a toast; the balance shown
				// before stays on screen.
				ToastUtils.getInstance(getActivity()).show(error.getMessage());
			}
		}, App.getInstance(getActivity()).getIdent());

	}

	/**
	 * Clears the two lists and adapters when a response arrives and then fills them, so each
	 * response replaces the entries shown before it.
	 */
	public void refreshEquipmentsData() {

		// The callback runs asynchronously and writes into the fragment's shared lists and
		// adapters.
		WebService.getInsance(getActivity()).getUserEquipments(new ObjectRequest<UserEquipment, QXResponse<List<UserEquipment>>>() {
			@Override
			public void onResponse(QXResponse<List<UserEquipment>> response) {
				super.onResponse(response);
				daoJuEquipments.clear();
				jiNengEquipments.clear();
				daoJuAdapter.clear();
				jiNengAdapter.clear();
				// Splits the result by equipment type into the two lists, then loads each adapter.
				// For example, types 1, 2 and 1 put two entries in daoJuEquipments and one in
				// jiNengEquipments, and both grids and lines become visible.
				if (response.getResult() != null && response.getResult().size() != 0) {
					Log.d("xgw2", "size::::" + response.getResult().size());
					for (int i = 0; i < response.getResult().size(); i++) {
						UserEquipment userEquipment = response.getResult().get(i);
						// type 1 is an item, anything else a skill
						if (userEquipment.getEquipment().getType() == 1) {
							daoJuEquipments.add(userEquipment);
						} else {
							jiNengEquipments.add(userEquipment);
						}
					}

					daoJuAdapter.addAll(daoJuEquipments);
					jiNengAdapter.addAll(jiNengEquipments);

					// Each grid and its divider line are hidden when its list is empty; with all
					// entries of type 1, only the jiNeng grid and line are hidden.
					if (daoJuEquipments.size() == 0) {
						lineDaoJu.setVisibility(View.GONE);
						gridView_DaoJu.setVisibility(View.GONE);
					} else {
						lineDaoJu.setVisibility(View.VISIBLE);
						gridView_DaoJu.setVisibility(View.VISIBLE);
					}

					if (jiNengEquipments.size() == 0) {
						lineJiNeng.setVisibility(View.GONE);
						gridView_JiNeng.setVisibility(View.GONE);
					} else {
						lineJiNeng.setVisibility(View.VISIBLE);
						gridView_JiNeng.setVisibility(View.VISIBLE);
					}

				} else {
					// A null or empty result hides both grids and both lines.
					lineJiNeng.setVisibility(View.GONE);
					gridView_JiNeng.setVisibility(View.GONE);
					lineDaoJu.setVisibility(View.GONE);
					gridView_DaoJu.setVisibility(View.GONE);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// On error only the two lines are hidden; the grids keep whatever visibility they
				// had.
				lineJiNeng.setVisibility(View.GONE);
				lineDaoJu.setVisibility(View.GONE);
			}
		}, App.getInstance(getActivity()).getIdent());
	}


	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return getResources().getString(R.string.My_wallet);
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view by identity with a field set in initView, builds a
		// URL from PHONE_SERVICE_ROOT and the current ident, and opens it as a web page whose
		// destruction triggers a refresh.
		if (v == chongZhiLayout) {

			// The recharge URL carries the ident twice, as /user/recharge/<ident>/<ident>.
			startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/user/recharge/" + App.getInstance(getActivity()).getIdent() + "/" + App.getInstance(getActivity()).getIdent()) {
				@Override
				public void onDestroy() {
					super.onDestroy();
					refreshLayout.autoRefresh();
				}
			});
		} else if (v == tiXianLayout) {
			// Same user-type split as in onActivityPrepared: "TEAC" users get the cash page,
			// others the same bills page that jiaoYiRecordLayout opens.
			if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {

				startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/cash/" + App.getInstance(getActivity()).getIdent()) {
					@Override
					public void onDestroy() {
						super.onDestroy();
						refreshLayout.autoRefresh();
					}
				});
			} else {

				startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getBills/" + App.getInstance(getActivity()).getIdent()) {
					@Override
					public void onDestroy() {
						super.onDestroy();
						refreshLayout.autoRefresh();
					}
				});
			}

		} else if (v == tiXianZhangHaoLayout) {

			startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/cash/user_info/" + App.getInstance(getActivity()).getIdent() + "/center") {
				@Override
				public void onDestroy() {
					super.onDestroy();
					refreshLayout.autoRefresh();
				}
			});

		} else if (v == jiaoYiRecordLayout) {

			startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getBills/" + App.getInstance(getActivity()).getIdent()) {
				@Override
				public void onDestroy() {
					super.onDestroy();
					refreshLayout.autoRefresh();
				}
			});
		} else if (v == gouMaiDaoJu || v == gouMaiJiNeng) {
			// Both buy entries open the same equipment page.
			startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getEquipments/" + App.getInstance(getActivity()).getIdent()) {
				@Override
				public void onDestroy() {
					super.onDestroy();
					refreshLayout.autoRefresh();
				}
			});
		} else if (v == tiXianRecordLayout) {

			startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/cash/list/" + App.getInstance(getActivity()).getIdent()) {
				@Override
				public void onDestroy() {
					super.onDestroy();
					refreshLayout.autoRefresh();
				}
			});

		}
	}

	@Override
	public void onRefresh() {

		// Clears the lists and adapters before any request returns, so the grids are emptied as
		// soon as a refresh starts.
		daoJuEquipments.clear();
		jiNengEquipments.clear();
		jiNengAdapter.clear();
		daoJuAdapter.clear();

		refreshAntNum();

		// Equipment is requested only for users of type "STUD"; the balance is requested for every
		// user.
		if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
			refreshEquipmentsData();
		}
		// Calls setRefreshing(false) right after the requests are sent, without waiting for their
		// callbacks.
		refreshLayout.setRefreshing(false);
	}

	/**
	 * Inner (non-static) adapter, so it can reach the fragment's activity to get the app's bitmap
	 * loader.
	 */
	public class EquipmentAdapter extends EXBaseAdapter<UserEquipment> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and tags a holder only for new rows; recycled rows reuse the holder stored
			// in their tag.
			if (convertView == null) {
				ViewHolder viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_daoju_layout, parent, false);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.wanjian_image);
				convertView.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			UserEquipment item = getItem(position);
			// The label is the equipment name, the letter x, then the count; a name "Shield" with
			// count 3 reads "Shieldx3".
			holder.title.setText(item.getEquipment().getName() + "x" + item.getCount());
			App.getInstance(getActivity()).getBitmapUtils().display(holder.image, item.getEquipment().getIcon());

			return convertView;
		}

		public class ViewHolder {
			TextView title;
			ImageView image;

		}

	}
}
