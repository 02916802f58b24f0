package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.Intent;

import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.Badge;
import com.valdavio.littleant.modle.LoginUser;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SaveBadgeUtils {
    private Context context;
    public ConcurrentHashMap<String, Integer> badgeCount = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Integer> webServiceBadgeCount = new ConcurrentHashMap<>();
    private DbUtils mDbUtils;
    private static Map<Context, SaveBadgeUtils> sMap = new HashMap<>();
    public static final int TYPE_USER = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_BIU = 3;

    public SaveBadgeUtils(Context context) {
        if (context != null) {
            this.context = context;
            mDbUtils = App.getInstance(context).getDatabaseUtils();
            try {
                List<Badge> bgs = mDbUtils.findAll(Selector.from(Badge.class));

                if (bgs != null && bgs.size() > 0) {
                    for (int i = 0; i < bgs.size(); i++) {
                        badgeCount.put(bgs.get(i).getKey(), bgs.get(i).getCount());
                    }

                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public static SaveBadgeUtils getInstance(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return new SaveBadgeUtils(null);
        }
        context = context.getApplicationContext();
        if (!sMap.containsKey(context)) {
            sMap.put(context, new SaveBadgeUtils(context));
        }
        return sMap.get(context);
    }

    public void updateBadgeCount(long id, int type) {
        if (context == null) {
            return;
        }
        if (type == TYPE_USER) {
            int count = 0;
            if (badgeCount.containsKey("USER#" + id + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
                count = badgeCount.get("USER#" + id + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid()) + 1;
                badgeCount.put("USER#" + id + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid(), count);

            } else {
                badgeCount.put("USER#" + id + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid(), 1);
            }

        } else if (type == TYPE_GROUP) {
            int count = 0;
            if (badgeCount.containsKey("GROUP#" + id + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
                count = badgeCount.get("GROUP#" + id + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid()) + 1;
                badgeCount.put("GROUP#" + id + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid(), count);
            } else {
                badgeCount.put("GROUP#" + id + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid(), 1);

            }

        } else if (type == TYPE_BIU) {
            if (webServiceBadgeCount.containsKey("BIU#" + id + "BIUUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
                return;
            }

            if (!badgeCount.containsKey("BIU#" + id + "BIUUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
                badgeCount.put("BIU#" + id + "BIUUSER#" + App.getInstance(context).getLoginUsers().getColUid(), 1);
            }
        }
        Intent intent = new Intent("badgeBroadCast");
        intent.putExtra("notify", "notifyMessage");
        App.getInstance(App.getContext()).sendBroadcast(intent);


    }

    /**
     * 从webservice 更新biu消息
     *
     * @param id
     */
    public void webServiceUpdateBiu(long id) {
        webServiceBadgeCount.put("BIU#" + id + "BIUUSER#" + App.getInstance(context).getLoginUsers().getColUid(), 1);
        if (!badgeCount.containsKey("BIU#" + id + "BIUUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
            badgeCount.put("BIU#" + id + "BIUUSER#" + App.getInstance(context).getLoginUsers().getColUid(), 1);
        }
        Intent intent = new Intent("badgeBroadCast");
        intent.putExtra("notify", "notifyMessage");
        App.getInstance(App.getContext()).sendBroadcast(intent);
    }

    public int getBadgeCountWithId(long id, boolean isGroup) {
        if (context == null) {
            return 0;
        }
        int count = 0;
        if (!isGroup) {
            if (badgeCount.containsKey("USER#" + id + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
                count = badgeCount.get("USER#" + id + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid());
            }
        } else {
            if (badgeCount.containsKey("GROUP#" + id + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
                count = badgeCount.get("GROUP#" + id + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid());
            }
        }
        return count;
    }

    public int getBadgeCount() {
        if (context == null) {
            return 0;
        }
        int all = 0;
        if (App.getInstance(context).getLoginUsers() == null) {
            return 0;
        }
        for (Map.Entry<String, Integer> entries : badgeCount.entrySet()) {
            if (entries.getKey().contains("TOUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
                all += entries.getValue();
            }
        }

        return all;
    }

    public int getBiuBadgeCount() {
        if (context == null) {
            return 0;
        }
        int all = 0;
        for (Map.Entry<String, Integer> entries : badgeCount.entrySet()) {
            if (entries.getKey().contains("BIUUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
                all += entries.getValue();
            }
        }

        return all;
    }

    public void removeBadgeCount(long userId, int type) {
        if (context == null) {
            return;
        }

        LoginUser loginUsers = App.getInstance(context).getLoginUsers();
        if (loginUsers == null) {
            return;
        }
        if (type == TYPE_USER) {
            if (badgeCount.containsKey("USER#" + userId + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
                badgeCount.remove("USER#" + userId + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid());
            }
        } else if (type == TYPE_GROUP) {
            if (badgeCount.containsKey("GROUP#" + userId + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
                badgeCount.remove("GROUP#" + userId + "TOUSER#" + App.getInstance(context).getLoginUsers().getColUid());

            }
        } else if (type == TYPE_BIU) {
            if (badgeCount.containsKey("BIU#" + userId + "BIUUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
                badgeCount.remove("BIU#" + userId + "BIUUSER#" + App.getInstance(context).getLoginUsers().getColUid());
            }

        }
        Intent intent = new Intent("badgeBroadCast");
        intent.putExtra("notify", "notifyMessage");
        App.getInstance(App.getContext()).sendBroadcast(intent);

    }

    public void clearBadgeCount() {
        if (context == null) {
            return;
        }
        badgeCount.clear();
        Intent intent = new Intent("badgeBroadCast");
        intent.putExtra("notify", "notifyMessage");
        App.getInstance(App.getContext()).sendBroadcast(intent);

    }

    public void clearBiu() {
        if (context == null) {
            return;
        }
        if (App.getInstance(context).getLoginUsers() == null) {
            return;
        }
        if (badgeCount.containsKey("BIUUSER#" + App.getInstance(context).getLoginUsers().getColUid())) {
            badgeCount.remove("BIUUSER#" + App.getInstance(context).getLoginUsers().getColUid());
        }
    }

}
