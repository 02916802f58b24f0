/*
 * Keeps the chat app's contacts, messages, chat groups, attachments and quizzes in a local SQLite
 * store through xUtils DbUtils, and reaches the server through WebService when a local read comes
 * back empty. Nearly every public method does its database work in an ExAsyncTask's doInBackground
 * and hands results to an ObjectRequest in onPostExecute, so callers get results through callbacks
 * rather than return values. Instances are cached per application context, and Message and
 * ChatGroup rows carry a hostId equal to the logged-in user's colUid, so several accounts can
 * share one database. Storing a message goes through sycSaveMessage: it skips duplicate uuids,
 * upserts the sender, recipient or group, then saves the payload. Pages fetched from the server
 * are reversed, saved, and followed by a delayed badge broadcast.
 */
package com.valdavio.littleant.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.android.volley.VolleyError;
import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.Badge;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.ExpressionItem;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.MessageUser;
import com.valdavio.littleant.modle.Quiz;
import com.valdavio.littleant.modle.RedEnvelopes;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.ws.client.BroadCastConnection;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service shared by the screens. The only state it keeps itself is the database handle, the
 * context, a lock and a Handler; the logged-in user is always read from App at the moment of use.
 */
public class BusinessService {

	/**
	 * saveOrUpdateMessage calls onUpdate when a row with the same uuid already existed and
	 * onCreate after it has tried a fresh save. Both are called from inside doInBackground, not
	 * from onPostExecute.
	 */
	public interface OnMessageCreateOrUpdateListener {
		void onCreate();
		void onUpdate();
	}
	
	/**
	 * Held by updateOrSaveMessageUser so that two concurrent saves cannot both see a MessageUser
	 * or ChatGroup as missing and both insert it.
	 */
	private Object lock = new Object();

	/**
	 * Comes from App when the service is built with a non-null context. With a null context it
	 * stays null, and the mContext guards in most methods keep it from being used.
	 */
	private DbUtils mDbUtils;

	private Context mContext;

	/**
	 * Holds one instance per application context. getInstance always stores the application
	 * context, so every Activity that passes its own context gets the same service.
	 */
	private static Map<Context, BusinessService> sMap = new HashMap<Context, BusinessService>();

	/**
	 * Created when the instance is built, so it posts onto the Looper of the thread that first
	 * calls getInstance for this context. The delayed badge broadcasts are posted here.
	 */
	private Handler handler = new Handler();

	/**
	 * A null context leaves both mContext and mDbUtils unset. That makes the instance inert for
	 * every method that checks mContext first.
	 */
	private BusinessService(Context context) {
		if (context != null) {
			mContext = context;
			mDbUtils = App.getInstance(mContext).getDatabaseUtils();
		}
	}

	/**
	 * Turns any context into its application context before the map lookup. If the context or its
	 * application context is null, it returns a new throwaway instance that is never cached, and
	 * whose guarded methods return without doing anything.
	 */
	public static BusinessService getInstance(Context context) {
		if (context != null && context.getApplicationContext() != null) {
			Context tContext = context.getApplicationContext();
			if (!sMap.containsKey(tContext)) {
				sMap.put(tContext, new BusinessService(tContext));
			}
			return sMap.get(tContext);
		} else
			return new BusinessService(null);
	}

	/**
	 * Serves contacts from the local Users table first. If that table yields nothing, it goes to
	 * the server through updateUserContacts. When no user is logged in, nothing runs and the
	 * request gets no callback at all, not even onRequestStart.
	 */
	public void getUserContacts(
			final ObjectRequest<Users, QXResponse<List<Users>>> request) {
		if (mContext != null
				&& App.getInstance(mContext).getLoginUsers() != null) {
			new ExAsyncTask<List<Users>>() {

				public void onPreExecute() {
					request.onRequestStart();
				};

				@Override
				public List<Users> doInBackground() {
					List<Users> tList = null;
					try {
						tList = mDbUtils.findAll(Users.class);
						// Removes the logged-in user from the list by equals, so the caller
						// receives only the other contacts.
						if (tList != null)
							tList.remove(App.getInstance(mContext)
									.getLoginUsers());
					} catch (DbException e) {
						e.printStackTrace();
					}
					return tList;
				}

				@Override
				public void onPostExecute(List<Users> list) {
					// If the local read fails with a DbException (null) or finds no rows, the
					// request is passed on to the network path, and onResponse arrives later from
					// there.
					if (list == null || list.size() == 0) {
						updateUserContacts(request);
					} else {
						QXResponse<List<Users>> response = new QXResponse<List<Users>>();
						response.setResult(list);
						request.onResponse(response);
					}
				}

			}.execute();
		}
	}

