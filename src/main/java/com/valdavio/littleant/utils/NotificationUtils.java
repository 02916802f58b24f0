/*
 * Builds and clears the app's status-bar notifications for chat messages, ding messages, topic
 * praise and comments, class-open events and an ongoing screen-recording notice.
 * showMessageNotification routes each incoming Message by command and target type. It drops
 * messages sent by the logged-in user and messages for the chat already on screen, then hands a
 * foreground flag to a private builder. Every builder except notifyweike first checks App's
 * message-prompt setting and posts nothing when prompts are closed. Where a builder takes a
 * foreground flag, the background tap opens MainActivity with the payload as extras, and the
 * foreground tap sends a broadcast with action MessageNotificationReciever. Notifications are
 * keyed by tag and id (untagged per-sender ids, "group" plus a group id, "app" plus
 * R.string.app_name), and the clear methods cancel by those same keys.
 */
package com.valdavio.littleant.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.App;
import com.valdavio.littleant.LittleAntActivity;
import com.valdavio.littleant.R;
import com.valdavio.littleant.UserChatFragment;
import com.valdavio.littleant.WebViewSingleActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.service.RecordScreenService;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.io.Serializable;

/**
 * 消息通知工具类
 * 
 */
public class NotificationUtils {

	/**
	 * 清除所有的消息通知栏
	 * 
	 * @param context
	 */
	public static void clearAllNotifications(Context context) {
		// cancelAll removes every notification this app has posted, whatever its tag or id,
		// including the ongoing recording notice from notifyweike.
		NotificationManager notificationMamager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMamager.cancelAll();
	}

	/**
	 * 清理所有APP通知栏
	 * 
	 * @param context
	 */
	public static void clearAllAppNotifications(Context context) {
		// Cancels both keys built on R.string.app_name: the untagged one used by notifyweike and
		// by chat messages that fall back to it, and the "app"-tagged one shared by class-open and
		// topic notifications.
		NotificationManager notificationMamager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMamager.cancel(R.string.app_name);
		notificationMamager.cancel("app", R.string.app_name);
	}

	/**
	 * The tag parameter is used as an id, not as a notification tag. The first cancel removes an
	 * untagged notification with that id, such as a one-to-one chat keyed by sender colUid or a
	 * ding keyed by user id. The second removes a group chat posted under tag "group" with that
	 * chat-group id.
	 */
	public static void clearAllTagNotifications(Context context, int tag) {
		NotificationManager notificationMamager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMamager.cancel(tag);
		notificationMamager.cancel("group", tag);
	}

	/**
	 * Posts a ding only when the user is not looking at the app: either no main activity is
	 * registered in App, or the registered one reports isStop(). A running, unstopped activity
	 * gets nothing from here.
	 */
	public static void notificationDing(Context context, Biu biu) {
		LittleAntActivity activity = App.getInstance(context).getMainActivity();
		if (activity == null) {
			showDingNotification(context, biu);
		} else {
			if (activity.isStop()) {
				showDingNotification(context, biu);
			}
		}
	}

