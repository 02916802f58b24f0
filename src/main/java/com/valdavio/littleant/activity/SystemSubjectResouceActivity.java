/*
 * Hosts a full-screen resource picker panel with two switchable tabs: a web view of subject
 * resources and a teaching-plan list, each in its own fragment container. Either fragment pushes
 * the chosen ids as a "pushSubjecShowContentUrl" message over the class connection and then runs
 * the dismiss animation. Dismissal hides the content and moves the task to the back instead of
 * finishing, and onStart makes the panel visible again. The isFinished flag is shared by the
 * dismiss animation and back handling, so back presses are ignored while the animation runs.
 * Warnings or errors from the message connection also dismiss the panel.
 */
package com.valdavio.littleant.activity;

import android.annotation.TargetApi;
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

import com.valdavio.littleant.App;
import com.valdavio.littleant.ClazzJXJD_SubjectFragment;
import com.valdavio.littleant.PagerFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.SystemSubjectResouceWebFragment;
import com.valdavio.littleant.TabHostFragment;
import com.valdavio.littleant.WebViewFragment;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemSubjectResouceActivity extends BaseActivity implements
		View.OnClickListener,OnWSListener {
	/**
	 * True while no dismiss animation is running; it is cleared when the animation starts and set
	 * again when it ends.
	 */
	private boolean isFinished = true;
	private LinearLayout ll_content;
	private LinearLayout ll_back;
	private LinearLayout ll_delete;
	private LinearLayout ll_refresh;
	private TextView tv_ant_cloud,tv_teachplan;
	private FrameLayout fl_plan_container;
	private FrameLayout fl_cloud_container;
	private View outView;
	private FragmentManager fm;
	private SystemSubjectResouceWebFragment subject_fragment;
	private ClazzJXJD_SubjectFragment plan_fragment;
	/**
	 * Web fragments in the order they were entered, with the root subject fragment first; refresh
	 * acts on the last one, and removeFragment drops entries from outside.
	 */
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
	/**
	 * Starts false, so the cloud tab is treated as selected until the user switches.
	 */
	private boolean isTeacherPlan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_subject_resouce_layout);
		// Registers this instance with the application; onDestroy clears the registration.
		App.getInstance().saveSystemSubjectActivity(this);
		// Runs before the views are bound so the window already covers the whole display.
		reSetDisplay();
		outView = findViewById(R.id.out_view);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_back = (LinearLayout) findViewById(R.id.back_pop);
		ll_delete = (LinearLayout) findViewById(R.id.delete_layout);
		ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
		fl_plan_container = (FrameLayout) findViewById(R.id.fl_plan_container);
		fl_cloud_container = (FrameLayout) findViewById(R.id.subject_web_container);
		ll_refresh.setOnClickListener(this);
		tv_ant_cloud = (TextView) findViewById(R.id.tv_ant_cloud);
		tv_teachplan = (TextView) findViewById(R.id.tv_teach_plan);
		tv_ant_cloud.setOnClickListener(this);
		tv_teachplan.setOnClickListener(this);
		outView.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		ll_delete.setOnClickListener(this);
		initFragment();
		// Only onWarn and onError react to the connection; the listener is removed in onDestroy.
		MsgConnection.getInstance(this).addWSListener(this);
	}
	@Override
	protected int getStatusBarColor() {
		return 0;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Restores what doFinishAnim turned off, so the panel shows again when the moved-back task
		// returns to the front.
		outView.setClickable(true);
		ll_content.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == outView) {
			doFinishAnim();
		} else if (v == ll_back) {
			onBackPressed();
		} else if (v == ll_delete) {
			doFinishAnim();
		} else if (v == ll_refresh) {
			refresh();
		}else if (v == tv_ant_cloud || v==tv_teachplan) {
			swichContent(v);
		}
	}

	private void initFragment(){
		fm = getSupportFragmentManager();
		String uid = App.getInstance().getLoginUsers().getColUid()+"";
		// The URL carries the login user's uid as ident and fileId=-1, for example
		// "?ident=42&fileId=-1" for uid 42.
		String a = App.CLASS_PUSH_SUJBECT+"?ident="+uid+"&fileId=-1";
		subject_fragment = new SystemSubjectResouceWebFragment(a);
		subject_fragment.setOnSubjectListener(new SystemSubjectResouceWebFragment.OnSubjectListener() {
			@Override
			public void onEnter(WebViewFragment fragment) {
				// Each page the web fragment opens is stacked here so refresh reaches the page now
				// on screen.
				fragments.add(fragment);
			}
			@Override
			public void onPush(String sids) {
				JsonProtocol protocol = new JsonProtocol("pushSubjecShowContentUrl");
				protocol.put("sids", sids);
				ClazzConnection.getInstance(SystemSubjectResouceActivity.this).send(protocol);
				ToastUtils.getInstance(SystemSubjectResouceActivity.this).show(R.string.push_success);
				// The dismiss animation is queued with post rather than started inside the
				// callback.
				post(new Runnable() {
					@Override
					public void run() {
						doFinishAnim();
					}
				});
			}
		});
		fm.beginTransaction().replace(R.id.subject_web_container, subject_fragment).commit();
		fragments.add(subject_fragment);

		plan_fragment = new ClazzJXJD_SubjectFragment() {

			@Override
			public void push(String sids) {
				JsonProtocol protocol = new JsonProtocol("pushSubjecShowContentUrl");
				protocol.put("sids", sids);
				ClazzConnection.getInstance(getActivity()).send(protocol);
				ToastUtils.getInstance(getActivity()).show(R.string.push_success);
				post(new Runnable() {
					@Override
					public void run() {
						SystemSubjectResouceActivity.this.doFinishAnim();
					}
				});
			}
		};

		fm.beginTransaction().replace(R.id.fl_plan_container, plan_fragment).commit();
		notifyText();
	}
	/**
	 * Only acts when the tapped tab differs from the current one, so tapping the active tab just
	 * recolours it; the refresh button is shown only on the cloud tab because refresh only targets
	 * web fragments.
	 */
	private void swichContent(View v){
		if (v == tv_teachplan) {
			if (!isTeacherPlan) {
				ll_refresh.setVisibility(View.GONE);
				fl_plan_container.setVisibility(View.VISIBLE);
				fl_cloud_container.setVisibility(View.GONE);
				isTeacherPlan = true;
			}

		}else  if(v == tv_ant_cloud){
			if (isTeacherPlan) {
				ll_refresh.setVisibility(View.VISIBLE);
				fl_cloud_container.setVisibility(View.VISIBLE);
				fl_plan_container.setVisibility(View.GONE);
				isTeacherPlan = false;
			}
		}
		notifyText();
	}
	/**
	 * The selected tab gets the blue text rgb(111,173,226) and its "_af" background, and the other
	 * tab gets white text and its "_bf" background.
	 */
	private void notifyText(){
		if (isTeacherPlan) {
			tv_ant_cloud.setTextColor(Color.WHITE);
			tv_ant_cloud.setBackgroundResource(R.drawable.white_left_stroke_bf);
			tv_teachplan.setTextColor(Color.rgb(111, 173, 226));
			tv_teachplan.setBackgroundResource(R.drawable.white_right_stroke_af);
		}else{
			tv_ant_cloud.setTextColor(Color.rgb(111, 173, 226));
			tv_ant_cloud.setBackgroundResource(R.drawable.white_left_stroke_af);
			tv_teachplan.setTextColor(Color.WHITE);
			tv_teachplan.setBackgroundResource(R.drawable.white_right_stroke_bf);
		}
	}
	private void refresh(){
		int size = fragments.size();
		if (size == 0) return;
		BaseFragment baseFragment = fragments.get(size-1);
		if (baseFragment!=null && baseFragment instanceof WebViewFragment) {
			WebViewFragment webViewFragment = (WebViewFragment)baseFragment;
			webViewFragment.autoRefresh();
		}
	}
	public void removeFragment(BaseFragment fragment) {
		fragments.remove(fragment);
	}

	/**
	 * Sizes the window to the display; it is called again on configuration change because width
	 * and height swap on rotation.
	 */
	private void reSetDisplay() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = d.getWidth();
		lp.height = d.getHeight();
		getWindow().setAttributes(lp);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void doFinishAnim() {
		// A second call while the animation runs does nothing, so the end listener runs only once
		// per dismissal.
		if(isFinished){
			// Stops taps on the outside area from starting another dismissal; onStart turns it
			// back on.
			outView.setClickable(false);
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
					App.getInstance(getApplicationContext()).setStartSubjectActivity(false);
					// Moves the task to the back instead of finishing, so the fragments and their
					// state survive for the next time the panel is shown.
					moveTaskToBack(false);
					isFinished = true;
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fragments.clear();
		MsgConnection.getInstance(this).removeWSListener(this);
		App.getInstance(this).clearSystemSubjectActivity();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void finish() {
		super.finish();
		// Overrides the exit transition with the same animation used for the in-place dismissal.
		overridePendingTransition(0, R.anim.pop_dismiss);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		reSetDisplay();
	}
	
	@Override
	public void onMessage(JsonProtocol protocol) {
		
	}

	@Override
	public void onWarn(String error) {
		doFinishAnim();
	}

	@Override
	public void onError(String error) {
		doFinishAnim();
	}

	@Override
	public void onClose() {
		
	}

	@Override
	public void onConnect(boolean reconnect) {
		
	}

	@Override
	public void onBackPressed() {
		// Ignores back while the dismiss animation runs.
		if (!isFinished) return;
		// Collects the fragment chain of the visible container, outermost first, by following
		// content or current-tab fragments down.
		List<BaseFragment> con = new ArrayList<BaseFragment>();
		if (fl_cloud_container.getVisibility() == View.VISIBLE) {
			FragmentManager manager = getSupportFragmentManager();
			BaseFragment fr = (BaseFragment) manager
					.findFragmentById(R.id.subject_web_container);
			getCurrrentFragment(fr, con);
		} else if (fl_plan_container.getVisibility() == View.VISIBLE) {
			FragmentManager manager = getSupportFragmentManager();
			BaseFragment fr = (BaseFragment) manager.findFragmentById(com.valdavio.littleant.R.id.fl_plan_container);
			getCurrrentFragment(fr, con);
		}
		boolean bool = true;
		boolean canPop = false;
		// After the reverse the innermost fragment is first, while the loop below walks from the
		// end, so the interception check still runs outermost first; for a chain [TabHost, Web]
		// the TabHost is asked before the Web fragment.
		Collections.reverse(con);
		if (con.size() > 0) {

			for (int i = con.size() - 1; i >= 0; i--) {
				BaseFragment f = con.get(i);
				// The first fragment that intercepts owns the back press, even if its back()
				// returns false.
				if (f.intercepteBack()) {
					canPop = true;
					if (f.back()) {
						bool = false;
					}
					break;
				}
			}
		}
		// With no interceptor, each fragment from the innermost outward may consume back, and the
		// loop stops at the first that does.
		if (!canPop && !con.isEmpty()) {
			for (BaseFragment f : con) {
				if (f.back()) {
					bool = false;
					break;
				}
			}
		}
		if (bool) {
			// When nothing consumed back and at most one back-stack entry remains, the panel is
			// dismissed rather than popped.
			if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
				doFinishAnim();
			} else {
				FragmentManager manager = getSupportFragmentManager();
				checkOnsaved(manager);
				manager.popBackStack();
			}
		}
	}
	/**
	 * Appends top, then recurses into its content fragment; tab hosts and pagers fall back to
	 * their current tab or page when they have no content fragment.
	 */
	private void getCurrrentFragment(BaseFragment top, List<BaseFragment> con) {
		if (top != null) {
			con.add(top);
			if (top instanceof TabHostFragment) {
				BaseFragment fr = top.findContentFragment();
				if (fr != null) {
					getCurrrentFragment(fr, con);
				} else {
					fr = (BaseFragment) ((TabHostFragment) top).getCurrentTabFragment();
					if (fr != null) {
						getCurrrentFragment(fr, con);
					}
				}

			} else if (top instanceof PagerFragment) {
				BaseFragment fr = top.findContentFragment();
				if (fr == null) {
					fr = ((PagerFragment) top).getCurrentFragment();
					if (fr != null) {
						getCurrrentFragment(fr, con);
					}
				} else {
					getCurrrentFragment(fr, con);
				}
			} else {
				top = top.findContentFragment();
				if (top != null) {
					getCurrrentFragment(top, con);
				}
			}
		}
	}

	/**
	 * Sets the support FragmentManager's private mStateSaved field to false by reflection so
	 * popBackStack is not blocked by the saved-state check; if the field is missing or
	 * inaccessible, the stack trace is printed and the pop goes ahead anyway.
	 */
	protected void checkOnsaved(FragmentManager manager) {
		try {
			Field mStateSaved =  manager.getClass().getDeclaredField("mStateSaved");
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
}
