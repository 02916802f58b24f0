package com.valdavio.littleant.utils;

import android.content.Context;

import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.Badge;
import com.valdavio.littleant.modle.LoginUser;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;

/**
 * 未读角标的持久化计数（Badge 表）。SaveBadgeUtils 启动时从这里读回内存中的计数，
 * 所以两边使用同样的 key：用户 "USER#id" + "TOUSER#uid"，群组 "GROUP#id" + "TOUSER#uid"，
 * Biu "BIU#id" + "BIUUSER#uid"（uid 是登录用户）。
 */
public class BadgeUtils {
    private static Map<Context, BadgeUtils> sMap = new HashMap<Context, BadgeUtils>();
    /**
     * Guards every read-modify-write of a count, since the async calls run on a thread pool.
     */
    private static final Object sLock = new Object();

    private Context context;
    private DbUtils mDbUtils;

    public BadgeUtils(Context context) {
        if (context != null) {
            this.context = context;
            mDbUtils = App.getInstance(context).getDatabaseUtils();
        }
    }

    /**
     * One instance per application context. A null context gets a fresh instance that does
     * nothing.
     */
    public static BadgeUtils getInstance(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return new BadgeUtils(null);
        }
        context = context.getApplicationContext();
        if (!sMap.containsKey(context)) {
            sMap.put(context, new BadgeUtils(context));
        }
        return sMap.get(context);
    }

    /**
     * One more unread message from a user (type 1) or in a group (type 2).
     */
    public void addUserMessageBadge(long id, int type) {
        addCountAsync(getKey(id, type));
    }

    /**
     * The conversation (type 1 user, 2 group, 3 Biu) was read: its count is removed, off the
     * calling thread.
     */
    public void removeUserMessageBadge(long id, int type) {
        removeCountAsync(getKey(id, type));
    }

    /**
     * Same as removeUserMessageBadge, on the calling thread.
     */
    public void synRemoveUserMessageBadge(long id, int type) {
        String key = getKey(id, type);
        if (key != null) {
            removeCount(key);
        }
    }

    /**
     * Removes every stored count.
     */
    public void clearMessageBadge() {
        if (context == null) {
            return;
        }
        new ExAsyncTask<Void>() {
            @Override
            public Void doInBackground() {
                synchronized (sLock) {
                    try {
                        mDbUtils.deleteAll(Badge.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * One more received quiz for the login user.
     */
    public void addQuizBadge() {
        addCountAsync(getQuizKey());
    }

    /**
     * The received quizzes were cleared: the login user's quiz count is removed.
     */
    public void removeQuizBadge() {
        removeCountAsync(getQuizKey());
    }

    /**
     * Adds one to the count of the key off the calling thread; a null key does nothing.
     */
    private void addCountAsync(final String key) {
        if (key == null) {
            return;
        }
        new ExAsyncTask<Void>() {
            @Override
            public Void doInBackground() {
                synchronized (sLock) {
                    try {
                        Badge badge = mDbUtils.findFirst(Selector.from(Badge.class).where("key", "=", key));
                        if (badge == null) {
                            badge = new Badge();
                            badge.setKey(key);
                            badge.setCount(1);
                            mDbUtils.save(badge);
                        } else {
                            badge.setCount(badge.getCount() + 1);
                            mDbUtils.update(badge, WhereBuilder.b("key", "=", key), "count");
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Removes the count of the key off the calling thread; a null key does nothing.
     */
    private void removeCountAsync(final String key) {
        if (key == null) {
            return;
        }
        new ExAsyncTask<Void>() {
            @Override
            public Void doInBackground() {
                removeCount(key);
                return null;
            }
        }.execute();
    }

    private void removeCount(String key) {
        synchronized (sLock) {
            try {
                mDbUtils.delete(Badge.class, WhereBuilder.b("key", "=", key));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null without a context, without a login user or for an unknown type.
     */
    private String getKey(long id, int type) {
        if (context == null) {
            return null;
        }
        LoginUser loginUser = App.getInstance(context).getLoginUsers();
        if (loginUser == null) {
            return null;
        }
        if (type == SaveBadgeUtils.TYPE_USER) {
            return "USER#" + id + "TOUSER#" + loginUser.getColUid();
        } else if (type == SaveBadgeUtils.TYPE_GROUP) {
            return "GROUP#" + id + "TOUSER#" + loginUser.getColUid();
        } else if (type == SaveBadgeUtils.TYPE_BIU) {
            return "BIU#" + id + "BIUUSER#" + loginUser.getColUid();
        }
        return null;
    }

    /**
     * Kept apart from the message keys, so SaveBadgeUtils' message and Biu totals never count it.
     */
    private String getQuizKey() {
        if (context == null) {
            return null;
        }
        LoginUser loginUser = App.getInstance(context).getLoginUsers();
        if (loginUser == null) {
            return null;
        }
        return "QUIZ#QUIZUSER#" + loginUser.getColUid();
    }
}
