/*
 * Keeps unsent chat text per chat id for the logged-in user. The constructor loads that user's
 * ChatDraft rows from the app database into an ordered map. getInstance caches one object per
 * application context and rebuilds it when the user id changes, so a different account gets its
 * own drafts. Adding and reading work on the in-memory map only; nothing in this class writes back
 * to the database. A null context yields an inert object whose calls return "" or do nothing.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.ChatDraft;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SaveChatDraftUtils {
    private Context context;
    /**
     * Keyed by chat id and kept in load order; holds at most one draft per chat.
     */
    public Map<String, ChatDraft> chatDraftMap = new LinkedHashMap<>();
    private DbUtils mDbUtils;
    private static Map<Context, SaveChatDraftUtils> sMap = new HashMap<>();
    private String hostId;


    public SaveChatDraftUtils(Context context) {
        if (context != null) {
            this.context = context;
            mDbUtils = App.getInstance(context).getDatabaseUtils();
            hostId = currentHostId(context);
            try {
                // With nobody logged in, hostId is null and no query runs, leaving the map empty.
                List<ChatDraft> bgs = hostId == null ? null : mDbUtils.findAll(Selector.from(ChatDraft.class).where("hostId", "=", hostId));

                if (bgs != null && bgs.size() > 0) {
                    for (int i = 0; i < bgs.size(); i++) {
                        // A repeated chat id in the rows overwrites the earlier entry, so the last
                        // row wins.
                        chatDraftMap.put(bgs.get(i).getChatId(), bgs.get(i));
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public static SaveChatDraftUtils getInstance(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            // A fresh object with a null context is returned and not cached; its methods return
            // early.
            return new SaveChatDraftUtils(null);
        }
        context = context.getApplicationContext();
        // Rebuilds when the cached object belongs to a different user, for example when its hostId
        // is "42" and the current user's id gives "43".
        if (!sMap.containsKey(context) || !TextUtils.equals(sMap.get(context).hostId, currentHostId(context))) {
            sMap.put(context, new SaveChatDraftUtils(context));
        }
        return sMap.get(context);
    }

    private static String currentHostId(Context context) {
        if (App.getInstance(context).getLoginUsers() == null) {
            return null;
        }
        // The empty-string concatenation turns the numeric user id into a string, so uid 42
        // becomes "42", the form stored in the hostId column.
        return "" + App.getInstance(context).getLoginUsers().getColUid();
    }

    public void addUserChatDraft(ChatDraft chatDraft) {
        if (context == null) {
            return;
        }
        if (chatDraft == null) {
            return;
        }
        if (chatDraftMap.containsKey(chatDraft.getChatId())) {
            // For an existing chat only the content is copied into the stored draft; the stored
            // object is kept and the new one is dropped.
            chatDraftMap.get(chatDraft.getChatId()).setContent(chatDraft.getContent());
        } else {
            chatDraftMap.put(chatDraft.getChatId(), chatDraft);
        }
    }

    public String getUserChatDraftContent(String chatId) {
        if (context == null) {
            return "";
        }
        // An unknown chat id returns "" rather than null, so callers can put the result straight
        // into a text field.
        if (chatDraftMap.containsKey(chatId)) {
            return chatDraftMap.get(chatId).getContent();
        }

        return "";
    }


}
