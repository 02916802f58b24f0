/*
 * Runs a full-screen popup with two panes: a teaching-plan list (ClazzKejianFragment) in one
 * container and a cloud file list (ClazzAntCloudFragment) in the other, switched by two tab
 * labels. Choosing a material or a cloud file builds a JsonProtocol command and plays the dismiss
 * animation, and the command is broadcast only after the animation ends. Closing normally moves
 * the task to the back instead of finishing, so the activity survives and onStart shows the
 * content again. Only a clazz_finish broadcast really finishes it. onCreate registers the activity
 * with App, the message connection and the broadcast listeners, and onDestroy undoes each of
 * these.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassCourseWarePopActivity extends BaseActivity implements
		View.OnClickListener, OnWSListener, BaseFragment.OnBroadcastRecieverListener {
	public static final int RESOURCE = 3;
	public static final int CLOUD_FILE = 4;
	/**
	 * Static, so it is shared by every instance. Only swichContent changes it: RESOURCE for the
	 * plan pane, CLOUD_FILE for the cloud pane.
	 */
	public static int type = RESOURCE;
	private View outView;
	private LinearLayout ll_content;
	private LinearLayout ll_back;
	private LinearLayout ll_delete;
	private TextView tv_ant_cloud;
	private TextView tv_teachplan;
	private FragmentManager fm;
	private FrameLayout fl_plan_container;
	private FrameLayout fl_cloud_container;
	private ArrayList<String> schedules;
	private ClazzKejianFragment kejianFragment;
	private ClazzAntCloudFragment cloudFragment;
	/**
	 * True while the plan pane is the one shown. It starts false, so the first notifyText uses its
	 * else branch, and which container is visible comes from the layout until a tab is tapped.
	 */
	private boolean isTeacherPlan = false;
	/**
	 * True when no dismiss animation is running. It turns false when the animation starts and true
	 * again when it ends; doFinishAnim and onBackPressed do nothing while it is false.
	 */
	private boolean isFinished = true;
	private boolean isCanOpenPdf = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_pop_layout);
		App.getInstance(this).saveClassCourseWareActivity(this);
		reSetDisplay();
		outView = findViewById(R.id.out_view);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_back = (LinearLayout) findViewById(R.id.back_pop);
		ll_delete = (LinearLayout) findViewById(R.id.delete_layout);
		tv_ant_cloud = (TextView) findViewById(R.id.tv_ant_cloud);
		tv_teachplan = (TextView) findViewById(R.id.tv_teach_plan);
		fl_plan_container = (FrameLayout) findViewById(R.id.fl_plan_container);
		fl_cloud_container = (FrameLayout) findViewById(R.id.fl_cloud_container);
		outView.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		ll_delete.setOnClickListener(this);
		tv_ant_cloud.setOnClickListener(this);
		tv_teachplan.setOnClickListener(this);
		Intent intent = getIntent();
		schedules = intent.getStringArrayListExtra("schedules");
		isCanOpenPdf = intent.getBooleanExtra("isCanOpenPdf", true);
		initFragment();
		notifyText();
		MsgConnection.getInstance(this).addWSListener(this);
		addOnBroadcastRecieverListener(this);
	}

	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		return super.moveTaskToBack(nonRoot);
	}

	@Override
	protected int getStatusBarColor() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		// The outside area and the delete button just dismiss the popup. The back button goes
		// through onBackPressed so that nested fragments can handle it first.
		if (v == outView) {
			doFinishAnim(null);
		} else if (v == ll_back) {
			onBackPressed();
		} else if (v == ll_delete) {
			doFinishAnim(null);
		} else if (v == tv_teachplan || v == tv_ant_cloud) {
			swichContent(v);
		}
	}

	/**
	 * Stretches the window to the full display size. onConfigurationChanged calls it again so the
	 * window follows a rotation.
	 */
	private void reSetDisplay() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 设置宽高
		lp.width = d.getWidth();
		lp.height = d.getHeight();
		getWindow().setAttributes(lp);
	}

	private void initFragment() {
		fm = getSupportFragmentManager();
		// The anonymous subclass sends each material chosen in the plan list to sendOpendFile.
		kejianFragment = new ClazzKejianFragment(schedules) {
			@Override
			public void onStartPath(Material item) {
				sendOpendFile(item);
			}

		};
		cloudFragment = new ClazzAntCloudFragment(null, isCanOpenPdf);
		// A chosen cloud file becomes a clazz_open_file command, which doFinishAnim broadcasts
		// once the popup has animated away.
		cloudFragment.setOnOPenCloudListener(new ClazzAntCloudFragment.OnOpenCloud() {

			@Override
			public void onOpen(final CloudFile item) {
				post(new Runnable() {
					@Override
					public void run() {
						JsonProtocol protocol = new JsonProtocol();
						protocol.setCommand("clazz_open_file");
						protocol.put("CloudFile", item);
						doFinishAnim(protocol);
					}
				});

			}
		});
		// Both panes are created up front in their own containers, so switching tabs only toggles
		// visibility and each pane keeps its state.
		fm.beginTransaction().replace(R.id.fl_plan_container, kejianFragment)
				.commit();
		fm.beginTransaction().replace(R.id.fl_cloud_container, cloudFragment)
				.commit();
	}

	/**
	 * Wraps the material in a clazz_open_material command. Like the cloud path, it is broadcast by
	 * doFinishAnim after the animation, not right away.
	 */
	private void sendOpendFile(Material item) {
		final JsonProtocol protocol = new JsonProtocol();
		protocol.setCommand("clazz_open_material");
		protocol.put("Material", item);
		post(new Runnable() {
			@Override
			public void run() {
				doFinishAnim(protocol);
			}
		});

	}

	/**
	 * Tapping the tab that is already shown changes neither the panes nor type; notifyText still
	 * redraws the colours from isTeacherPlan.
	 */
	private void swichContent(View v) {
		if (v == tv_teachplan) {
			if (!isTeacherPlan) {
				fl_plan_container.setVisibility(View.VISIBLE);
				fl_cloud_container.setVisibility(View.GONE);
				isTeacherPlan = true;
				type = RESOURCE;
			}
		} else if (v == tv_ant_cloud) {
			if (isTeacherPlan) {
				fl_cloud_container.setVisibility(View.VISIBLE);
				fl_plan_container.setVisibility(View.GONE);
				isTeacherPlan = false;
				type = CLOUD_FILE;
			}
		}
		notifyText();
	}

	private void notifyText() {
		if (isTeacherPlan) {
			tv_ant_cloud.setTextColor(Color.WHITE);
			tv_ant_cloud.setBackgroundResource(R.drawable.white_left_stroke_bf);
			tv_teachplan.setTextColor(Color.rgb(111, 173, 226));
			tv_teachplan
					.setBackgroundResource(R.drawable.white_right_stroke_af);
		} else {
			tv_ant_cloud.setTextColor(Color.rgb(111, 173, 226));
			tv_ant_cloud.setBackgroundResource(R.drawable.white_left_stroke_af);
			tv_teachplan.setTextColor(Color.WHITE);
			tv_teachplan
					.setBackgroundResource(R.drawable.white_right_stroke_bf);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The end of the dismiss animation hides ll_content and disables outView before moving the
		// task back, so both are restored here when the activity returns to the front.
		outView.setClickable(true);
		ll_content.setVisibility(View.VISIBLE);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void doFinishAnim(final JsonProtocol protocol) {
		// A call made while an animation is running is ignored, along with its protocol.
		if (isFinished) {
			outView.setClickable(false);
			// 点击btn,按钮滑动消失
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.pop_dismiss);
			animation.setFillBefore(true);
			ll_content.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					isFinished = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ll_content.setVisibility(View.GONE);
					App.getInstance(getApplicationContext())
							.setStartPlanActivity(false);
					moveTaskToBack(false);
					isFinished = true;
					if (protocol != null) {
						sendBroadcast(protocol);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance(this).clearClassCourseWareActivity();
		MsgConnection.getInstance(this).removeWSListener(this);
		removeOnBroadcastRecieverListener(this);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void finish() {
		super.finish();
		// Exit plays pop_dismiss with no animation for the activity that is revealed.
		overridePendingTransition(0, R.anim.pop_dismiss);
	}

	@Override
	public void onBackPressed() {
		// Back presses during the dismiss animation are swallowed.
		if (!isFinished) {
			return;
		}
		BaseFragment mTopFragment = null;
		List<BaseFragment> con = new ArrayList<BaseFragment>();
		// The cloud container is checked first. If neither is visible, the chain stays empty and
		// the press goes straight to the finishing step.
		if(fl_cloud_container.getVisibility()==View.VISIBLE){
			mTopFragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fl_cloud_container);
			getCurrrentFragment(mTopFragment, con);
		}else if(fl_plan_container.getVisibility()==View.VISIBLE){
			mTopFragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fl_plan_container);
			getCurrrentFragment(mTopFragment, con);
		}
		
		boolean isIntercepted = false;
		// The chain is built outermost first, so after the reverse the index loop visits outer to
		// inner and the for-each visits inner to outer. For TabHost → Pager → Leaf, interception
		// is checked on TabHost, Pager, Leaf, and back() is offered to Leaf, Pager, TabHost.
		Collections.reverse(con);
		boolean isCanFinish = true;

		if (con.size() > 0) {
			for (int i = con.size() - 1; i >= 0; i--) {
				BaseFragment f = con.get(i);
				// The first fragment that claims interception decides alone: its back() returning
				// true keeps the popup open, and no other fragment's back() runs.
				if (f.intercepteBack()) {
					isIntercepted = true;
					if (f.back()) {
						isCanFinish = false;
					}
					break;
				}
			}
		}

		if (!isIntercepted) {
			for (BaseFragment base : con) {
				if (base.back()) {
					isCanFinish = false;
					break;
				}
			}
		}

		if (isCanFinish) {

			// With an empty back stack the popup is dismissed. Otherwise exactly one entry is
			// popped after the saved-state flag is cleared.
			int count = getSupportFragmentManager().getBackStackEntryCount();
			if (count == 0) {
				doFinishAnim(null);
			} else {
				FragmentManager manager = getSupportFragmentManager();
				checkOnsaved(manager);
				manager.popBackStack();
			}
		}
	}

	/**
	 * Walks down from the container's fragment through nested content and appends each level to
	 * con, stopping at the first null. Tab hosts and pagers prefer findContentFragment and fall
	 * back to the current tab or page; other fragments descend only through findContentFragment.
	 */
	private void getCurrrentFragment(BaseFragment top, List<BaseFragment> con) {
		if (top == null) {
			return;
		}
		con.add(top);
		if (top instanceof TabHostFragment) {
			BaseFragment content = top.findContentFragment();
			if (content != null) {
				getCurrrentFragment(content, con);
			} else {
				TabHostFragment t = (TabHostFragment) top;
				BaseFragment fr = (BaseFragment) t.getCurrentTabFragment();
				if (fr != null) {
					getCurrrentFragment(fr, con);
				}
			}
		} else if (top instanceof PagerFragment) {
			BaseFragment c = top.findContentFragment();
			if (c == null) {
				PagerFragment p = (PagerFragment) top;
				BaseFragment fr = p.getCurrentFragment();
				if (fr != null) {
					getCurrrentFragment(fr, con);
				}
			} else {
				getCurrrentFragment(c, con);
			}

		} else {
			BaseFragment c = top.findContentFragment();
			if (c != null) {
				getCurrrentFragment(c, con);
			}
		}
	}

	/**
	 * Uses reflection to set FragmentManager's private mStateSaved to false, so popBackStack does
	 * not throw the IllegalStateException raised after state has been saved. getDeclaredField
	 * looks only at the runtime class; when the field is not found there, the exception is printed
	 * and popBackStack runs anyway.
	 */
	protected void checkOnsaved(FragmentManager manager) {
		Field mStateSaved;
		try {
			mStateSaved = manager.getClass().getDeclaredField("mStateSaved");
			mStateSaved.setAccessible(true);
			mStateSaved.set(manager, false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMessage(JsonProtocol protocol) {

	}

	/**
	 * Socket warnings and errors both dismiss the popup to the background.
	 */
	@Override
	public void onWarn(String warn) {
		doFinishAnim(null);
	}

	@Override
	public void onError(String error) {
		doFinishAnim(null);
	}

	@Override
	public void onReceive(JsonProtocol data) {
		String command = data.getCommand();
		// clazz_error only hides the popup, while clazz_finish ends the activity through the
		// finish override and its exit animation.
		if ("clazz_error".equals(command)) {
			doFinishAnim(null);
		} else if ("clazz_finish".equals(command)) {
			finish();
		}

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onConnect(boolean isReconnect) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		reSetDisplay();
	}
}