	/**
	 * Fetches contacts from the server. A non-empty result replaces the whole local Users table
	 * and is then read back from the database. An empty or null result is forwarded to the caller
	 * untouched, and the local table is left as it was.
	 */
	public void updateUserContacts(
			final ObjectRequest<Users, QXResponse<List<Users>>> request) {
		if (mContext != null) {
			System.currentTimeMillis();
			if (App.getInstance(mContext).getLoginUsers() != null) {
				WebService.getInsance(mContext).getUserContacts(
						new ObjectRequest<Users, QXResponse<List<Users>>>() {
							@Override
							public void onResponse(
									final QXResponse<List<Users>> response) {
								if (response.getResult() != null
										&& response.getResult().size() != 0) {
									new ExAsyncTask<List<Users>>() {

										@Override
										public List<Users> doInBackground() {
											List<Users> tList = null;
											try {
												System.currentTimeMillis();
												// Clearing the table before saving means contacts
												// the server no longer returns also disappear
												// locally. The new list is then written with
												// saveOrUpdateAll.
												mDbUtils.deleteAll(Users.class);
												mDbUtils.saveOrUpdateAll(response
														.getResult());
												// Reads the rows back from the database rather than
												// returning the server list, so the caller sees
												// exactly what is stored, minus the logged-in user.
												tList = mDbUtils
														.findAll(Users.class);
												if (tList != null)
													tList.remove(App.getInstance(
															mContext)
															.getLoginUsers());
											} catch (DbException e) {
												e.printStackTrace();
												// If the database fails, the caller gets onResponse
												// with a null result rather than onErrorResponse.
												tList = null;
											}
											return tList;
										}

										@Override
										public void onPostExecute(
												List<Users> list) {
											QXResponse<List<Users>> tResponse = new QXResponse<List<Users>>();
											tResponse.setResult(list);
											request.onResponse(tResponse);
										}

									}.execute();
								} else {
									request.onResponse(response);
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								request.onErrorResponse(error);
							}
						}, App.getInstance(mContext).getIdent());
			}
		}
	}

	private boolean isHttpAddress(String address) {
		return address.startsWith("http://") || address.startsWith("www.");
	}

	/**
	 * Copies the response body of urlString into the file at filepath, on the calling thread.
	 * Connection and read errors propagate to the caller. Both streams are closed in finally, and
	 * any error from closing is ignored.
	 */
	private void download(String urlString, String filepath) throws Exception {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.connect();

			is = urlConnection.getInputStream();

			fos = new FileOutputStream(filepath);

			byte[] buffer = new byte[1024];

			int bytes = -1;
			// read returns -1 at end of stream. Only the bytes actually read in each pass are
			// written, so a last partial chunk (for example 300 of 1024 bytes) is copied exactly.
			while ((bytes = is.read(buffer)) != -1) {
				fos.write(buffer, 0, bytes);
			}

			fos.flush();
		} finally {
			try {
				is.close();
			} catch (Exception e2) {
			}

			try {
				fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Removes one chat group for the current account: the group row itself, all of its group
	 * messages (toType 4), and its stored badge count. The host id is read from App when the task
	 * runs, not when the method is called.
	 */
	public void deleteChatGroup(final long chatGroupId) {
		new ExAsyncTask<Void>() {

			@Override
			public Void doInBackground() {
				try {
					long hostId = App.getInstance(mContext).getLoginUsers()
							.getColUid();
					// Matches on chatGroupId together with hostId, so a copy of the same group
					// stored for another account is kept.
					mDbUtils.delete(
							ChatGroup.class,
							WhereBuilder.b("chatGroupId", "=", chatGroupId)
									.and("hostId", "=", hostId));
					mDbUtils.delete(
							Message.class,
							WhereBuilder
									.b("toType", "=", 4)
									.and("toId", "=", chatGroupId)
									.and("hostId", "=", hostId));
					// Clears the saved unread count for the group. The displayed badge in
					// BadgeUtils is not touched here, unlike deleteChatGroupMessage.
					SaveBadgeUtils.getInstance(mContext).removeBadgeCount(
							chatGroupId, SaveBadgeUtils.TYPE_GROUP);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute();
	}

	/**
	 * Empties a group's conversation but keeps its ChatGroup row. It also clears both the saved
	 * badge count and the shown badge. The login user is captured on the calling thread; if nobody
	 * is logged in, nothing runs.
	 */
	public void deleteChatGroupMessage(final long chatGroupId) {
		final LoginUser loginUsers = App.getInstance(mContext).getLoginUsers();
		if (loginUsers != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						long hostId = loginUsers.getColUid();
						mDbUtils.delete(
								Message.class,
								WhereBuilder
										.b("toType", "=", 4)
										.and("toId", "=", chatGroupId)
										.and("hostId", "=", hostId));
						SaveBadgeUtils.getInstance(mContext).removeBadgeCount(
								chatGroupId, SaveBadgeUtils.TYPE_GROUP);
						BadgeUtils.getInstance(mContext)
								.synRemoveUserMessageBadge(chatGroupId, SaveBadgeUtils.TYPE_GROUP);
					} catch (DbException e) {
						e.printStackTrace();
					}
					return null;
				}

			}.execute();
		}
	}

	/**
	 * Only direct (TO_TYPE_USER) and group (TO_TYPE_CHAT_GROUP) messages are stored. Any other
	 * toType is dropped without a callback. The save runs later in the background, so the row may
	 * not exist yet when this returns.
	 */
	public void saveMessage(final Message message) {
		if (mContext != null) {
			if (message.getToType() == Message.TO_TYPE_USER || message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
				new ExAsyncTask<Void>() {

					@Override
					public Void doInBackground() {
						sycSaveMessage(message);
						return null;
					}

				}.execute();
			}
		}
	}

	/**
	 * Refreshes the people and group a message refers to before the message is stored. The sender
	 * is keyed by colUid. The recipient is keyed by the message's toId for direct messages, and by
	 * chatGroupId plus hostId for groups. Only the userName, avatar or name columns that actually
	 * differ are rewritten. Every exception is caught here, so a failure never stops the message
	 * save that follows.
	 */
	private void updateOrSaveMessageUser(Message message) {
		synchronized (lock) {
			try {
				MessageUser fromUser = message.getFromUser();
				if (fromUser != null) {
					MessageUser saveFromUser = mDbUtils.findById(
							MessageUser.class, fromUser.getColUid());
					if (saveFromUser == null) {
						// Inserts the new MessageUser and binds the id it gets onto the object.
						mDbUtils.saveBindingId(fromUser);
					} else {
						if (!saveFromUser.getUserName().equals(
								fromUser.getUserName())) {
							mDbUtils.update(fromUser, "userName");
						}
						if (!saveFromUser.getAvatar().equals(
								fromUser.getAvatar())) {
							mDbUtils.update(fromUser, "avatar");
						}
					}
				}
				// The stored recipient is looked up by the message's toId rather than by the
				// embedded toUser's colUid, so the two are expected to match.
				if (message.getToType() == Message.TO_TYPE_USER && message.getToUser() != null) {
					MessageUser saveToUser = mDbUtils.findById(
							MessageUser.class, message.getToId());
					if (saveToUser == null) {
						mDbUtils.saveBindingId(message.getToUser());
					} else {
						if (!saveToUser.getUserName().equals(
								message.getToUser().getUserName())) {
							mDbUtils.update(message.getToUser(), "userName");
						}
						if (!saveToUser.getAvatar().equals(
								message.getToUser().getAvatar())) {
							mDbUtils.update(message.getToUser(), "avatar");
						}
					}
				} else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP && message.getToChatGroup() != null) {
					// The group key is chatGroupId plus hostId because the same group can be
					// stored once for each account on the device.
					ChatGroup toChatGroup = mDbUtils
							.findFirst(Selector
									.from(ChatGroup.class)
									.where("chatGroupId", "=",
											message.getToId())
									.and("hostId", "=", message.getHostId()));
					if (toChatGroup == null) {
						mDbUtils.save(message.getToChatGroup());
					} else {
						if (!toChatGroup.getName().equals(
								message.getToChatGroup().getName())) {//群名称发生修改
							// This update's where clause matches chatGroupId alone, so every
							// stored copy of the group gets the new name, whatever its host.
							WhereBuilder b = WhereBuilder.b("chatGroupId", "=",
									message.getToChatGroup().getChatGroupId());
							mDbUtils.update(message.getToChatGroup(), b, "name");
						}
						if (!toChatGroup.getAvatar().equals(
								message.getToChatGroup().getAvatar())) {
							WhereBuilder b = WhereBuilder.b("chatGroupId", "=",
									message.getToChatGroup().getChatGroupId());
							mDbUtils.update(message.getToChatGroup(), b,
									"avatar");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronous save used by every save path. It stamps the current account's hostId on the
	 * message and its group, and returns without writing if a row with the same uuid and hostId
	 * already exists. Otherwise it upserts the related users or group, then stores the message
	 * according to its payload. If nobody is logged in, or the toType is not user or group,
	 * nothing is written.
	 */
	private void sycSaveMessage(Message message) {
		if (message != null) {
			if (message.getToType() == Message.TO_TYPE_USER || message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
				LoginUser loginUser = App.getInstance(mContext).getLoginUsers();
				if (loginUser != null) {
					message.setHostId(loginUser.getColUid());
					if (message.getToChatGroup() != null)
						message.getToChatGroup().setHostId(
								loginUser.getColUid());
					try {
						// Clears any id the object carried in from the server or an earlier row,
						// so the stored row's id comes from this insert.
						message.setId(0L);
						Message savedMsg = mDbUtils
								.findFirst(Selector
										.from(Message.class)
										.where("uuid", "=", message.getUuid())
										.and("hostId", "=",
												message.getHostId()));
						// Deduplicates on uuid within one account. The same message received
						// twice, for example from a push and then from a history fetch, is stored
						// only once.
						if (savedMsg == null) {
							MessageAttachMent attachMent = message
									.getAttachment();
							RedEnvelopes redEnvelopes = message
									.getRedEnvelopes();
							ExpressionItem expressionItem = message
									.getExpressionItem();
							CloudFile cloudFile = message.getCloudFile();

							updateOrSaveMessageUser(message);

							// Only the first non-null payload is handled, in this order:
							// expression, red envelope, attachment, cloud file, plain. A message
							// carrying both an expression and an attachment stores only the
							// expression branch.
							if (expressionItem != null) {
								mDbUtils.saveBindingId(expressionItem);
								mDbUtils.save(message);
							} else if (redEnvelopes != null) {
								mDbUtils.saveBindingId(redEnvelopes);
								mDbUtils.save(message);
							} else if (attachMent != null) {
								// For attachments the child row is saved with a reference to the
								// message, and no separate save of the message is made in this
								// branch.
								attachMent.setId(0L);
								attachMent.setMessage(message);
								mDbUtils.saveBindingId(attachMent);

								// For type 2, a remote address is downloaded into App's audio
								// folder and the local path is recorded. A local address is simply
								// copied into savedAddress.
								if (attachMent.getType() == 2) {
									if (isHttpAddress(attachMent.getAddress())) {

										File audio = new File(App.getSaveAudiosFolder(), new File(attachMent.getAddress()).getName());

										try {
											// The download runs on this background thread, before
											// the next message in a batch is saved. If it fails,
											// the exception is printed and savedAddress stays
											// unset, while the attachment row is already stored.
											download(
													attachMent.getAddress(),
													audio.getAbsolutePath());
											attachMent.setSavedAddress(audio
													.getAbsolutePath());
											try {
												mDbUtils.update(attachMent,
														"savedAddress");
												// Once savedAddress is stored, a
												// "messageDownloadSuccess" protocol carrying the
												// message is sent through MsgConnection so listeners
												// can update the item.
												MessageProtocol msgProtocol = new MessageProtocol(
														"messageDownloadSuccess");
												msgProtocol.put("message",
														message);
												MsgConnection
														.getInstance(mContext)
														.broadCastMessageProtocol(
																msgProtocol);
											} catch (DbException e) {
												e.printStackTrace();
											}

										} catch (Exception e) {
											e.printStackTrace();
										}

									} else {
										attachMent
												.setSavedAddress(attachMent
														.getAddress());
										try {
											mDbUtils.update(attachMent,
													"savedAddress");
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
								} else if (attachMent.getType() == 3) {
									final String address = attachMent
											.getAddress();
									if (address != null) {
										if (!isHttpAddress(attachMent
												.getAddress())) {
											attachMent
													.setSavedAddress(attachMent
															.getAddress());
											try {
												mDbUtils.update(attachMent,
														"savedAddress");
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									}
								}
							} else if (cloudFile != null) {
								// Cloud files follow the attachment pattern: the id is reset, the
								// file is linked to the message, and it is saved with its bound
								// id.
								cloudFile.setId(0L);
								cloudFile.setMessage(message);
								mDbUtils.saveBindingId(cloudFile);
							} else {
								mDbUtils.save(message);
							}

						}

					} catch (DbException e) {
						e.printStackTrace();
					}

				}
			}
		}

	}

	/**
	 * Saves the whole list in one background task, in list order, with the same toType filter as
	 * the single-message version. A null or empty list does nothing.
	 */
	public void saveMessage(final List<Message> messages) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					if (messages != null && messages.size() > 0) {
						for (int i = 0; i < messages.size(); i++) {
							final Message message = messages.get(i);
							if (message.getToType() == Message.TO_TYPE_USER || message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
								sycSaveMessage(message);
							}
						}
					}
					return null;
				}

			}.execute();
		}
	}

	/**
	 * Same as the batch saveMessage, but once every message has been processed it sends a
	 * "refreshRecent" broadcast so the recent list reloads from the database.
	 */
	public void saveUnreadMessage(final List<Message> messages) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					if (messages != null && messages.size() > 0) {
						for (int i = 0; i < messages.size(); i++) {
							final Message message = messages.get(i);
							if (message.getToType() == Message.TO_TYPE_USER || message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
								sycSaveMessage(message);
							}
						}
					}
					return null;
				}

				@Override
				public void onPostExecute(Void result) {
					super.onPostExecute(result);
					JsonProtocol refreshRecent = new JsonProtocol(
							"refreshRecent");
					BroadCastConnection.getInstance(mContext).sendBroadCast(
							refreshRecent);
				}

			}.execute();
		}
	}

	/**
	 * Loads one page of a one-to-one conversation. It returns the 20 newest stored messages older
	 * than lastTime, or the newest 20 when lastTime is null, ordered oldest first. If the page is
	 * empty, it asks the server for the same page instead. Nothing runs, and no callback comes,
	 * when nobody is logged in.
	 */
	public void getUser2UserMessages(
			final ObjectRequest<Message, QXResponse<List<Message>>> request,
			final Users toUser, final Date lastTime) {
		if (mContext != null) {
			final Users loginUser = App.getInstance(mContext).getLoginUsers();
			if (loginUser != null) {
				new ExAsyncTask<List<Message>>() {

					public void onPreExecute() {
						request.onRequestStart();
					};

					@Override
					public List<Message> doInBackground() {
						List<Message> tList = null;
						try {
							Selector tSelector = Selector.from(Message.class);
							WhereBuilder tBuilder1 = WhereBuilder.b("toType",
									"=", 1);
							// Matches messages going either way between the two users: the
							// logged-in user to toUser, or toUser to the logged-in user.
							WhereBuilder tBuilder2 = WhereBuilder
									.b("userId", "=", loginUser
											.getColUid())
									.and("toId", "=", toUser.getColUid())
									.or("userId", "=", toUser.getColUid())
									.and("toId", "=", loginUser.getColUid());
							WhereBuilder tBuilder3 = WhereBuilder.b("hostId",
									"=", loginUser.getColUid());
							tSelector.where(tBuilder3).and(tBuilder1)
									.and(tBuilder2);
							// lastTime is the paging cursor. With 50 stored messages and lastTime
							// null, the query returns the newest 20. Passing the createTime of the
							// oldest of those as lastTime returns the next 20 older ones.
							if (lastTime != null) {
								tSelector
										.and("createTime", "<", lastTime)
										.orderBy("createTime", true)
										.limit(20);
							} else {
								tSelector.orderBy("createTime", true).limit(
										20);
							}
							tList = mDbUtils.findAll(tSelector);
							if (tList != null && tList.size() > 0) {
								for (Message message : tList) {
									// Attaches the stored recipient profile to each direct
									// message, since the query returns only Message rows.
									if (message.getToType() == Message.TO_TYPE_USER && message.getToId() > 0) {
										message.setToUser(mDbUtils.findById(
												MessageUser.class,
												message.getToId()));
									}
								}
								// The query returns newest first; reversing it hands the caller
								// the page in chronological order.
								Collections.reverse(tList);
							}
						} catch (DbException e) {
							e.printStackTrace();
							tList = null;
						}
						return tList;
					}

					@Override
					public void onPostExecute(List<Message> list) {
						// An empty page, or a DbException, sends the request to the server. The
						// server result is then saved locally, so the next call for the same page
						// is answered from the database.
						if (list == null || list.size() == 0) {
							WebService
									.getInsance(mContext)
									.getUser2UserMessages(
											new ObjectRequest<Message, QXResponse<List<Message>>>() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
													super.onErrorResponse(error);
													request.onErrorResponse(error);
												}

												@Override
												public void onResponse(
														QXResponse<List<Message>> response) {
													QXResponse<List<Message>> tResponse = new QXResponse<List<Message>>();
													List<Message> messages = response
															.getResult();

													if (messages != null
															&& messages.size() > 0) {
														// The server list is reversed in place, and that one
														// reversed list is both saved and returned.
														Collections
																.reverse(messages);
														// saveMessage starts its own background task, so the
														// caller's onResponse below runs before these rows
														// are stored.
														BusinessService
																.getInstance(
																		mContext)
																.saveMessage(
																		messages);

														final Intent intent = new Intent(
																"badgeBroadCast");
														intent.putExtra(
																"refresh_recent",
																true);
														// The badge refresh is sent one second later through
														// the handler. The delay is fixed and is not tied to
														// the save actually finishing.
														handler.postDelayed(
																new Runnable() {

																	@Override
																	public void run() {
																		App.getInstance(
																				App.getContext())
																				.sendBroadcast(
																						intent);
																	}
																}, 1000);
													}

													tResponse
															.setResult(messages);
													request.onResponse(tResponse);
												}
											}, loginUser.getColUid() + "",
											toUser.getColUid() + "", lastTime != null ? (lastTime.getTime() + "") : "-1");

						} else {
							QXResponse<List<Message>> tResponse = new QXResponse<List<Message>>();
							tResponse.setResult(list);
							request.onResponse(tResponse);
						}
					}

				}.execute();
			}
		}
	}

	/**
	 * The group version of the paged history. It matches toType 4, toId equal to the group and the
	 * current host, pages 20 at a time on createTime, returns the page oldest first, and falls
	 * back to the server when the page is empty.
	 */
	public void getChatGroupMessages(
			final ObjectRequest<Message, QXResponse<List<Message>>> request,
			final long chatGroupId, final Date lastTime) {
		if (mContext != null) {
			final Users loginUser = App.getInstance(mContext).getLoginUsers();
			if (loginUser != null) {
				new ExAsyncTask<List<Message>>() {

					public void onPreExecute() {
						request.onRequestStart();
					};

					@Override
					public List<Message> doInBackground() {
						List<Message> tList = null;
						try {
							Selector tSelector = Selector.from(Message.class);
							WhereBuilder tBuilder1 = WhereBuilder
									.b("toType", "=", 4);
							WhereBuilder tBuilder2 = WhereBuilder.b("hostId", "=",
									loginUser.getColUid());
							WhereBuilder tBuilder3 = WhereBuilder.b("toId", "=",
									chatGroupId);
							tSelector.where(tBuilder2).and(tBuilder1)
									.and(tBuilder3);
							if (lastTime != null) {
								tSelector
										.and("createTime", "<", lastTime)
										.orderBy("createTime", true)
										.limit(20);
							} else {
								tSelector.orderBy("createTime", true).limit(
										20);
							}
							tList = mDbUtils.findAll(tSelector);
							if (tList != null && tList.size() > 0) {
								for (Message message : tList) {
									if (message.getToType() == Message.TO_TYPE_CHAT_GROUP && message.getToId() > 0) {
										// Each message gets its group looked up by chatGroupId
										// plus the message's own hostId, giving the group row for
										// that account.
										ChatGroup chatGroup = mDbUtils
												.findFirst(Selector
														.from(ChatGroup.class)
														.where(WhereBuilder
																.b("chatGroupId",
																		"=",
																		message.getToId())
																.and("hostId",
																		"=",
																		message.getHostId())));
										message.setToChatGroup(chatGroup);
									}
								}
								Collections.reverse(tList);
							}
						} catch (DbException e) {
							e.printStackTrace();
							tList = null;
						}
						return tList;
					}

					@Override
					public void onPostExecute(List<Message> list) {
						if (list == null || list.size() == 0) {
							WebService
									.getInsance(mContext)
									.getChatGroupMessages(
											new ObjectRequest<Message, QXResponse<List<Message>>>() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
													super.onErrorResponse(error);
													request.onErrorResponse(error);
												}

												@Override
												public void onResponse(
														QXResponse<List<Message>> response) {
													QXResponse<List<Message>> tResponse = new QXResponse<List<Message>>();
													List<Message> messages = response
															.getResult();
													Log.e("devtester", ""+"from web size:"+(messages != null ? messages.size() : 0));
													if (messages != null
															&& messages.size() > 0) {
														Collections
																.reverse(messages);
														BusinessService
																.getInstance(
																		mContext)
																.saveMessage(
																		messages);

														final Intent intent = new Intent(
																"badgeBroadCast");
														intent.putExtra(
																"refresh_recent",
																true);
														handler.postDelayed(
																new Runnable() {

																	@Override
																	public void run() {
																		App.getInstance(
																				App.getContext())
																				.sendBroadcast(
																						intent);
																	}
																}, 1000);
													}

													tResponse
															.setResult(messages);
													request.onResponse(tResponse);
												}
											}, chatGroupId + "", lastTime != null ? (lastTime.getTime() + "") : "-1");

						} else {
							QXResponse<List<Message>> tResponse = new QXResponse<List<Message>>();
							tResponse.setResult(list);
							request.onResponse(tResponse);
						}
					}

				}.execute();
			}
		}
	}