	/**
	 * Can also be called directly to post regardless of activity state; only the message-prompt
	 * setting suppresses it.
	 */
	public static void showDingNotification(Context context, Biu biu) {
		if (App.getInstance(App.getContext()).getMessagePrompt() != App.MESSAGE_PROMPT_CLOSE) {
			NotificationManager notificationMamager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// create the notification
			Notification notification = new Notification(R.drawable.icon_notification_logo, "收到一条来自" + biu.getUser().getName() + " 发送的叮消息", biu.getCreateTime().getTime());
			// set the notification info
			notification.setLatestEventInfo(context, biu.getUser().getName() + "(叮消息)", biu.getContent(), null);

			// can cancel the notification if the user select
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// The target is resolved by class name at run time. Ding has no foreground broadcast
			// path, so a tap always opens MainActivity, with the whole Biu as the "biu" extra.
			Intent intent = null;
			try {
				intent = new Intent(context, Class.forName("com.valdavio.littleant.MainActivity"));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			intent.putExtra("biu", biu);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			// Keyed, untagged, by the sender's user id narrowed to int, so a new ding from the
			// same sender replaces the previous one while different senders stack.
			notificationMamager.notify((int) biu.getUserId(), notification);
		}
	}

	/**
	 * 显示消息通知
	 * 
	 * @param context
	 * @param message
	 */
	public static void showMessageNotification(Context context, Message message) {
		// Fetched once and reused by every branch below; null means no main activity is
		// registered, which the branches treat as background.
		LittleAntActivity activity = App.getInstance(context).getMainActivity();
		// Routes on the command string. Quiz answers are dropped, topic comments and praise go to
		// the topic builder, plain messages go to the chat builder, and any other command posts
		// nothing. getCommand must not be null, since equals is called on it.
		if (message.getCommand().equals("quizAnswerMessage")) {
			// quiz answers get no notification
		} else if (message.getCommand().equals("friendCommentTopic")) {
			// Foreground here means only that a main activity exists. Unlike the chat path it does
			// not consult isStop(), so a stopped activity still gets the broadcast tap action.
			norityTopicPraiseOrCommentNotification(context, message, activity == null ? false : true);

		} else if (message.getCommand().equals("friendPraiseTopic")) {
			norityTopicPraiseOrCommentNotification(context, message, activity == null ? false : true);

		} else if (message.getCommand().equals("message")) {
			if (message.getToType() == Message.TO_TYPE_USER) {
				// 用户消息
				Users fromUser = message.getFromUser();
				// Messages with no sender, or sent from the logged-in user's own account, post
				// nothing. Example: login colUid 42 and fromUser colUid 42 returns at once.
				if (fromUser == null || fromUser.getColUid() == App.getInstance(context).getLoginUsers().getColUid())
					return;
				if (activity == null) {
					norityChatNotification(context, message, false);
				} else {
					// The fragment in the activity's content container is what the user is looking
					// at; it decides whether this message belongs to the chat already on screen.
					BaseFragment baseFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
					if (!activity.isStop()) {
						// Inside this user branch only the user comparison can match, because the
						// outer test already fixed the target type. Example: the open
						// UserChatFragment chats with colUid 7 and the message comes from 7, so it
						// returns without a notification; a message from 9 falls through and
						// posts.
						if (message.getToType() == Message.TO_TYPE_USER) {
							if (baseFragment instanceof UserChatFragment) {
								Users users = ((UserChatFragment) baseFragment).getChatUser();
								if (users != null) {
									if (users.getColUid() != message.getFromUser().getColUid()) {
									} else {
										return;
									}
								}
							}
						} else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {

							if (baseFragment instanceof UserChatFragment) {
								long chatgroupId = ((UserChatFragment) baseFragment).getToId();
								if (chatgroupId != 0) {
									if (chatgroupId != message.getToChatGroup().getChatGroupId()) {
									} else {
										return;
									}
								}
							}
						}
					}
					// Reaching here means the message is not for the open chat. A stopped activity
					// gets the activity tap action, a visible one the broadcast.
					if (activity.isStop()) {
						norityChatNotification(context, message, false);
					} else {
						norityChatNotification(context, message, true);
					}
				}
			} else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
				// 讨论组消息
				Users fromUser = message.getFromUser();
				// Same filtering as the user branch, applied to group messages: self-sent messages
				// and those for the group open on screen are dropped.
				if (fromUser == null || fromUser.getColUid() == App.getInstance(context).getLoginUsers().getColUid())
					return;
				if (activity == null) {
					norityChatNotification(context, message, false);
				} else {
					BaseFragment baseFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
					if (!activity.isStop()) {
						if (message.getToType() == Message.TO_TYPE_USER) {
							if (baseFragment instanceof UserChatFragment) {
								Users users = ((UserChatFragment) baseFragment).getChatUser();
								if (users != null) {
									if (users.getColUid() != message.getFromUser().getColUid()) {
									} else {
										return;
									}
								}
							}
						} else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
							if (baseFragment instanceof UserChatFragment) {
								long chatgroupId = ((UserChatFragment) baseFragment).getToId();
								// A zero id from the fragment skips the comparison, so the message
								// still notifies. Example: with fragment group 5, a message to
								// group 5 returns, while one to group 8 posts under tag "group",
								// id 8.
								if (chatgroupId != 0) {
									if (chatgroupId != message.getToChatGroup().getChatGroupId()) {
									} else {
										return;
									}
								}
							}
						}
					}
					if (activity.isStop()) {
						norityChatNotification(context, message, false);
					} else {
						norityChatNotification(context, message, true);
					}
				}
			}
		}
	}

	/**
	 * 即时聊天的消息通知代码
	 * 
	 * @param context
	 * @param message
	 * @param isForeGround
	 *            true 为前台推送
	 */
	@SuppressLint("NewApi")
	private static void norityChatNotification(Context context, Message message, boolean isForeGround) {
		// Everything below is skipped when message prompts are set to closed; otherwise the whole
		// message is first logged as JSON.
		if (App.getInstance(App.getContext()).getMessagePrompt() != App.MESSAGE_PROMPT_CLOSE) {
			Log.e("chatdebug", "----message:" + JSON.toJSONString(message));
			NotificationManager notificationMamager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// create the notification
			Notification notification = new Notification(R.drawable.icon_notification_logo, message.getContent(), message.getCreateTime().getTime());
			// set the notification info

			if (message.getToType() == Message.TO_TYPE_USER) {
				// An attachment replaces the visible text with a bracketed placeholder chosen by
				// attachment type 1 to 4, while the ticker set in the constructor still carries
				// the raw content.
				if (message.getAttachment() != null) {
					if (message.getAttachment().getType() == 2) {
						notification.setLatestEventInfo(context, message.getFromUser().getUserName(), "[语音]", null);
					} else if (message.getAttachment().getType() == 1) {
						notification.setLatestEventInfo(context, message.getFromUser().getUserName(), "[图片]", null);
					} else if (message.getAttachment().getType() == 4) {
						notification.setLatestEventInfo(context, message.getFromUser().getUserName(), "[链接]", null);
					} else if (message.getAttachment().getType() == 3) {
						notification.setLatestEventInfo(context, message.getFromUser().getUserName(), "[视频]", null);
					}
				} else {
					// Senders whose colUtype is SGZH_WEB send JSON content, and its messageTip
					// field becomes the visible text. If parsing throws, the raw content is shown
					// instead; a missing messageTip gives null text rather than an exception.
					if (message.getFromUser().getColUtype().equals("SGZH_WEB")) {// 如果是公众号消息，解析json显示提示语
						try {
							String content = message.getContent();
							JSONObject object = JSONObject.parseObject(content, JSONObject.class);
							String tip = object.getString("messageTip");
							notification.setLatestEventInfo(context, message.getFromUser().getUserName(), tip, null);
						} catch (Exception e) {
							notification.setLatestEventInfo(context, message.getFromUser().getUserName(), message.getContent(), null);
						}
					} else {
						notification.setLatestEventInfo(context, message.getFromUser().getUserName(), message.getContent(), null);
					}
				}
			} else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
				Log.e("xgw2", "----chat");
				// Group notices are titled with the group name and prefix the sender's getName,
				// not the getUserName used for one-to-one chats.
				if (message.getAttachment() != null) {
					if (message.getAttachment().getType() == 2) {
						notification.setLatestEventInfo(context, "群组 : " + message.getToChatGroup().getName(), message.getFromUser().getName() + " : [语音]", null);
					} else if (message.getAttachment().getType() == 1) {
						notification.setLatestEventInfo(context, "群组 : " + message.getToChatGroup().getName(), message.getFromUser().getName() + " : [图片]", null);
					} else if (message.getAttachment().getType() == 4) {
						notification.setLatestEventInfo(context, "群组 : " + message.getToChatGroup().getName(), message.getFromUser().getName() + " : [链接]", null);
					} else if (message.getAttachment().getType() == 3) {
						notification.setLatestEventInfo(context, "群组 : " + message.getToChatGroup().getName(), "[视频]", null);
					}
				} else {
					notification.setLatestEventInfo(context, "群组 : " + message.getToChatGroup().getName(), message.getFromUser().getName() + " : " + message.getContent(), null);
				}
			}
			// can cancel the notification if the user select
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// The sound is the app's raw chat_voice resource, addressed by an android.resource URI
			// built from the package name.
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.chat_voice);
			Intent intent = null;
			PendingIntent pendingIntent = null;
			if (!isForeGround) {
				// 通过后台通知打开activity
				try {
					intent = new Intent(context, Class.forName("com.valdavio.littleant.MainActivity"));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if (message.getToType() == Message.TO_TYPE_USER) {
					intent.putExtra("users", message.getFromUser());
					intent.putExtra("message", message);
				} else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
					intent.putExtra("group", message.getToChatGroup());
				}
				// This activity path sets isForeGroup to true and the broadcast path below sets it
				// to false. Both pass the chat target as users or group, but only this path also
				// carries the full message.
				intent.putExtra("isForeGroup", true);
				// A distinct request code per notification keeps each activity PendingIntent aimed
				// at MainActivity separate, so tapping an earlier notification opens its own target.
				pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				// 是否在前台
				Intent intent2 = new Intent();
				if (message.getToType() == Message.TO_TYPE_USER) {
					intent2.putExtra("users", message.getFromUser());
					Log.e("xgw2", "notify:user" + message.getFromUser());
				} else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
					intent2.putExtra("group", message.getToChatGroup());
				}
				intent2.putExtra("isForeGroup", false);
				intent2.setAction("MessageNotificationReciever");
				// Broadcast intents with this action and request code 0 share a single
				// PendingIntent, so the latest extras win here.
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			LittleAntActivity activity = App.getInstance(context).getMainActivity();
			// While the main activity is a WebViewSingleActivity, the notification is posted with
			// no contentIntent, so tapping it launches nothing.
			if (activity != null && activity instanceof WebViewSingleActivity) {

			} else {
				notification.contentIntent = pendingIntent;
			}

			// The key decides what a new post replaces: one slot per group under tag "group", one
			// untagged slot per sender colUid narrowed to int, and otherwise the untagged
			// R.string.app_name slot that notifyweike also uses. Example: two messages from colUid
			// 42 leave one notification, but a message from 42 and one to group 42 leave two,
			// because their tags differ.
			if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
				if (message.getToChatGroup() != null) {
					notificationMamager.notify("group", (int) message.getToChatGroup().getChatGroupId(), notification);
				} else {
					notificationMamager.notify(R.string.app_name, notification);
				}
			} else if (message.getToType() == Message.TO_TYPE_USER) {
				if (message.getFromUser() != null) {
					notificationMamager.notify((int) message.getFromUser().getColUid(), notification);
				} else {
					notificationMamager.notify(R.string.app_name, notification);
				}
			} else {
				notificationMamager.notify(R.string.app_name, notification);
			}
		}
	}

	/**
	 * vid and teacherId must be present, and their toString must parse with Long.valueOf. vType
	 * must be present too, since equals is called on it.
	 */
	public static void notifyClassOpenNtification(Context context, JsonProtocol object) {
		if (App.getInstance(App.getContext()).getMessagePrompt() != App.MESSAGE_PROMPT_CLOSE) {
			LittleAntActivity activity = App.getInstance(context).getMainActivity();
			long class_open_id = Long.valueOf(object.get("vid").toString());
			String class_open_type = object.getObject("vType", String.class);
			String teacherName = object.getObject("teacherName", String.class);
			String teacherAvatar = object.getObject("teacherAvatar", String.class);
			String liveTitle = object.getObject("liveTitle", String.class);

			long teacherId = Long.valueOf(object.get("teacherId").toString());
			// Foreground means only that a main activity exists, not that it is visible.
			boolean isForeGroup = activity != null ? true : false;
			// vType "B" selects the video-class wording and any other value the normal wording.
			// Example: vType "B", teacherName X and liveTitle Y give ticker Y and text "X开课 : Y";
			// vType "A" gives ticker "X开课了,点击进入".
			NotificationManager notificationMamager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// create the notification
			Notification notification = new Notification(R.drawable.icon_notification_logo, class_open_type.equals("B") ? liveTitle : "" + teacherName + "开课了,点击进入", System.currentTimeMillis());
			// set the notification info

			notification.setLatestEventInfo(context, class_open_type.equals("B") ? "视频开课" : "正常开课", class_open_type.equals("B") ? teacherName + "开课 : " + liveTitle : "" + teacherName + "开课了", null);
			// can cancel the notification if the user select
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.chat_voice);
			Intent intent = null;
			PendingIntent pendingIntent = null;
			// Both tap paths carry the same three extras (class_open_id, class_open_type,
			// teacherId) and set no isForeGroup flag.
			if (!isForeGroup) {
				// 通过后台通知打开activity
				try {
					intent = new Intent(context, Class.forName("com.valdavio.littleant.MainActivity"));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				intent.putExtra("class_open_id", class_open_id);
				intent.putExtra("class_open_type", class_open_type);
				intent.putExtra("teacherId", teacherId);
				pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				// 是否在前台
				Intent intent2 = new Intent();
				intent2.putExtra("class_open_id", class_open_id);
				intent2.putExtra("class_open_type", class_open_type);
				intent2.putExtra("teacherId", teacherId);

				intent2.setAction("MessageNotificationReciever");
				// This uses the same action and request code 0 as the chat and topic broadcasts,
				// so all foreground notifications here share one PendingIntent, and a tap delivers
				// whichever extras were set last.
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			if (activity != null && activity instanceof WebViewSingleActivity) {

			} else {
				notification.contentIntent = pendingIntent;
			}
			// Class-open and praise/comment notifications post under R.string.app_name with the
			// "app" tag, so each replaces the other but not the recording notification.
			// clearAllAppNotifications removes both slots.
			notificationMamager.notify("app", R.string.app_name, notification);
		}
	}

	/**
	 * 
	 * @param context
	 * @param message
	 * @param isForeGround
	 */
	@SuppressLint("NewApi")
	private static void norityTopicPraiseOrCommentNotification(Context context, Message message, boolean isForeGround) {
		// The wording follows the command: friendPraiseTopic gets the praise text and anything
		// else the comment text. Both name the sender's user name under a fixed app title.
		if (App.getInstance(App.getContext()).getMessagePrompt() != App.MESSAGE_PROMPT_CLOSE) {
			NotificationManager notificationMamager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// create the notification
			Notification notification;
			if (message.getCommand().equals("friendPraiseTopic")) {
				notification = new Notification(R.drawable.icon_notification_logo, message.getFromUser().getUserName() + "赞了你的说说", message.getCreateTime().getTime());
				notification.setLatestEventInfo(context, "小蚂蚁移动教学", message.getFromUser().getUserName() + "赞了你的说说", null);
			} else {
				// 评论了你的说说
				notification = new Notification(R.drawable.icon_notification_logo, message.getFromUser().getUserName() + "评论了你的说说", message.getCreateTime().getTime());
				notification.setLatestEventInfo(context, "小蚂蚁移动教学", message.getFromUser().getUserName() + "评论了你的说说", null);
			}
			// can cancel the notification if the user select
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.chat_voice);
			Intent intent = null;
			PendingIntent pendingIntent = null;
			Log.e("", "foreground : " + isForeGround);
			if (!isForeGround) {
				// 通过后台通知打开activity
				try {
					intent = new Intent(context, Class.forName("com.valdavio.littleant.MainActivity"));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				// The message content is parsed as Topic JSON and passed as the "topic" extra, and
				// the cast requires Topic to implement Serializable. Non-JSON content makes
				// fastjson throw before anything is posted.
				intent.putExtra("topic", (Serializable) JSON.parseObject(message.getContent(), Topic.class));
				pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				// 是否在前台
				Intent intent2 = new Intent();
				intent2.putExtra("topic", (Serializable) JSON.parseObject(message.getContent(), Topic.class));
				intent2.setAction("MessageNotificationReciever");
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			Log.d("xgw2", "notify");
			LittleAntActivity activity = App.getInstance(context).getMainActivity();
			if (activity != null && activity instanceof WebViewSingleActivity) {

			} else {
				notification.contentIntent = pendingIntent;
			}
			notificationMamager.notify("app", R.string.app_name, notification);
		}
	}

	/**
	 * Posts the recording notice without checking the prompt setting. FLAG_NO_CLEAR keeps it
	 * through the user's clear-all, and DEFAULT_ALL applies the system default sound, vibration
	 * and lights.
	 */
	public static void notifyweike(Context context) {
		NotificationManager notificationMamager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon_notification_logo, "正在录制微课", System.currentTimeMillis());
		// set the notification info

		notification.setLatestEventInfo(context, "小蚂蚁移动教学", "正在录制微课", null);
		// the user cannot clear the notification
		notification.flags = Notification.FLAG_NO_CLEAR;
		// use all default characteristics
		notification.defaults = Notification.DEFAULT_ALL;
		Log.e("", "foreground : 16843017");
		// Tapping starts RecordScreenService with the boolean extra stop set to true. No
		// auto-cancel flag is set, so the notice stays until it is cancelled in code.
		Intent intent = new Intent(context, RecordScreenService.class);
		intent.putExtra("stop", true);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = pendingIntent;
		// The untagged R.string.app_name key means clearAllAppNotifications and
		// clearAllNotifications remove this notice, and a chat notification that falls back to the
		// same key replaces it.
		notificationMamager.notify(R.string.app_name, notification);
	}
}
