/*
 * Shows one user's personal space, choosing between an own-space layout and a visitor layout by
 * comparing the shown user's ColUid with the logged-in user's. onActivityPrepared starts the
 * refresh spinner and calls init. init asks isFollow for visitors and then requests profile data
 * through initTeacherInfo. That profile response replaces the users field, fills the header,
 * introduction and score views, starts the background blur, and calls isFriend, whose contacts
 * callback sets isFriend, canPhone and isInit. onClick routes each tapped row to a child fragment,
 * a dial intent, a follow or unFollow request, or the introduction edit dialog, and the isGuanzhu,
 * imGuanzhu and tvGuanzhu trio carries the follow state between these paths.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.PersonalCenter;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.BlurUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.RenderscriptUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.keyboard.utils.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's ValidFragment check is suppressed because the shown user and the isCanSend flag reach
 * this fragment through constructor arguments rather than an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class MySelfSpaceFragment extends BaseFragment implements
		View.OnClickListener {
	private RelativeLayout layout_2;
	private RelativeLayout allLayout;
	/**
	 * The user whose space is shown. initTeacherInfo replaces it with the user from the profile
	 * response, so titles, requests and click handlers that run later use the server's copy rather
	 * than the one passed to the constructor.
	 */
	protected Users users;
	/**
	 * Assigned only when a profile response carries a non-null result, and read only inside that
	 * callback.
	 */
	private PersonalCenter teachers;// 老师个人主页数据
	/**
	 * Passed as the branch argument to every NotableTeacherSubjectsPersonSpaceFragment that
	 * enterMySubject opens.
	 */
	public static final String KNOWLEDGEBRANCH = "knowledgeBranch";
	private LinearLayout llguanzhulayout;

	private LinearLayout shoucangLayout, selfShoucanglayout, guanzhuLayout, downloadLayout;
	private LinearLayout notesLayout;
	private LinearLayout topicLayout;
	private LinearLayout ziyuanLayout;
	private LinearLayout shezhiLayout;
	private LinearLayout videoLayout;
	private LinearLayout liwuLayout;
	private LinearLayout isGuanZhu;
	private LinearLayout tikuLayout;
	private LinearLayout messgeLayout, qianbaoLayout;
	private LinearLayout userLayout;
	private TextView jifenNum,jifenName;
	private LinearLayout selfLayout;
	private ImageView userAvatar;
	private TextView userName, guanzhuTextView, selfShouCangText, tiKuText,
			videoText, ziyuanText, jianjieText, school, kemu, grade,
			guanzhuTypeText,myCardText,tvGuanzhu;
	private ImageView changeJianJie,imGuanzhu,guanzhuImage;

	/**
	 * Follow state taken from the last isFollow, follow or unFollow result. guanzhu() uses it to
	 * pick which popup menu to inflate and which request its menu item sends.
	 */
	private boolean isGuanzhu;
	private View line1, line2, msgLine, phone_line;
	private LinearLayout ll_phone;
	/**
	 * True when the shown user's ColUid equals the viewer's. It is set once in onActivityPrepared
	 * and read by the resource title built in enterMyResouce.
	 */
	private boolean isSlef;
	private TextView topicText;

	/**
	 * With this constructor isCanSend keeps its false default.
	 */
	public MySelfSpaceFragment(Users users) {
		this.users = users;
	}

	/**
	 * When isCanSend is true, isFriend grants a TEAC viewer canPhone without the same-school test,
	 * and the message row opens chat even for a user who is not in the contact list.
	 */
	public MySelfSpaceFragment(Users users, boolean isCanSend) {
		this.users = users;
		this.isCanSend = isCanSend;
	}

	/**
	 * Field initializers run before the constructor body, so this false default does not override
	 * the value the two-argument constructor assigns, even though it is declared after it.
	 */
	private boolean isCanSend = false; // 用于判断是否可以发消息

	/**
	 * Only ever set to true, by isFriend and its contacts callback. The phone row dials only when
	 * it is true, and otherwise shows a toast explaining the reason.
	 */
	private boolean canPhone = false;// 是否可以打电话
	private ExSwipeRefreshLayout refreshLayout;
	/**
	 * Becomes true only in the contacts callback inside isFriend, which itself runs only after a
	 * non-null profile response. Until then, the message and phone rows only show a not-ready
	 * toast.
	 */
	private boolean isInit = false;// 数据是否初始化
	/**
	 * True once the contact list contains the shown user's ColUid. It shares its name with the
	 * isFriend() method that sets it.
	 */
	private boolean isFriend = false;

	/**
	 * Returning true makes onActivityPrepared and init use getRightLogo. It also satisfies the
	 * hasActionBar() term in every canPhone condition.
	 */
	@Override
	protected boolean hasActionBar() {
		return true;
	}

	/**
	 * Inflates the space layout, binds each widget to its field, and registers this fragment as
	 * the click listener for the tappable rows. onClick tells those rows apart by comparing view
	 * references.
	 */
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

		View view = inflater.inflate(R.layout.user_new_space_layout, container,
				false);
		layout_2 = (RelativeLayout) view.findViewById(R.id.layout);
		allLayout = (RelativeLayout) view.findViewById(R.id.allLayout);
		userLayout = (LinearLayout) view.findViewById(R.id.userLayout);
		userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
		userName = (TextView) view.findViewById(R.id.userName);
		myCardText = (TextView) view.findViewById(R.id.myCardText);
		jifenNum = (TextView) view.findViewById(R.id.jifenNum);//分数
		jifenName=(TextView) view.findViewById(R.id.jifenName);//等级
		selfLayout = (LinearLayout) view.findViewById(R.id.selfLayout);
		downloadLayout = (LinearLayout) view.findViewById(R.id.downloadLayout);
		shoucangLayout = (LinearLayout) view.findViewById(R.id.shoucangLayout);
		topicLayout = (LinearLayout) view.findViewById(R.id.topicLayout);
		topicText = (TextView) view.findViewById(R.id.topicText);
		notesLayout = (LinearLayout) view.findViewById(R.id.notesLayout);
		liwuLayout = (LinearLayout) view.findViewById(R.id.liwuLayout);
		qianbaoLayout = (LinearLayout) view.findViewById(R.id.qianbaoLayout);
		school = (TextView) view.findViewById(R.id.school);
		kemu = (TextView) view.findViewById(R.id.kemu);
		grade = (TextView) view.findViewById(R.id.grade);
		jianjieText = (TextView) view.findViewById(R.id.jianjieText);
		guanzhuImage = (ImageView) view.findViewById(R.id.guanzhuImage);
		guanzhuTypeText = (TextView) view.findViewById(R.id.guanzhuTypeText);
		changeJianJie = (ImageView) view.findViewById(R.id.changeJianJie);
		videoLayout = (LinearLayout) view.findViewById(R.id.videoLayout);
		isGuanZhu = (LinearLayout) view.findViewById(R.id.isGuanZhu);
		ziyuanLayout = (LinearLayout) view.findViewById(R.id.ziyuanLayout);
		tikuLayout = (LinearLayout) view.findViewById(R.id.tikuLayout);
		selfShoucanglayout = (LinearLayout) view
				.findViewById(R.id.selfShoucanglayout);
		guanzhuLayout = (LinearLayout) view.findViewById(R.id.guanzhuLayout);
		guanzhuTextView = (TextView) view.findViewById(R.id.guanzhuTextView);
		selfShouCangText = (TextView) view.findViewById(R.id.selfShouCangText);
		tiKuText = (TextView) view.findViewById(R.id.tiKuText);
		videoText = (TextView) view.findViewById(R.id.videoText);
		ziyuanText = (TextView) view.findViewById(R.id.ziyuanText);
		shezhiLayout = (LinearLayout) view.findViewById(R.id.shezhiLayout);
		messgeLayout = (LinearLayout) view
				.findViewById(R.id.ll_messgelayout);
		llguanzhulayout = (LinearLayout) view
				.findViewById(R.id.ll_guanzhu_layout);

		ll_phone = (LinearLayout) view.findViewById(R.id.ll_phone_layout);
		msgLine = view.findViewById(R.id.msg_line);
		line1 = view.findViewById(R.id.line1);
		line2 = view.findViewById(R.id.line2);
		imGuanzhu = (ImageView) view.findViewById(R.id.im_guanzhu);
		tvGuanzhu = (TextView) view.findViewById(R.id.et_guanzhu);
		phone_line = view.findViewById(R.id.phone_line);
		refreshLayout = (ExSwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		// Pull-to-refresh reruns init. The isFollow and profile callbacks are what stop the
		// spinner again.
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						init();
					}
				});

		// onClick compares the clicked view by identity in an if/else chain, so a registered view
		// without a matching branch is silently ignored.
		ll_phone.setOnClickListener(this);
		llguanzhulayout.setOnClickListener(this);
		messgeLayout.setOnClickListener(this);
		guanzhuLayout.setOnClickListener(this);
		shoucangLayout.setOnClickListener(this);
		notesLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		selfShoucanglayout.setOnClickListener(this);
		shezhiLayout.setOnClickListener(this);
		ziyuanLayout.setOnClickListener(this);
		tikuLayout.setOnClickListener(this);
		topicLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		liwuLayout.setOnClickListener(this);
		userAvatar.setOnClickListener(this);
		isGuanZhu.setOnClickListener(this);
		changeJianJie.setOnClickListener(this);
		qianbaoLayout.setOnClickListener(this);
		jifenName.setOnClickListener(this);
		jifenNum.setOnClickListener(this);
		Log.d("xgw2", "老师");
		return view;
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number prefilled after the tel: scheme and places
	 * no call, so it needs no call permission. FLAG_ACTIVITY_NEW_TASK is set on the intent before
	 * it starts.
	 */
	private void call(String number) {
		Intent inte_call = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + number));
		inte_call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(inte_call);
	}

	/**
	 * Sets canPhone synchronously, then sets isFriend and isInit asynchronously from the contacts
	 * request. The synchronous checks apply only to a TEAC viewer looking at someone else. With
	 * isCanSend, that viewer needs the shown user to have a non-empty phone number on a non-tablet
	 * device. Without isCanSend, the viewer's school id must also equal the shown user's.
	 */
	public void isFriend() {
		if (App.getInstance(getActivity()).getLoginUsers().getColUtype()
				.equals("TEAC")
				&& users.getColUid() != App.getInstance(getActivity())
						.getLoginUsers().getColUid()) {
			if (isCanSend) {
				if (users.getPhoneNumber() != null
						&& !"".equals(users.getPhoneNumber())
						&& !App.isTablet(getActivity()) && hasActionBar()) {
					canPhone = true;
				}
			} else {
				if (users != null
						&& users.getSchoolId() != null
						&& App.getInstance(getActivity()).getLoginUsers()
								.getSchoolId().equals(users.getSchoolId())
						&& users.getPhoneNumber() != null
						&& !"".equals(users.getPhoneNumber())
						&& !App.isTablet(getActivity()) && hasActionBar()) {
					canPhone = true;
				}
			}
		}
		// The contacts request is sent whatever the checks above decided. Its onResponse is the
		// only place isInit becomes true, and no error handler is overridden, so a failed request
		// leaves the message and phone rows showing the not-ready toast.
		BusinessService.getInstance(getActivity()).getUserContacts(
				new ObjectRequest<Users, QXResponse<List<Users>>>() {

					@Override
					public void onResponse(QXResponse<List<Users>> response) {
						super.onResponse(response);
						List<Users> result = response.getResult();
						if (result != null && result.size() != 0) {
							// Linear scan of the contact list by ColUid. A match marks the user as
							// a friend and repeats the phone checks without the school or
							// isCanSend tests. A TEAC viewer can therefore call a contact from
							// another school.
							for (int i = 0; i < result.size(); i++) {
								if (result.get(i).getColUid() == users
										.getColUid()) {
									isFriend = true;
									if (App.getInstance(getActivity())
											.getLoginUsers().getColUtype()
											.equals("TEAC")
											&& users.getColUid() != App
													.getInstance(getActivity())
													.getLoginUsers()
													.getColUid()
											&& users.getPhoneNumber() != null
											&& !"".equals(users
													.getPhoneNumber())
											&& !App.isTablet(getActivity())
											&& hasActionBar()) {
										canPhone = true;
									}
								}
							}
						}
						// Set even when the list is null or empty. An empty contact list still
						// unlocks the message and phone rows, with isFriend left false.
						isInit = true;
					}
				});
	}

	/**
	 * Registers the right logo listener and computes isSlef before the first load. It turns the
	 * spinner on before init because only init's callbacks turn it off.
	 */
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		if (hasActionBar()) {
			getRightLogo().setOnClickListener(this);
		}

        LoginUser loginUsers = App.getInstance(getActivity()).getLoginUsers();

		isSlef =loginUsers.getColUid() == users.getColUid();

		refreshLayout.setRefreshing(true);
		init();

		// Hides the phone row and its divider on one's own space. init never changes ll_phone, so
		// a refresh keeps it hidden.
		if (isSlef) {
			ll_phone.setVisibility(View.GONE);
			phone_line.setVisibility(View.GONE);
		}
	}

	/**
	 * For another user, the title is their getUserName followed by the de and personal_center
	 * strings. On one's own space, only the personal_center string is used.
	 */
	@Override
	public String getTitle(Context context) {
		if (App.getInstance(getActivity()).getLoginUsers().getColUid() != users
				.getColUid()) {
			return users.getUserName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.personal_center);
		} else {
			return ResUtils.getString(R.string.personal_center);
		}
	}

	@Override
	public void onClick(View v) {
        if (v == guanzhuLayout) {
            // Each anonymous child fragment decides its title when it is displayed, by comparing
            // ColUids against MySelfSpaceFragment.this.users. It therefore sees the user that
            // initTeacherInfo stored, not the constructor argument.
            startFragment(new AttentionTeacherFragment(users) {
                @Override
                public String getTitle(Context context) {
                    if (App.getInstance(getActivity()).getLoginUsers()
                            .getColUid() != MySelfSpaceFragment.this.users.getColUid()) {
						return MySelfSpaceFragment.this.users.getName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.follow);
                    } else {
                        return ResUtils.getString(R.string.my_attention);
                    }
                }
            });
        } else if (v == shoucangLayout) {
			// Both collection rows open the same CollectFragment setup. init hides
			// selfShoucanglayout in both layouts, and hides shoucangLayout only for visitors.
			startFragment(new CollectFragment(users) {

                @Override
                protected boolean hasActionBar() {
					return true;
                }

				public String getTitle(Context context) {
                    if (App.getInstance(getActivity()).getLoginUsers()
                            .getColUid() != MySelfSpaceFragment.this.users.getColUid()) {
						return MySelfSpaceFragment.this.users.getName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.collection);
                    } else {
                        return ResUtils.getString(R.string.my_collection);
                    }
                }
            });
        } else if (v == notesLayout) {
			// The title is always the own-notes string and deleting is enabled. init hides
			// notesLayout for visitors, so only the owner reaches this branch.
			startFragment(new NotesCateListFragment() {

				@Override
                protected boolean hasActionBar() {
					return true;
                }

				public String getTitle(Context context) {
					return ResUtils.getString(R.string.my_notes);

                }

				@Override
				protected boolean isShowDelete() {
					return true;
				}
			});
        } else if (v == selfShoucanglayout) {
			startFragment(new CollectFragment(users) {

                @Override
                protected boolean hasActionBar() {
					return true;
                }

				public String getTitle(Context context) {
                    if (App.getInstance(getActivity()).getLoginUsers()
                            .getColUid() != MySelfSpaceFragment.this.users.getColUid()) {
						return MySelfSpaceFragment.this.users.getName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.collection);
                    } else {
                        return ResUtils.getString(R.string.my_collection);
                    }
                }
            });
        } else if (v == shezhiLayout) {//点击更多 设置
            startFragment(new TeacherSettingFragment());
        } else if (v == ziyuanLayout) {
            enterMyResouce();
        } else if (v == tikuLayout) {
            enterMySubject();
        } else if (v == videoLayout) {
            // The second PersonnalNewVideoFragment argument is true only when a TEAC viewer opens
            // their own list. Apart from that, the two anonymous subclasses are identical.
            if (App.getInstance(getActivity()).getLoginUsers().getColUtype()
                    .equals("TEAC")
                    && App.getInstance(getActivity()).getLoginUsers().getColUid() ==  users.getColUid()) {
				startFragment(new PersonnalNewVideoFragment("" + users.getColUid(),
						true) {

                    @Override
                    public void hasDeleted(Boolean ISDELETED) {

                    }

                    @Override
                    public String getTitle(Context context) {
                        if (App.getInstance(getActivity()).getLoginUsers()
                                .getColUid() != MySelfSpaceFragment.this.users.getColUid()) {
                            return MySelfSpaceFragment.this.users.getName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.zhioboke);
                        } else {
							return ResUtils.getString(R.string.my_live_class);
                        }
                    }
                });
            } else {
				startFragment(new PersonnalNewVideoFragment("" + users.getColUid(),
						false) {

                    @Override
                    public void hasDeleted(Boolean ISDELETED) {

                    }

                    @Override
                    public String getTitle(Context context) {
                        if (App.getInstance(getActivity()).getLoginUsers()
                                .getColUid() != MySelfSpaceFragment.this.users.getColUid()) {
							return MySelfSpaceFragment.this.users.getName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.zhioboke);
                        } else {
							return ResUtils.getString(R.string.my_live_class);
                        }
                    }
                });
            }
        } else if (v == liwuLayout) {
            // Only the owner reaches this branch, because init hides liwuLayout for visitors.
            startFragment(new LiWuVideoClassListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                public String getTitle(Context context) {
					return ResUtils.getString(R.string.choice_class);
                }
            });
        } else if (v == changeJianJie) {
            showChangeNameDialog();
        } else if (v == llguanzhulayout) {
            // Chooses unFollow when tvGuanzhu currently shows the already_concern string, and
            // follow otherwise. init's negative branch sets the follow string and unFollow success
            // sets click_attention, so both of those lead to follow. Any new path that changes the
            // follow state must update tvGuanzhu as well as isGuanzhu.
            if (tvGuanzhu.getText().toString().equals(ResUtils.getString(R.string.already_concern))) {
                // The two arguments are the viewer's ColUid and then the shown user's ColUid, both
                // as strings. The loading dialog opens on start and closes on either a response or
                // an error.
                WebService.getInsance(getActivity()).unFollow(
                        new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                            @Override
                            public void onRequestStart() {
                                super.onRequestStart();
                                showLoadingDialog();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onResponse(QXResponse<Boolean> response) {
                                super.onResponse(response);
                                dismissLoadingDialog();
                                // A false result leaves the icon, text and flag unchanged and
                                // shows no toast. The follow path below shows a failure toast in
                                // that case.
                                if (response.getResult()) {
                                    isGuanzhu = false;
                                    imGuanzhu.setImageResource(R.drawable.icon_weiguanzhu);
									tvGuanzhu.setText(ResUtils.getString(R.string.click_attention));
									ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.cancel_attention_success));

                                }
                            }
                        }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(),"" + users.getColUid());
            } else {
                WebService
                        .getInsance(getActivity())
                        .follow(new ObjectRequest<Boolean, QXResponse<Boolean>>() {

                                    @Override
                                    public void onRequestStart() {
                                        super.onRequestStart();
                                        showLoadingDialog();
                                    }

                                    @Override
                                    public void onResponse(
                                            QXResponse<Boolean> response) {
                                        super.onResponse(response);
                                        dismissLoadingDialog();
                                        if (response.getResult()) {
                                            isGuanzhu = true;
											imGuanzhu.setImageResource(R.drawable.icon_yiguanzhu);
											tvGuanzhu.setText(ResUtils.getString(R.string.already_concern));
                                        } else {
											ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.attention_to_failure));
                                        }
                                    }
                                    @Override
                                    public void onErrorResponse(
                                            VolleyError error) {
                                        super.onErrorResponse(error);
                                        dismissLoadingDialog();
                                    }
                                },
                                "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + users.getColUid());
            }

        } else if (v == messgeLayout) {
            // Checks run in this order: not initialised shows a toast; a friend opens chat; a TEAC
            // viewer from the same school opens chat; isCanSend opens chat; anything else shows
            // the not-friend toast. For example, a STUD viewer who is not in the contacts and has
            // no isCanSend gets that final toast.
            if (isInit) {
                if (isFriend) {
                    enterChat();
                } else if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC") && App.getInstance(getActivity()).getLoginUsers().getSchoolId().equals(this.users.getSchoolId())) {
                    enterChat();
                } else {
                    if (isCanSend) {
                        enterChat();
                    } else {
						ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.is_not_friend_cant_message));
                    }
                }
            } else {
				ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.is_not_init_finish_tips_friend));
            }
        } else if (v == qianbaoLayout) {
			startFragment(new SelfWalletFragment());
		} else if (v == jifenName || v == jifenNum) {
			startFragment(new GradeFragment(users));
        } else if (v == getRightLogo()) {
            guanzhu();
        } else if (v == ll_phone) {
            if (isInit) {
                if (canPhone) {
                    if (users.getPhoneNumber() != null && !"".equals(users.getPhoneNumber())) {
                        call(users.getPhoneNumber());
                    }
                } else {
                    if (users.getPhoneNumber() == null) {
                        EXToastUtils.getInstance(getActivity()).show("未绑定手机号");
                    } else if ("".equals(users.getPhoneNumber())) {
                        EXToastUtils.getInstance(getActivity()).show("未绑定手机号");
                    } else if (App.isTablet(getActivity())) {
                        EXToastUtils.getInstance(getActivity()).show("该设备无法打电话");
                    } else {
                        if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
                            EXToastUtils.getInstance(getActivity()).show("不是好友无法打电话");
                        } else {
                            EXToastUtils.getInstance(getActivity()).show("暂不支持给老师打电话");
                        }
                    }
                }
            } else {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.is_not_init_finish_tips_friend));
            }
        } else if (v == topicLayout) {
            // requestData is overridden so the list pages through this user's topics. It passes
            // the ColUid and the pagination's page number as strings, with publishing turned off.
            startFragment(new TopicListFragment() {
                @Override
                protected void requestData(
                        ObjectRequest<Topic, QXResponse<List<Topic>>> requestCallback,
                        Pagination pagination) {
                    WebService.getInsance(getActivity()).getTopicsByUserId(
                            requestCallback, "" + MySelfSpaceFragment.this.users.getColUid(),
                            "" + pagination.getPageNo());
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                protected boolean hasPublish() {
                    return false;
                }

                @Override
                public String getTitle(Context context) {
                    // The word used in the title depends on BaseActivity.isHanWangType. The "my"
                    // wording applies when the ColUids match, and the name-prefixed wording
                    // applies otherwise.
                    if (BaseActivity.isHanWangType(context)) {
                        return MySelfSpaceFragment.this.users.getColUid() == App
                                .getInstance(getActivity()).getLoginUsers()
                                .getColUid() ? "我的朋友圈" :
                                MySelfSpaceFragment.this.users.getUserName()
                                        + "的朋友圈";
                    } else {
                        return MySelfSpaceFragment.this.users.getColUid() == App
                                .getInstance(getActivity()).getLoginUsers()
                                .getColUid() ? "我的蚁巢" :
                                MySelfSpaceFragment.this.users.getUserName()
                                        + "的蚁巢";
                    }
                }
            });
        } else if (v == userAvatar) {
            // Opens PhotoSlideActivity with a one-element list holding the avatar URL, and names
            // that same URL as the current item.
            ArrayList<String> datas = new ArrayList<String>();
            datas.add(users.getAvatar());
            Intent intent = new Intent(getActivity(), PhotoSlideActivity.class);
            intent.putExtra("datas", datas);
            intent.putExtra("currentData", users.getAvatar());
            getActivity().startActivity(intent);
		} else if (v == downloadLayout) {
			startFragment(new TaskUploadAndDownloadFragment());
        }
    }

    /**
     * Shows a popup anchored on the right logo, using the already-followed menu when isGuanzhu is
     * true and the not-followed menu otherwise. In both menus only menu_guanzhu sends a request:
     * unFollow in the first case and follow in the second, with the same viewer-then-shown-user
     * ColUid arguments as in onClick.
     */
    private void guanzhu() {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(),getRightLogo());

        if (isGuanzhu) {
            menu.inflate(R.menu.menu_teacher_space_alreadyfowllow);
            menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_guanzhu:
                            WebService.getInsance(getActivity()).unFollow(
                                    new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                        @Override
                                        public void onRequestStart() {
                                            super.onRequestStart();
                                            showLoadingDialog();
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            super.onErrorResponse(error);
                                            dismissLoadingDialog();
                                        }

                                        @Override
                                        public void onResponse(QXResponse<Boolean> response) {
                                            super.onResponse(response);
                                            dismissLoadingDialog();
                                            if (response.getResult()) {
                                                isGuanzhu = false;
                                                imGuanzhu.setImageResource(R.drawable.icon_weiguanzhu);
												tvGuanzhu.setText(ResUtils.getString(R.string.click_attention));
												ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.cancel_attention_success));
                                            }
                                        }
                                    }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + users.getColUid());
                            break;
                        default:
                            break;
                    }
                    // Returns true for every item, including ones with no case, so the popup
                    // treats each click as handled.
                    return true;
                }
            });
            menu.show();
        } else {
            menu.inflate(R.menu.menu_teacher_space_unfowllow);
            menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_guanzhu:
                            WebService
                                    .getInsance(getActivity())
                                    .follow(
                                            new ObjectRequest<Boolean, QXResponse<Boolean>>() {

                                                @Override
                                                public void onRequestStart() {
                                                    super.onRequestStart();
                                                    showLoadingDialog();
                                                }

                                                @Override
                                                public void onResponse(
                                                        QXResponse<Boolean> response) {
                                                    super.onResponse(response);
                                                    dismissLoadingDialog();
                                                    // On success, the icon, the text and isGuanzhu
                                                    // switch to the followed state together and a toast
                                                    // confirms it. A false result resets isGuanzhu and
                                                    // shows a failure toast while leaving the widgets
                                                    // unchanged.
                                                    if (response.getResult()) {
                                                        isGuanzhu = true;
                                                        imGuanzhu.setImageResource(R.drawable.icon_yiguanzhu);
														tvGuanzhu.setText(ResUtils.getString(R.string.already_concern));
														ToastUtils.getInstance(getActivity()).show("关注成功");
                                                    } else {
                                                        isGuanzhu = false;
														ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.attention_to_failure));
                                                    }
                                                }

                                                @Override
                                                public void onErrorResponse(
                                                        VolleyError error) {
                                                    super.onErrorResponse(error);
                                                    dismissLoadingDialog();
                                                }
                                            },
                                            ""
                                                    + App.getInstance(
                                                    getActivity())
                                                    .getLoginUsers()
                                                    .getColUid(),
                                            "" + users.getColUid());
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            menu.show();
        }
    }
    /**
     * Reloads the page in two requests plus a synchronous layout pass. For a visitor, isFollow
     * sets the follow widgets. initTeacherInfo then loads the profile, and the block below
     * immediately sets visibility and labels for the own-space or visitor case. Whichever of the
     * two responses arrives first stops the spinner.
     */
    private void init() {
        // Skipped on one's own space, where the follow block is hidden. There, only
        // initTeacherInfo's callbacks stop the spinner.
        if (App.getInstance(getActivity()).getLoginUsers().getColUid() != users.getColUid()) {
            WebService.getInsance(getActivity()).isFollow(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                @Override
                public void onResponse(QXResponse<Boolean> response) {
                    super.onResponse(response);
                    refreshLayout.setRefreshing(false);
                    if (response.getResult()) {
                        isGuanzhu = true;
						imGuanzhu.setImageResource(R.drawable.icon_yiguanzhu);
						tvGuanzhu.setText(ResUtils.getString(R.string.already_concern));
                    } else {
                        isGuanzhu = false;
						imGuanzhu.setImageResource(R.drawable.icon_weiguanzhu);
						tvGuanzhu.setText(ResUtils.getString(R.string.follow));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // An error clears isGuanzhu but leaves imGuanzhu and tvGuanzhu as they were,
                    // so the onClick toggle still follows the text it shows.
                    isGuanzhu = false;
                    refreshLayout.setRefreshing(false);
					ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.error_getting_teacher_information));
                }
            }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + users.getColUid());
        }
        // Its callback runs after init returns, so the visibility changes below apply first. The
        // ColUid comparison below uses users as stored at this moment, which is the server's copy
        // on later refreshes.
        initTeacherInfo();
        if (users.getColUid() == App
                .getInstance(getActivity())
                .getLoginUsers()
                .getColUid()) {
			// Own-space layout: labels use the "my" strings, the settings, introduction-edit and
			// download entries appear, and the follow block, message row and right logo are
			// hidden.
			myCardText.setText(ResUtils.getString(R.string.my_business_card));
            selfShoucanglayout.setVisibility(View.GONE);
			selfShouCangText.setText(ResUtils.getString(R.string.my_collection));
			guanzhuTextView.setText(ResUtils.getString(R.string.my_attention));
			videoText.setText(ResUtils.getString(R.string.my_live_class));
			tiKuText.setText(ResUtils.getString(R.string.my_question_bank));
			ziyuanText.setText(ResUtils.getString(R.string.my_resources));

            isGuanZhu.setVisibility(View.GONE);
            shezhiLayout.setVisibility(View.VISIBLE);
            changeJianJie.setVisibility(View.VISIBLE);
			downloadLayout.setVisibility(View.VISIBLE);
            // The wallet row is shown only when isHanWangType is false. The topic label wording
            // below follows the same test.
            if (BaseActivity.isHanWangType(getActivity())) {
                qianbaoLayout.setVisibility(View.GONE);
            } else {
                qianbaoLayout.setVisibility(View.VISIBLE);
            }
            if (BaseActivity.isHanWangType(getActivity())) {
				topicText.setText("我的朋友圈");
            } else {
				topicText.setText("我的蚁巢");
            }
            msgLine.setVisibility(View.GONE);
            messgeLayout.setVisibility(View.GONE);
            if (hasActionBar()) {
                getRightLogo().setVisibility(View.GONE);
            }
        } else {
            // Visitor layout: owner-only rows and dividers are hidden, and each label becomes the
            // shown user's name, then the de string, then the section string. For example, the
            // collection label is getUserName plus de plus collection.
            shezhiLayout.setVisibility(View.GONE);
            if (BaseActivity.isHanWangType(getActivity())) {
				topicText.setText(users.getName() + "的朋友圈");
            } else {
				topicText.setText(users.getName() + "的蚁巢");
            }
            notesLayout.setVisibility(View.GONE);
            liwuLayout.setVisibility(View.GONE);

            downloadLayout.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            qianbaoLayout.setVisibility(View.GONE);
            selfLayout.setVisibility(View.VISIBLE);
            shoucangLayout.setVisibility(View.GONE);
			selfShouCangText.setText(users.getUserName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.collection));
			guanzhuTextView.setText(users.getUserName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.follow));
			videoText.setText(users.getUserName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.zhioboke));
			tiKuText.setText(users.getUserName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.subject_library));
			ziyuanText.setText(users.getUserName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.resources));
            changeJianJie.setVisibility(View.GONE);
            selfShoucanglayout.setVisibility(View.GONE);
			myCardText.setText(users.getUserName() + ResUtils.getString(R.string.de) + ResUtils.getString(R.string.business_card));
            messgeLayout.setVisibility(View.VISIBLE);
            // Shows the right logo with the add icon and registers this fragment as its listener
            // again, which leads to the getRightLogo branch in onClick and the guanzhu popup.
            if (hasActionBar()) {
                getRightLogo().setVisibility(View.VISIBLE);
                getRightLogo().setImageResource(R.drawable.icon_add_white);
                getRightLogo().setOnClickListener(this);
            }
        }
    }

	/**
	 * Opens the chat screen with the current users value, which is the server's copy once the
	 * profile has loaded.
	 */
	private void enterChat() {
		startFragment(new UserChatFragment(users));
	}

	/**
	 * Opens the knowledge point picker for the shown user with management hidden. Picking a point
	 * opens KnowledgeMaterialPagerFragment with that point's id (as a string) and its description.
	 * The title is chosen by isSlef: the my_resources string for oneself, and otherwise the user
	 * name plus de plus resources.
	 */
	protected void enterMyResouce() {
		NewKnowledgePointFragment knowledgePointFragment = new NewKnowledgePointFragment(
				false, users) {
			@Override
			public boolean isShowManage() {
				return false;
			}
		};
		knowledgePointFragment
				.setOnSelectListener(new NewKnowledgePointFragment.onSelectListener() {

					@Override
					public void onSelect(KnowledgePoint knowledgePoint) {
						startFragment(new KnowledgeMaterialPagerFragment(""
								+ knowledgePoint.getId(), knowledgePoint
								.getDescription(), users) {
							@Override
							protected boolean isOnlyPerson() {
								return true;
							}

							public String getTitle(Context context) {
								if (MySelfSpaceFragment.this.isSlef) {
									return context.getString(R.string.my_resources);
								} else {
									return MySelfSpaceFragment.this.users.getUserName() + context.getString(R.string.de) + context.getString(R.string.resources);
								}
							};
						});
					}
				});
		startFragment(knowledgePointFragment);

	}

	/**
	 * The three branches differ only in the first constructor argument and the title. A TEAC
	 * viewer on their own space passes true and uses my_question_bank. A TEAC or STUD viewer on
	 * someone else's space passes false and gets a name-prefixed title. Any other ColUtype and
	 * ownership combination opens nothing.
	 */
	protected void enterMySubject() {
		final NewKnowledgePointFragment knowledgePointFragment = new NewKnowledgePointFragment(
				false, users) {
			@Override
			public boolean isShowManage() {
				return false;
			};
		};
		if (App.getInstance(getActivity()).getLoginUsers().getColUtype()
				.equals("TEAC")
				&& App.getInstance(getActivity()).getLoginUsers().getColUid() != users
						.getColUid()) {
			knowledgePointFragment
					.setOnSelectListener(new NewKnowledgePointFragment.onSelectListener() {

						@Override
						public void onSelect(KnowledgePoint knowledgePoint) {
							// Passes the picked point's id, description and the point itself,
							// together with the shown user's ColUid, the literal "Y" and
							// KNOWLEDGEBRANCH. isOnlyPerson returns true, as it does in
							// enterMyResouce.
							startFragment(new NotableTeacherSubjectsPersonSpaceFragment(
									false, KNOWLEDGEBRANCH, knowledgePoint
											.getId(), knowledgePoint
											.getDescription(), users
											.getColUid(), "Y",
									knowledgePoint) {

								@Override
								public void hasDeleted(Boolean ISDELETED) {

								}

								@Override
								protected boolean isOnlyPerson() {
									return true;
								}

								public String getTitle(Context context) {
									return MySelfSpaceFragment.this.users.getUserName() + context.getString(R.string.de) + context.getString(R.string.subject_tiku);

								};
							});
						}
					});
			startFragment(knowledgePointFragment);
		} else if (App.getInstance(getActivity()).getLoginUsers().getColUtype()
				.equals("TEAC")
				&& App.getInstance(getActivity()).getLoginUsers().getColUid() == users
						.getColUid()) { // 老师进自己的个人中心，也进入老师出的题目一样的界面，只是标题为“我的”
			knowledgePointFragment
					.setOnSelectListener(new NewKnowledgePointFragment.onSelectListener() {

						@Override
						public void onSelect(KnowledgePoint knowledgePoint) {
							startFragment(new NotableTeacherSubjectsPersonSpaceFragment(
									true, KNOWLEDGEBRANCH, knowledgePoint
											.getId(), knowledgePoint
											.getDescription(), users
											.getColUid(), "Y",
									knowledgePoint) {

								@Override
								public void hasDeleted(Boolean ISDELETED) {

								}

								@Override
								protected boolean isOnlyPerson() {
									return true;
								}

								public String getTitle(Context context) {
									return ResUtils.getString(R.string.my_question_bank);
								};
							});
						}
					});
			startFragment(knowledgePointFragment);

		} else if (App.getInstance(getActivity()).getLoginUsers().getColUtype()
				.equals("STUD")
				&& App.getInstance(getActivity()).getLoginUsers().getColUid() != users
						.getColUid()) {
			knowledgePointFragment
					.setOnSelectListener(new NewKnowledgePointFragment.onSelectListener() {

						@Override
						public void onSelect(KnowledgePoint knowledgePoint) {
							startFragment(new NotableTeacherSubjectsPersonSpaceFragment(
									false, KNOWLEDGEBRANCH, knowledgePoint
											.getId(), knowledgePoint
											.getDescription(), users
											.getColUid(), "Y",
									knowledgePoint) {

								@Override
								public void hasDeleted(Boolean ISDELETED) {

								}

								@Override
								protected boolean isOnlyPerson() {
									return true;
								}

								public String getTitle(Context context) {
									return MySelfSpaceFragment.this.users.getUserName() + context.getString(R.string.de) + context.getString(R.string.subject_tiku);
								};
							});
						}
					});
			startFragment(knowledgePointFragment);
		}
	}

	/**
	 * SDK_INT greater than JELLY_BEAN_MR1 means API 18 and up, which uses RenderscriptUtils on
	 * layout_2. For example, API 17 goes to oldBlur and API 18 goes to Renderscript.
	 */
	private void showBlurBackground() {
		int sdk = Build.VERSION.SDK_INT;
		if (sdk > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			RenderscriptUtils blurUtil = RenderscriptUtils
					.getInstance(getActivity());
			blurUtil.setImageVague(layout_2, users.getAvatar());
		} else {
			oldBlur();
		}
	}

	/**
	 * Loads the avatar through App's image loader, blurs the bitmap in ExAsyncTask's background
	 * step with BlurUtil.doBlur, and sets the result as layout_2's background. The start, failure
	 * and cancel callbacks are left empty, so a failed load leaves the background unchanged.
	 */
	private void oldBlur() {
		App.getInstance(getActivity()).getBitmapUtils()
				.loadImage(users.getAvatar(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							final Bitmap bitmap) {

						new ExAsyncTask<Bitmap>() {
							@Override
							public Bitmap doInBackground() {
								Bitmap newImg = null;
								// Any exception from doBlur leaves newImg null. onPostExecute then
								// skips it, so the previous background stays in place.
								try {
									newImg = BlurUtil
											.doBlur(bitmap, 3, 500);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return newImg;
							}

							// View.setBackground was added in API 16, and this annotation silences
							// lint's API-level check for the call below.
							@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
							public void onPostExecute(Bitmap newImg) {
								if (newImg != null) {
									try {
										layout_2.setBackground(new BitmapDrawable(getResources(),newImg));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
						}.execute();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * Requests PersonalCenter data for the current users ColUid. Every response stops the spinner
	 * and reveals allLayout. Only a non-null result replaces users, runs isFriend, fills the
	 * introduction, header and score views, and starts the blur. An error stops the spinner and
	 * shows a toast, leaving allLayout as it was.
	 */
	public void initTeacherInfo() {
		WebService.getInsance(getActivity()).getPersonalCenterData(
				new ObjectRequest<PersonalCenter, QXResponse<PersonalCenter>>() {
					@Override
					public void onRequestStart() {
						super.onRequestStart();
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						refreshLayout.setRefreshing(false);
						ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.error_getting_teacher_information));
					}

					@Override
					public void onResponse(QXResponse<PersonalCenter> response) {
						super.onResponse(response);
						refreshLayout.setRefreshing(false);
						allLayout.setVisibility(View.VISIBLE);
						if (response.getResult() != null) {
							teachers = response.getResult();
							// users is replaced before isFriend and before the avatar display, so
							// the contact, phone and image logic all work from the returned user.
							users = teachers.getUser();
							isFriend();
							// A null or empty introduction falls back to a prompt on one's own
							// space, or to a fixed visitor message on someone else's.
							if (teachers.getIntroduction() != null && !"".equals(teachers.getIntroduction())) {
								jianjieText.setText(teachers.getIntroduction());
							} else {
								if (users.getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
									jianjieText.setText(ResUtils.getString(R.string.teacher_no_personal_profile_tips));
								} else {
									jianjieText.setText(ResUtils.getString(R.string.teacher_very_busy_personal_profile));
								}
							}
							if (teachers.getUser() != null) {
								App.getInstance(getActivity()).getBitmapUtils().display(userAvatar,users.getAvatar());
								userName.setText(teachers.getUser().getName());
								// A null school, or one that is empty after trimming, hides the
								// row. Otherwise the row shows the school label, " :" and the raw
								// value.
								if (teachers.getSchool() != null) {
									if (teachers.getSchool().trim().equals("")) {
										school.setVisibility(View.GONE);
									} else {
										school.setText(ResUtils.getString(R.string.school) + " :"
												+ teachers.getSchool());
									}
								} else {
									school.setVisibility(View.GONE);
								}
                                // Course and grade set VISIBLE again when present, so after a
                                // refresh they reappear if the server now returns a value.
                                if (teachers.getCourse() != null && !"".equals(teachers.getCourse())) {
									kemu.setText(ResUtils.getString(R.string.kemu) + " :" + teachers.getCourse());
                                    kemu.setVisibility(View.VISIBLE);
                                } else {
                                    kemu.setVisibility(View.GONE);
                                }
                                if (teachers.getGrade() != null && !"".equals(teachers.getGrade())) {// 年级是可选字段
                                    grade.setVisibility(View.VISIBLE);
									grade.setText(ResUtils.getString(R.string.grade) + " :" + teachers.getGrade());
                                } else {
                                    grade.setVisibility(View.GONE);
                                }

								// A level with a non-empty name shows that name unless
								// isHanWangType is true. In that case both score views are hidden,
								// although jifenNum's text is still written below.
								if (teachers.getLevel() != null && !"".equals(teachers.getLevel().getName())) {
									if (BaseActivity.isHanWangType(getActivity())) {
										jifenName.setVisibility(View.GONE);
										jifenNum.setVisibility(View.GONE);
									} else {
										jifenName.setText(teachers.getLevel().getName());
										jifenName.setVisibility(View.VISIBLE);
									}
								} else {
									jifenName.setVisibility(View.GONE);
								}

								// For a score of 120, the text is "120" followed directly by the
								// integral string. A score of 0 gives "0", a space, then the
								// integral string.
								if (teachers.getScore() != 0) {
									jifenNum.setText(teachers.getScore() + ResUtils.getString(R.string.integral));
								} else {
									jifenNum.setText("0" + " " + ResUtils.getString(R.string.integral));
								}
							}
							// Runs after users has been replaced, so the blur uses the avatar URL
							// from the response.
							showBlurBackground();
						}
					}
				}, "" + users.getColUid());
    }

    /**
     * Lets the owner edit their introduction in a custom AlertDialog. It returns early when there
     * is no activity, when the BaseActivity reports isDead, or when the fragment has no view, so
     * no dialog is built for a detached or finished screen.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showChangeNameDialog() {
        if (getActivity() == null) {
            return;
        }
        if (((BaseActivity) getActivity()).isDead()) {
            return;
        }
        if (getView() == null) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog_layout, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        final EditText editMessage = (EditText) view.findViewById(R.id.edit_message);
        TextView editSure = (TextView) view.findViewById(R.id.edit_sure);
        TextView editCancel = (TextView) view.findViewById(R.id.edit_cancel);
		title.setText(ResUtils.getString(R.string.please_input_your_profile));
        editMessage.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		editCancel.setText(ResUtils.getString(R.string.cancel));
        editCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
		editSure.setText(ResUtils.getString(R.string.sure));
        editSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String message = editMessage.getText().toString();
                // Only an exactly empty string is refused, with a toast, and the dialog stays
                // open. Text made of spaces is sent as it is.
                if ("".equals(message)) {
					ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.please_input_profile));
                } else {
                    // The dialog and soft keyboard close before the request starts, so the loading
                    // dialog is the only thing shown while the request runs.
                    alertDialog.dismiss();
                    Utils.closeSoftKeyboard(getActivity());

					// Arguments are the shown user's ColUid and the new text. On success,
					// jianjieText shows the submitted text directly instead of reloading the
					// profile. Both a false result and an error show the failure toast.
					WebService.getInsance(getActivity()).updateUserIntroducation(
                            new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                @Override
                                public void onRequestStart() {
                                    super.onRequestStart();
                                    showLoadingDialog();
                                }

                                @Override
                                public void onResponse(
                                        QXResponse<Boolean> response) {
                                    super.onResponse(response);
                                    dismissLoadingDialog();
                                    if (response.getResult()) {
                                        jianjieText.setText(message);
										ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.modify_profile_success));
                                    } else {
										ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.modify_profile_failed));
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                    dismissLoadingDialog();
									ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.modify_profile_failed));
                                }
                            }, "" + users.getColUid(), message);
                }
            }
        });
        // The custom layout is attached to the AlertDialog before show.
        alertDialog.setView(view);
        alertDialog.show();
    }
}