	/**
	 * Loads the newest page of a group conversation, by passing a null cursor.
	 */
	public void getChatGroupMessages(
			final ObjectRequest<Message, QXResponse<List<Message>>> request,
			final long chatGroupId) {
		if (mContext != null) {
			getChatGroupMessages(request, chatGroupId, null);
		}
	}

	/**
	 * Loads the newest page of a one-to-one conversation, by passing a null cursor.
	 */
	public void getUser2UserMessages(
			final ObjectRequest<Message, QXResponse<List<Message>>> request,
			final Users toUser) {
		getUser2UserMessages(request, toUser, null);
	}

	/**
	 * Looks up the red envelope by its uuid alone, without a hostId condition. Only the first
	 * match has its status changed, and an unknown uuid does nothing.
	 */
	public void updateRedEnvelopesState(final String uuid, final int state) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						RedEnvelopes red = mDbUtils
								.findFirst(Selector.from(RedEnvelopes.class)
										.where("uuid", "=", uuid));
						if (red != null) {
							red.setStatus(state);
							mDbUtils.update(red, "status");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}

	}

	/**
	 * Sets biuId on the first message with this uuid in any account. If no row matches, nothing
	 * happens.
	 */
	public void updateMessageBiuId(final String messageUUID, final long biuId) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						Message msg = mDbUtils
								.findFirst(Selector.from(Message.class)
										.where("uuid", "=", messageUUID));
						if (msg != null) {
							msg.setBiuId(biuId);
							mDbUtils.update(msg, "biuId");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}

	}

	/**
	 * Replaces the stored member list of the group row that matches the given group's chatGroupId
	 * and hostId. If the group is not stored, the call does nothing.
	 */
	public void updateChatGroupMembers(final ChatGroup chatGroup,
			final List<Users> members) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					ChatGroup tChatGroup = null;
					try {
						tChatGroup = mDbUtils.findFirst(Selector.from(ChatGroup.class)
								.where("chatGroupId", "=", chatGroup.getChatGroupId())
								.and("hostId", "=", chatGroup.getHostId()));
						if (tChatGroup != null) {
							tChatGroup.setMembers(members);
							mDbUtils.update(tChatGroup, "members");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}

	}

	/**
	 * Writes the read state and the read count in one update, so the two columns never disagree in
	 * the stored row.
	 */
	public void updateMessageReadState(final String messageUUID,
			final int readState, final int readUserCount) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						Message msg = mDbUtils
								.findFirst(Selector.from(Message.class)
										.where("uuid", "=", messageUUID));
						if (msg != null) {
							msg.setReadState(readState);
							msg.setReadUserCount(readUserCount);
							mDbUtils.update(msg, "readState","readUserCount");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}

	}

	/**
	 * Upserts by uuid across all accounts. If a row exists, only its state and createTime are
	 * overwritten. Otherwise the message goes through the full sycSaveMessage path. onCreate fires
	 * after that call even if sycSaveMessage chose not to write anything, for example because of
	 * an unsupported toType.
	 */
	public void saveOrUpdateMessage(final Message message,
			final OnMessageCreateOrUpdateListener listener) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						Message msg = mDbUtils
								.findFirst(Selector.from(Message.class)
										.where("uuid", "=", message.getUuid()));
						if (msg != null) {
							msg.setState(message.getState());
							msg.setCreateTime(message.getCreateTime());
							mDbUtils.update(msg, "createTime", "state");
							if (listener != null) {
								listener.onUpdate();
							}
						} else {
							sycSaveMessage(message);
							if (listener != null) {
								listener.onCreate();
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}
	}

	/**
	 * Sets state on the first message with this uuid. An unknown uuid is ignored.
	 */
	public void updateMessageState(final String messageUUID, final int state) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						Message msg = mDbUtils
								.findFirst(Selector.from(Message.class)
										.where("uuid", "=", messageUUID));
						if (msg != null) {
							msg.setState(state);
							mDbUtils.update(msg, "state");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}
	}

	/**
	 * Replaces a stored message. The old rows are deleted first, and saveMessage starts only in
	 * onPostExecute. If the save ran alongside the delete, the uuid check in sycSaveMessage could
	 * still find the old row and skip the insert.
	 */
	public void updateMessage(final Message message) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						mDbUtils.delete(Message.class,
								WhereBuilder.b("uuid", "=", message.getUuid()));
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				public void onPostExecute(Void result) {
					saveMessage(message);
				}

			}.execute();
		}
	}

	/**
	 * Sets createTime on the first message with this uuid. An unknown uuid is ignored.
	 */
	public void updateMessageCreateTime(final String messageUUID,
			final Date createTime) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						Message msg = mDbUtils
								.findFirst(Selector.from(Message.class)
										.where("uuid", "=", messageUUID));
						if (msg != null) {
							msg.setCreateTime(createTime);
							mDbUtils.update(msg, "createTime");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}
	}

	/**
	 * Renames the user in both the LoginUser and Users tables, each looked up by colUid.
	 * MessageUser rows are not touched here; sycSaveMessage refreshes them when a message from the
	 * user arrives.
	 */
	public void changeUserName(final long userId, final String userName) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						LoginUser loginUser = mDbUtils
								.findFirst(Selector.from(LoginUser.class)
										.where("colUid", "=", userId));
						if (loginUser != null) {
							loginUser.setUserName(userName);
							mDbUtils.update(loginUser, "userName");
						}
						Users users = mDbUtils.findFirst(Selector.from(
								Users.class).where("colUid", "=", userId));
						if (users != null) {
							users.setUserName(userName);
							mDbUtils.update(users, "userName");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}
	}

	/**
	 * Builds the recent-conversations list. For each stored MessageUser other than the logged-in
	 * user it takes the newest direct message, and for each of the account's groups the newest
	 * group message. The list is then sorted newest first. If nothing is found, it fetches the
	 * list from the server, keeps only "message" commands, and saves and returns them.
	 */
	public void getRecentMessages(
			final ObjectRequest<Message, QXResponse<List<Message>>> request) {
		if (mContext != null) {
			final Users loginUser = App.getInstance(mContext).getLoginUsers();
			if (loginUser != null) {
				new ExAsyncTask<List<Message>>() {

					public void onPreExecute() {
						request.onRequestStart();
					};

					@Override
					public List<Message> doInBackground() {
						// Starts with an empty list so that "no conversations" and "database
						// error" (null) both lead to the server fallback below.
						List<Message> messages = new ArrayList<Message>();
						try {
							List<MessageUser> users = mDbUtils
									.findAll(MessageUser.class);
							if (users != null) {
								// Removes the logged-in user by equals, so that no conversation
								// with oneself is listed.
								users.remove(loginUser);
								for (Users user : users) {
									// findFirst with orderBy createTime descending returns the
									// single newest message between the two users.
									Message msg = mDbUtils
											.findFirst(Selector
													.from(Message.class)
													.where(WhereBuilder.b(
															"hostId",
															"=",
															loginUser
																	.getColUid()))
													.and(WhereBuilder.b(
															"toType",
															"=",
															1))
													.and(WhereBuilder
															.b("userId", "=",
																	loginUser
																			.getColUid())
															.and("toId", "=",
																	user.getColUid())
															.or("userId", "=",
																	user.getColUid())
															.and("toId", "=",
																	loginUser
																			.getColUid()))
													.orderBy("createTime",
															true));
									if (msg != null) {
										// The recipient profile is attached from MessageUser by
										// toId. For a message the partner sent, that is the
										// logged-in user's profile.
										msg.setToUser(mDbUtils.findById(MessageUser.class, msg.getToId()));
										messages.add(msg);
									}
								}
							}
							Selector s = Selector.from(ChatGroup.class).where(
									"hostId", "=", loginUser.getColUid());
							List<ChatGroup> chatGroups = mDbUtils.findAll(s);
							if (chatGroups != null && chatGroups.size() > 0) {
								for (ChatGroup group : chatGroups) {
									Message msg = mDbUtils
											.findFirst(Selector
													.from(Message.class)
													.where(WhereBuilder.b(
															"hostId",
															"=",
															loginUser
																	.getColUid()))
													.and(WhereBuilder
															.b("toType", "=",
																	4))
													.and("toId", "=",
															group.getChatGroupId())
													.orderBy("createTime",
															true));
									if (msg != null) {
										msg.setToChatGroup(group);
										messages.add(msg);
									}
								}
							}
						} catch (DbException e) {
							e.printStackTrace();
							messages = null;
						}
						return messages;
					}

					@Override
					public void onPostExecute(List<Message> messages) {
						if (messages == null || messages.size() == 0) {
							WebService
									.getInsance(mContext)
									.getUserRecentMessages(
											new ObjectRequest<Message, QXResponse<List<Message>>>() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
														super.onErrorResponse(error);
														request.onErrorResponse(error);
													
												}

												@Override
												public void onResponse(
														QXResponse<List<Message>> response) {
													QXResponse<List<Message>> tResponse = new QXResponse<List<Message>>();
													// A null server response ends here without a
													// callback to the request.
													if(response!=null){
														List<Message> result=response.getResult();
														if(result!=null && result.size()>0){
															List<Message> tList=new ArrayList<Message>();
															for(int i=0;i<result.size();i++){
																// Only entries whose command is "message" are kept,
																// sorted and saved. Any other command is dropped
																// from both the save and the response.
																if(result.get(i).getCommand().equals("message")){
																	tList.add(result.get(i));
																}
															}
															Collections
																	.sort(tList,chatTimeComparator);
															BusinessService
																	.getInstance(
																			mContext)
																	.saveMessage(
																			tList);
															tResponse.setResult(tList);
															request.onResponse(tResponse);
														}else{
															tResponse.setResult(result);
															request.onResponse(tResponse);
														}
													}
												}
											}, App.getInstance(mContext).getLoginUsers()
													.getColUid() + "");
						} else {
							Collections.sort(messages, chatTimeComparator);
							QXResponse<List<Message>> response = new QXResponse<List<Message>>();
							response.setResult(messages);
							request.onResponse(response);
						}
					}

				}.execute();
			}
		}
	}

	/**
	 * Orders messages newest first by createTime. For example, lhs at 1000 ms and rhs at 2000 ms
	 * gives 1, which puts lhs after rhs. Equal times, a null message or a null time all compare as
	 * 0, leaving those entries in their current relative order under Collections.sort.
	 */
	private class ChatTimeComparator implements Comparator<Message> {

		@Override
		public int compare(Message lhs, Message rhs) {
			int result = 0;
			if (lhs != null && rhs != null && lhs.getCreateTime() != null
					&& rhs.getCreateTime() != null) {
				if (lhs.getCreateTime().getTime() < rhs.getCreateTime()
						.getTime()) {
					result = 1;
				} else if (lhs.getCreateTime().getTime() != rhs.getCreateTime()
						.getTime()) {
					result = -1;
				}
			}
			return result;
		}

	}

	/**
	 * One shared instance, used by both getRecentMessages and clearAllMessages.
	 */
	private ChatTimeComparator chatTimeComparator = new ChatTimeComparator();

	/**
	 * Sets the avatar on the LoginUser row and on the Users row with this colUid. Each update sits
	 * in its own try, so a failure in the first, including a missing row, does not stop the
	 * second. MessageUser rows are left unchanged.
	 */
	public void updateUserAvatar(final long uid, final String avatar) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					// 更新当前用户头像
					try {
						LoginUser logUser = mDbUtils.findFirst(Selector.from(
								LoginUser.class).where("colUid", "=", uid));
						logUser.setAvatar(avatar);
						mDbUtils.update(logUser, "avatar");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 更新联系人头像
					try {
						Users users = mDbUtils.findFirst(Selector.from(
								Users.class).where("colUid", "=", uid));
						users.setAvatar(avatar);
						mDbUtils.update(users, "avatar");
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}
	}

	/**
	 * Deletes every row with this message's uuid, whatever its host. The message's other fields
	 * are ignored.
	 */
	public void deleteMessage(final Message msg) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						mDbUtils.delete(Message.class,
								WhereBuilder.b("uuid", "=", msg.getUuid()));
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}
	}

	/**
	 * Same as the Message overload, but takes the uuid directly.
	 */
	public void deleteMessage(final String messageUUID) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						mDbUtils.delete(Message.class,
								WhereBuilder.b("uuid", "=", messageUUID));
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}
	}

	/**
	 * Deletes a whole direct conversation, chosen from one of its messages. The partner is the
	 * recipient if the logged-in user sent the message, otherwise the sender. For example, if user
	 * 7 sent to 9, the partner is 9, and the deletes remove MessageUser 9 and, for this host,
	 * direct messages with toId 9 or userId 9, along with 9's saved and displayed badges.
	 */
	public void deleteMessageUser(final Message msg) {
		if (mContext != null) {
			final LoginUser loginUsers = App.getInstance(mContext)
					.getLoginUsers();
			if (loginUsers != null) {
				new ExAsyncTask<Void>() {

					@Override
					public Void doInBackground() {
						try {
							long hostId = loginUsers.getColUid();
							if (msg.getFromUser().getColUid() == App
									.getInstance(mContext).getLoginUsers()
									.getColUid()) {
								// The MessageUser row is deleted by colUid alone, so that profile
								// is removed for every account on the device.
								mDbUtils.delete(MessageUser.class,
										WhereBuilder.b("colUid", "=", msg
												.getToUser().getColUid()));
								mDbUtils.delete(
										Message.class,
										WhereBuilder
												.b("toType", "=", 1)
												.and("toId", "=",
														msg.getToUser()
																.getColUid())
												.and("hostId", "=", hostId));
								// The second delete removes the partner's own messages (userId),
								// while the first removed messages addressed to the partner
								// (toId). Together they cover both directions of the conversation.
								mDbUtils.delete(
										Message.class,
										WhereBuilder
												.b("toType", "=", 1)
												.and("userId", "=",
														msg.getToUser()
																.getColUid())
												.and("hostId", "=", hostId));

								SaveBadgeUtils.getInstance(mContext)
										.removeBadgeCount(
												msg.getToUser().getColUid(),
												SaveBadgeUtils.TYPE_USER);
								BadgeUtils.getInstance(mContext)
										.synRemoveUserMessageBadge(
												msg.getToUser().getColUid(),
												SaveBadgeUtils.TYPE_USER);
							} else {
								mDbUtils.delete(MessageUser.class, WhereBuilder
										.b("colUid", "=", msg.getFromUser()
												.getColUid()));
								mDbUtils.delete(
										Message.class,
										WhereBuilder
												.b("toType", "=", 1)
												.and("toId", "=",
														msg.getFromUser()
																.getColUid())
												.and("hostId", "=", hostId));
								mDbUtils.delete(
										Message.class,
										WhereBuilder
												.b("toType", "=", 1)
												.and("userId", "=",
														msg.getFromUser()
																.getColUid())
												.and("hostId", "=", hostId));
								SaveBadgeUtils.getInstance(mContext)
										.removeBadgeCount(
												msg.getFromUser().getColUid(),
												SaveBadgeUtils.TYPE_USER);
								BadgeUtils
										.getInstance(mContext)
										.synRemoveUserMessageBadge(
												msg.getFromUser().getColUid(),
												SaveBadgeUtils.TYPE_USER);
							}
						} catch (DbException e1) {
							e1.printStackTrace();
						}
						return null;
					}

				}.execute();
			}
		}
	}

	/**
	 * The uuid version first loads the full message synchronously. It then deletes the
	 * conversation the message belongs to. For direct messages this happens only when both users
	 * are present, and the partner is chosen exactly as in the Message overload. For group
	 * messages it removes the group's messages and badges but keeps the ChatGroup row. An unknown
	 * uuid does nothing.
	 */
	public void deleteMessageUser(final String uuid) {
		if (mContext != null) {
			final LoginUser loginUsers = App.getInstance(mContext)
					.getLoginUsers();
			if (loginUsers != null) {
				new ExAsyncTask<Void>() {

					@Override
					public Void doInBackground() {
						try {
							// getSycMessageByUUID fills in toUser or toChatGroup from the
							// database, which the branches below rely on.
							Message msg = getSycMessageByUUID(uuid);
							if (msg != null) {
								if (msg.getToType() == Message.TO_TYPE_USER) {
									if (msg.getFromUser() != null
											&& msg.getToUser() != null) {
										long hostId = loginUsers.getColUid();
										if (msg.getFromUser().getColUid() == App
												.getInstance(mContext)
												.getLoginUsers().getColUid()) {
											mDbUtils.delete(
													MessageUser.class,
													WhereBuilder
															.b("colUid",
																	"=",
																	msg.getToUser()
																			.getColUid()));
											mDbUtils.delete(
													Message.class,
													WhereBuilder
															.b("toType",
																	"=",
																	1)
															.and("toId",
																	"=",
																	msg.getToUser()
																			.getColUid())
															.and("hostId",
																	"=", hostId));
											mDbUtils.delete(
													Message.class,
													WhereBuilder
															.b("toType",
																	"=",
																	1)
															.and("userId",
																	"=",
																	msg.getToUser()
																			.getColUid())
															.and("hostId",
																	"=", hostId));

											SaveBadgeUtils
													.getInstance(mContext)
													.removeBadgeCount(
															msg.getToUser()
																	.getColUid(),
															SaveBadgeUtils.TYPE_USER);
											BadgeUtils
													.getInstance(mContext)
													.synRemoveUserMessageBadge(
															msg.getToUser()
																	.getColUid(),
															SaveBadgeUtils.TYPE_USER);
										} else {
											mDbUtils.delete(
													MessageUser.class,
													WhereBuilder
															.b("colUid",
																	"=",
																	msg.getFromUser()
																			.getColUid()));
											mDbUtils.delete(
													Message.class,
													WhereBuilder
															.b("toType",
																	"=",
																	1)
															.and("toId",
																	"=",
																	msg.getFromUser()
																			.getColUid())
															.and("hostId",
																	"=", hostId));
											mDbUtils.delete(
													Message.class,
													WhereBuilder
															.b("toType",
																	"=",
																	1)
															.and("userId",
																	"=",
																	msg.getFromUser()
																			.getColUid())
															.and("hostId",
																	"=", hostId));
											SaveBadgeUtils
													.getInstance(mContext)
													.removeBadgeCount(
															msg.getFromUser()
																	.getColUid(),
															SaveBadgeUtils.TYPE_USER);
											BadgeUtils
													.getInstance(mContext)
													.synRemoveUserMessageBadge(
															msg.getFromUser()
																	.getColUid(),
															SaveBadgeUtils.TYPE_USER);
										}
									}
								} else if (msg.getToType() == Message.TO_TYPE_CHAT_GROUP) {
									long hostId = loginUsers.getColUid();
									ChatGroup chatGroup = msg.getToChatGroup();
									if (chatGroup != null) {
										mDbUtils.delete(
												Message.class,
												WhereBuilder
														.b("toType",
																"=",
																4)
														.and("toId",
																"=",
																chatGroup
																		.getChatGroupId())
														.and("hostId", "=",
																hostId));
										mDbUtils.delete(
												Message.class,
												WhereBuilder
														.b("toType",
																"=",
																4)
														.and("toId",
																"=",
																chatGroup
																		.getChatGroupId())
														.and("hostId", "=",
																hostId));
										SaveBadgeUtils
												.getInstance(mContext)
												.removeBadgeCount(
														chatGroup
																.getChatGroupId(),
														SaveBadgeUtils.TYPE_GROUP);
										BadgeUtils
												.getInstance(mContext)
												.synRemoveUserMessageBadge(
														chatGroup
																.getChatGroupId(),
														SaveBadgeUtils.TYPE_GROUP);
									}
								}
							}
						} catch (DbException e1) {
							e1.printStackTrace();
						}
						return null;
					}

				}.execute();
			}
		}
	}

	/**
	 * The conditions have no hostId or toType filter. The MessageUser row with this colUid, and
	 * every message row whose toId or userId equals the id, are removed.
	 */
	public void deleteMessage(final long userId) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						mDbUtils.delete(MessageUser.class,
								WhereBuilder.b("colUid", "=", userId));
						mDbUtils.delete(Message.class,
								WhereBuilder.b("toId", "=", userId));
						mDbUtils.delete(Message.class,
								WhereBuilder.b("userId", "=", userId));
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}
	}

	/**
	 * Stores the quiz's subject, user and answer user first, then the quiz itself, each through
	 * saveOrUpdate, so existing rows are overwritten. Afterwards it adds a quiz badge and
	 * broadcasts "badgeBroadCast" with notify set to "notifyQuiz", even when a save failed.
	 */
	public void saveOrUpdateQuiz(final Quiz quiz) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						if (quiz.getSubject() != null) {
							mDbUtils.saveOrUpdate(quiz.getSubject());
						}
						if (quiz.getUser() != null) {
							mDbUtils.saveOrUpdate(quiz.getUser());
						}
						if (quiz.getAnswerUser() != null) {
							mDbUtils.saveOrUpdate(quiz.getAnswerUser());
						}
						mDbUtils.saveOrUpdate(quiz);
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				public void onPostExecute(Void result) {
					BadgeUtils.getInstance(mContext).addQuizBadge();
					final Intent intent = new Intent("badgeBroadCast");
					intent.putExtra("notify", "notifyQuiz");
					mContext.sendBroadcast(intent);
				}

			}.execute();
		}
	}

	/**
	 * Each quiz has its own try, so one failing quiz does not stop the rest. The badge is added
	 * and the broadcast sent once per call, even for a null or empty list.
	 */
	public void saveOrUpdateQuiz(final List<Quiz> quizes) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					if (quizes != null && quizes.size() > 0) {
						for (Quiz quiz : quizes) {
							try {
								if (quiz.getSubject() != null) {
									mDbUtils.saveOrUpdate(quiz.getSubject());
								}
								if (quiz.getUser() != null) {
									mDbUtils.saveOrUpdate(quiz.getUser());
								}
								if (quiz.getAnswerUser() != null) {
									mDbUtils.saveOrUpdate(quiz.getAnswerUser());
								}
								mDbUtils.saveOrUpdate(quiz);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}

					return null;
				}

				@Override
				public void onPostExecute(Void result) {
					BadgeUtils.getInstance(mContext).addQuizBadge();
					final Intent intent = new Intent("badgeBroadCast");
					intent.putExtra("notify", "notifyQuiz");
					mContext.sendBroadcast(intent);
				}

			}.execute();
		}
	}

	/**
	 * Finds the quiz by its "id" column and rewrites only its state. An unknown id is ignored.
	 */
	public void updateQuizState(final long quizId, final int state) {
		if (mContext != null) {
			new ExAsyncTask<Void>() {

				@Override
				public Void doInBackground() {
					try {
						Quiz quiz = mDbUtils
								.findFirst(Selector.from(Quiz.class).where("id",
										"=", quizId));
						if (quiz != null) {
							quiz.setState(state);
							mDbUtils.update(quiz, "state");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

					return null;
				}

			}.execute();
		}
	}

	/**
	 * Returns up to 20 quiz rows in whatever order the query yields, with no hostId filter. The
	 * result is null when the query fails.
	 */
	public void getReceivedQuizes(
			final ObjectRequest<Quiz, QXResponse<List<Quiz>>> request) {
		if (mContext != null) {
			new ExAsyncTask<List<Quiz>>() {

				@SuppressWarnings("unchecked")
				@Override
				public List<Quiz> doInBackground() {

					List<Quiz> quizes = null;

					try {
						quizes = (List<Quiz>) mDbUtils.findAll(Selector.from(
								Quiz.class).limit(20));
					} catch (DbException e) {
						e.printStackTrace();
					}

					return quizes;
				}

				@Override
				public void onPostExecute(List<Quiz> quizes) {
					QXResponse<List<Quiz>> response = new QXResponse<List<Quiz>>();
					response.setResult(quizes);
					request.onResponse(response);
				}

			}.execute();
		}
	}

	/**
	 * Empties the quiz table for every account, then clears the quiz badge. The guard on mContext
	 * that the other methods have is not used here.
	 */
	public void clearReceivedQuizes() {
		new ExAsyncTask<Void>() {

			@Override
			public Void doInBackground() {
				try {
					mDbUtils.deleteAll(Quiz.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				super.onPostExecute(result);
				BadgeUtils.getInstance(mContext).removeQuizBadge();
			}

		}.execute();
	}

	/**
	 * Wipes local chat data for every account by dropping the message-related tables, including
	 * stored badges. It then clears the message badge, tells the UI to refresh, and refetches the
	 * recent list from the server. That list is stored through saveUnreadMessage, which sends
	 * another refresh when it finishes.
	 */
	public void clearAllMessages() {
		new ExAsyncTask<Void>() {

			@Override
			public Void doInBackground() {
				try {
					mDbUtils.dropTable(MessageUser.class);
					mDbUtils.dropTable(MessageAttachMent.class);
					mDbUtils.dropTable(ExpressionItem.class);
					mDbUtils.dropTable(RedEnvelopes.class);
					mDbUtils.dropTable(ChatGroup.class);
					mDbUtils.dropTable(Badge.class);
					mDbUtils.dropTable(CloudFile.class);
					mDbUtils.dropTable(Message.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				super.onPostExecute(result);
				BadgeUtils.getInstance(mContext).clearMessageBadge();
				JsonProtocol refreshRecent = new JsonProtocol("refreshRecent");
				BroadCastConnection.getInstance(mContext).sendBroadCast(
						refreshRecent);

				WebService.getInsance(mContext).getUserRecentMessages(
						new ObjectRequest<Message, QXResponse<List<Message>>>() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Errors from the refetch are only passed to the base class,
								// because there is no caller request to notify.
								super.onErrorResponse(error);
							}

							@Override
							public void onResponse(
									QXResponse<List<Message>> response) {
								if (response != null) {
									List<Message> result = response.getResult();
									if (result != null && result.size() > 0) {
										List<Message> tList = new ArrayList<Message>();
										for (int i = 0; i < result.size(); i++) {
											if (result.get(i).getCommand()
													.equals("message")) {
												tList.add(result.get(i));
											}
										}
										Collections
												.sort(tList, chatTimeComparator);
										BusinessService
												.getInstance(mContext)
												.saveUnreadMessage(tList);
									} else {
										// When the server has nothing, a refresh is sent here
										// instead, because no saveUnreadMessage runs to send it.
										JsonProtocol refreshRecent = new JsonProtocol(
												"refreshRecent");
										BroadCastConnection
												.getInstance(mContext)
												.sendBroadCast(refreshRecent);
									}
								}
							}
						}, App.getInstance(mContext).getLoginUsers()
								.getColUid()
								+ "");
			}

		}.execute();
	}

	/**
	 * Returns every message of the current account with the given state, without a limit or an
	 * order. Each message gets its recipient profile or group attached. The result is null on a
	 * database error.
	 */
	public void getMessagesByState(
			final ObjectRequest<Message, QXResponse<List<Message>>> request,
			final int state) {
		if (mContext != null) {
			if (App.getInstance(mContext).getLoginUsers() != null) {
				new ExAsyncTask<List<Message>>() {

					public void onPreExecute() {
						request.onRequestStart();
					};

					@Override
					public List<Message> doInBackground() {
						List<Message> tList = null;
						try {
							Selector tSelector = Selector.from(Message.class)
									.where("state", "=", state)
									.and("hostId", "=", App
											.getInstance(App.getContext())
											.getLoginUsers().getColUid());

							tList = mDbUtils.findAll(tSelector);
							if (tList != null && tList.size() > 0) {
								for (Message message : tList) {
									if (message.getToType() == Message.TO_TYPE_USER) {
										if (message.getToId() > 0)
											message.setToUser(mDbUtils
													.findById(MessageUser.class,
															message.getToId()));
									} else if (message.getToType() == Message.TO_TYPE_CHAT_GROUP) {
										if (message.getToId() > 0)
											message.setToChatGroup(mDbUtils
													.findFirst(Selector
															.from(ChatGroup.class)
															.where("chatGroupId", "=",
																	message.getToId())
															.and("hostId", "=",
																	message.getHostId())));
									}
								}
							}
						} catch (DbException e) {
							e.printStackTrace();
							tList = null;
						}
						return tList;
					}

					@Override
					public void onPostExecute(List<Message> messages) {
						QXResponse<List<Message>> response = new QXResponse<List<Message>>();
						response.setResult(messages);
						request.onResponse(response);
					}

				}.execute();
			}
		}
	}

	/**
	 * The CloudFile row is matched on its own uuid column. Only its path is rewritten, and nothing
	 * happens if no row matches.
	 */
	public void updateCloudFilePathByUUID(final String path, final String uuid) {
		if (mContext != null) {
			if (App.getInstance(mContext).getLoginUsers() != null) {
				new ExAsyncTask<Boolean>() {

					@Override
					public Boolean doInBackground() {
						try {
							Selector tSelector = Selector.from(CloudFile.class)
									.where("uuid", "=", uuid);
							CloudFile cloudFile = mDbUtils
									.findFirst(tSelector);
							if (cloudFile != null) {
								cloudFile
										.setPath(path);
								mDbUtils.update(cloudFile,
										"path");
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						return null;
					}

				}.execute();
			}
		}
	}

	/**
	 * Finds the message by uuid in any account and rewrites the address of its attachment. A null
	 * path, a missing message or a message without an attachment leaves everything unchanged.
	 */
	public void updateMessageAttachMentPathByUUID(final String path,
			final String uuid) {
		if (mContext != null && path != null) {
			if (App.getInstance(mContext).getLoginUsers() != null) {
				new ExAsyncTask<Boolean>() {

					@Override
					public Boolean doInBackground() {
						try {
							Selector tSelector = Selector.from(Message.class)
									.where("uuid", "=", uuid);
							Message message = mDbUtils
									.findFirst(tSelector);
							if (message != null) {
								MessageAttachMent attachment = message
										.getAttachment();
								if (attachment != null) {
									attachment.setAddress(path);
									mDbUtils.update(attachment,
											"address");
								}
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						return null;
					}

				}.execute();
			}
		}
	}

	/**
	 * Works like updateMessageAttachMentPathByUUID, but rewrites savedAddress, the column that
	 * sycSaveMessage fills after a download or for local files.
	 */
	public void updateMessageAttachMentSavedAddressByUUID(
			final String savedAddress, final String uuid) {
		if (mContext != null && savedAddress != null) {
			if (App.getInstance(mContext).getLoginUsers() != null) {
				new ExAsyncTask<Boolean>() {

					@Override
					public Boolean doInBackground() {
						try {
							Selector tSelector = Selector.from(Message.class)
									.where("uuid", "=", uuid);
							Message message = mDbUtils
									.findFirst(tSelector);
							if (message != null) {
								MessageAttachMent attachment = message
										.getAttachment();
								if (attachment != null) {
									attachment.setSavedAddress(savedAddress);
									mDbUtils.update(attachment,
											"savedAddress");
								}
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						return null;
					}

				}.execute();
			}
		}
	}

	/**
	 * The callback version of getSycMessageByUUID. The lookup runs in the background, and the
	 * message, with its recipient or group attached, comes back in onResponse. The result is null
	 * when the message is not found or the query fails.
	 */
	public void getMessageByUUID(
			final ObjectRequest<Message, QXResponse<Message>> request,
			final String uuid) {
		if (mContext != null) {
			if (App.getInstance(mContext).getLoginUsers() != null) {
				new ExAsyncTask<Message>() {

					public void onPreExecute() {
						request.onRequestStart();
					};

					@Override
					public Message doInBackground() {
						Message tMessage = null;
						try {
							Selector tSelector = Selector.from(Message.class)
									.where("uuid", "=", uuid)
									.and("hostId", "=", App
											.getInstance(App.getContext())
											.getLoginUsers().getColUid());

							tMessage = mDbUtils.findFirst(tSelector);
							if (tMessage != null) {
								if (tMessage.getToType() == Message.TO_TYPE_USER) {
									if (tMessage.getToId() > 0)
										tMessage.setToUser(mDbUtils
												.findById(MessageUser.class,
														tMessage.getToId()));
								} else if (tMessage.getToType() == Message.TO_TYPE_CHAT_GROUP) {
									if (tMessage.getToId() > 0)
										tMessage.setToChatGroup(mDbUtils
												.findFirst(Selector
														.from(ChatGroup.class)
														.where("chatGroupId", "=",
																tMessage.getToId())
														.and("hostId", "=",
																tMessage.getHostId())));
								}
							}
						} catch (DbException e) {
							e.printStackTrace();
							tMessage = null;
						}
						return tMessage;
					}

					@Override
					public void onPostExecute(Message message) {
						QXResponse<Message> response = new QXResponse<Message>();
						response.setResult(message);
						request.onResponse(response);
					}

				}.execute();
			}
		}
	}

	/**
	 * Blocking lookup by uuid within the current account, run on the caller's thread. It fills
	 * toUser or toChatGroup from the database the same way the async methods do. It returns null
	 * when there is no context, no logged-in user, no match, or a database error.
	 */
	public Message getSycMessageByUUID(String uuid) {
		Message tMessage = null;
		if (mContext != null) {
			if (App.getInstance(mContext).getLoginUsers() != null) {
				try {
					Selector tSelector = Selector.from(Message.class)
							.where("uuid", "=", uuid)
							.and("hostId", "=", App
									.getInstance(App.getContext())
									.getLoginUsers().getColUid());

					tMessage = mDbUtils.findFirst(tSelector);
					if (tMessage != null) {
						if (tMessage.getToType() == Message.TO_TYPE_USER) {
							if (tMessage.getToId() > 0)
								tMessage.setToUser(mDbUtils.findById(
										MessageUser.class, tMessage.getToId()));
						} else if (tMessage.getToType() == Message.TO_TYPE_CHAT_GROUP) {
							// The group is looked up with the message's own hostId, matching how
							// sycSaveMessage stamps both the message and its group.
							if (tMessage.getToId() > 0)
								tMessage.setToChatGroup(mDbUtils.findFirst(
										Selector.from(ChatGroup.class)
												.where("chatGroupId", "=", tMessage.getToId())
												.and("hostId", "=", tMessage.getHostId())));
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

			}
		}
		return tMessage;
	}

}
