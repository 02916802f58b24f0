/*
 * Shows the signed-in user's contacts and keeps their avatars current from messages on the shared
 * message connection. isInitNewUser picks the data source for both the first load and
 * pull-to-refresh: recent share users when true, otherwise the user contacts call. The fragment is
 * registered as a message listener once the activity is prepared and removed in onDestroy, so
 * avatar updates reach the adapter only between those two points.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.valdavio.littleant.contacts.ContactsFragment;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.ArrayList;
import java.util.List;

public class UserContactsFragment extends ContactsFragment implements
		OnWSListener {

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		initUsers();
		MsgConnection.getInstance(getActivity()).addWSListener(this);
	}

	protected void initUsers() {
		// Here isInitNewUser returns false, so this branch runs only in subclasses that override
		// it. The login user's id is sent as a decimal string.
		if (isInitNewUser()) {
			WebService.getInsance(getActivity()).getRecentShareUsers(
					new ObjectRequest<ShareUser, QXResponse<List<ShareUser>>>() {
						@Override
						public void onRequestStart() {
							super.onRequestStart();
							showLoading();
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							dismissLoading();
						}

						@Override
						public void onResponse(QXResponse<List<ShareUser>> response) {
							super.onResponse(response);
							dismissLoading();
							// A null or empty result leaves the list as it is and skips
							// leachUsers. Only entries with type 0 and a non-null user are kept,
							// so a response of three share users where one has type 1 adds two
							// contacts.
							if (response.getResult() != null
									&& response.getResult().size() > 0) {
								ArrayList<Users> users = new ArrayList<Users>();
								for (int i = 0; i < response.getResult().size(); i++) {
									ShareUser u = response.getResult().get(i);
									if (u.getType() == 0
											&& u.getUser() != null) {
										users.add(u.getUser());
									}
								}
								// The users are added without clearing first; onRefresh is the
								// path that calls clearContacts.
								addContacts(users);
								leachUsers(users);
							}
						}
					},
					"" + App.getInstance(getActivity()).getLoginUsers().getColUid());
			return;
		}
		// A failure here shows a toast, while a failed share-users request only hides the loading
		// indicator.
		BusinessService.getInstance(getActivity()).getUserContacts(
				new ObjectRequest<Users, QXResponse<List<Users>>>() {
					@Override
					public void onRequestStart() {
						showLoading();
					}

					@Override
					public void onResponse(QXResponse<List<Users>> response) {
						dismissLoading();
						if (response.getResult() != null
								&& response.getResult().size() > 0) {
							addContacts(response.getResult());
							// leachUsers receives the same list passed to addContacts, and only on
							// this initial load, never from onRefresh.
							leachUsers(response.getResult());
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						ToastUtils.getInstance(getActivity()).show("获取联系人失败");
					}
				});

	}
	
	/** Whether to load recent share users instead of the contact list. */
	public boolean isInitNewUser() {
		return false;
	}

	/** Hook for subclasses, called with the contacts loaded initially. */
	protected void leachUsers(List<Users> result) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MsgConnection.getInstance(getActivity()).removeWSListener(this);
	}

	@Override
	protected void onItemClick(int position, Contact contact) {
		UserChatFragment f = new UserChatFragment((Users) contact);
		// Every item is cast to Users. The user type string picks the screen, and any value not
		// matched below opens the ordinary chat fragment created above.
		Users users = (Users) contact;
		if (users.getColUtype().equals("SGZH")) {
			startFragment(new PublicUserChatFragment(users));
		} else if (users.getColUtype().equals("TEAC")) {
			startFragment(new MySelfSpaceFragment(users));
		} else if (users.getColUtype().equals("STUD")) {
			startFragment(new StudentSelfSpaceFragment(users));
		}else if(users.getColUtype().equals("SGZH_WEB")){
			// The contact's id comes before the login user's id, so contact 42 with login user 7
			// gives /gongzhonghao/show/42/7 under the phone service root.
			startFragment(new WebViewFragment(
					App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/"+users.getColUid()+"/"+App.getInstance(getActivity()).getLoginUsers().getColUid()));
		} else {
			startFragment(f);
		}
	}

	@Override
	public void onMessage(JsonProtocol message) {
		// Every contact whose id equals the sender's id takes the message content as its new
		// avatar, and the list is redrawn once after the loop.
		if (message.getCommand().equals("userChangeAvatar")) {
			Message msg = message.getObject("message", Message.class);
			for (int i = 0; i < mAdapter.getDatas().size(); i++) {
				Users u = (Users) mAdapter.getDatas().get(i);
				if (u.getColUid() == msg.getFromUser().getColUid()) {
					u.setAvatar(msg.getContent());
				}
			}
			mAdapter.notifyDataSetChanged();
		} else if (message.getCommand().equals("messagerConnect")) {
			List<Message> pendingMsgs = message.getArray("messages",
					Message.class);
			if (pendingMsgs != null && pendingMsgs.size() > 0) {
				for (Message msg : pendingMsgs) {
					if (msg.getCommand().equals("userChangeAvatar")) {
						for (int i = 0; i < mAdapter.getDatas().size(); i++) {
							Users u = (Users) mAdapter.getDatas().get(i);
							if (u.getColUid() == msg.getFromUser().getColUid()) {
								u.setAvatar(msg.getContent());
							}
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Warnings, errors, close and connect events leave the contact list unchanged.
	 */
	@Override
	public void onWarn(String warn) {

	}

	@Override
	public void onError(String error) {
	}

	@Override
	public void onClose() {

	}

	@Override
	public void onConnect(boolean connected) {

	}

	@Override
	protected void onRefresh(final SwipeRefreshLayout refresh) {
		// Uses the same source choice as initUsers, but clears before adding and never calls
		// leachUsers.
		if (isInitNewUser()) {
			refreshHeaderView();
			WebService.getInsance(getActivity()).getRecentShareUsers(new ObjectRequest<ShareUser, QXResponse<List<ShareUser>>>() {
				@Override
				public void onRequestStart() {
					super.onRequestStart();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					refresh.setRefreshing(false);
				}

				@Override
				public void onResponse(QXResponse<List<ShareUser>> response) {
					super.onResponse(response);
					refresh.setRefreshing(false);
					if (response.getResult() != null
							&& response.getResult().size() > 0) {
						ArrayList<Users> users = new ArrayList<Users>();
						for (int i = 0; i < response.getResult().size(); i++) {
							ShareUser u = response.getResult().get(i);
							if (u.getType() == 0
									&& u.getUser() != null) {
								users.add(u.getUser());
							}
						}
						clearContacts();
						addContacts(users);
					}
				}
			}, "" + App.getInstance(getActivity()).getLoginUsers().getColUid());
			return;
		}
		BusinessService.getInstance(getActivity()).getUserContacts(
				new ObjectRequest<Users, QXResponse<List<Users>>>() {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onResponse(QXResponse<List<Users>> response) {
						refresh.setRefreshing(false);
						// An empty result keeps the old contacts on screen; only the spinner
						// stops.
						if (response.getResult() != null
								&& response.getResult().size() > 0) {
							clearContacts();
							addContacts(response.getResult());
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// A refresh failure only stops the spinner, with no toast.
						refresh.setRefreshing(false);
					}
				});

	}
	
	/**
	 * Empty hook, run only in share-users mode just before the refresh request is sent.
	 */
	protected void refreshHeaderView() {
		
	}
}
