/*
 * Stores and reads per-chat message drafts in the app's local database, keyed by the logged-in
 * user's uid (hostId) and a chat id. One instance is cached per application context, while a null
 * context yields an instance whose methods do nothing because each one checks mContext first.
 * Reads run on a background task and report through the ObjectRequest callbacks, turning a missing
 * row into an empty string. Writes insert a row the first time and afterwards update only that
 * row's content column.
 */
package com.valdavio.littleant.service;

import android.content.Context;
import android.util.Log;

import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.ChatDraft;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;

public class ChatDraftBusinessService {


    /**
     * Keyed by the application context, so every caller in the same process shares one instance
     * and one DbUtils.
     */
    private static Map<Context, ChatDraftBusinessService> sMap = new HashMap<>();
    private Context mContext;
    private DbUtils mDbUtils;

    /**
     * With a null context both fields stay null, and every public method then returns without
     * doing anything.
     */
    private ChatDraftBusinessService(Context context) {
        if (context != null) {
            mContext = context;
            mDbUtils = App.getInstance(mContext).getDatabaseUtils();
        }
    }

    /**
     * Callers pass any Context, but only its application context is stored, so cached instances
     * hold no Activity. A null context, or one with no application context, gets a fresh uncached
     * instance that does nothing.
     */
    public static ChatDraftBusinessService getInstance(Context context) {
        ChatDraftBusinessService ChatDraftBusinessService;
        if (context == null || context.getApplicationContext() == null) {
            ChatDraftBusinessService = new ChatDraftBusinessService(null);
        } else {
            Context appliactionContext = context.getApplicationContext();
            if (!sMap.containsKey(appliactionContext)) {
                sMap.put(appliactionContext, new ChatDraftBusinessService(appliactionContext));
            }
            ChatDraftBusinessService = sMap.get(appliactionContext);
        }
        return ChatDraftBusinessService;
    }

    /**
     * Calls onRequestStart before the query, then onResponse with the draft text, or "" when no
     * row matches or the query throws. When mContext is null neither callback is ever called.
     */
    public void getUserChatDraftContent(final String userId, final
    ObjectRequest<String, QXResponse<String>> request) {
        if (mContext != null) {
            new ExAsyncTask<ChatDraft>() {

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    request.onRequestStart();
                }

               @Override
                public ChatDraft doInBackground() {
                   ChatDraft chatDraft = null;
                    try {
                        // The uid is turned into a string with +"" so it compares against the
                        // stored text hostId column.
                        Selector selector = Selector.from(ChatDraft.class).where("hostId", "=", App.getInstance(mContext)
                                .getLoginUsers().getColUid()+"").and("chatId", "=", userId);
                        chatDraft=mDbUtils.findFirst(selector);
                    } catch (DbException e) {
                        e.printStackTrace();
                        Log.d("xgw2", "getUserChatDraftContent error:" + e.getMessage());
                    }
                   return chatDraft;
                }

                @Override
                public void onPostExecute(ChatDraft draft) {
                    super.onPostExecute(draft);
                    if(draft == null){
                        QXResponse<String> res = new QXResponse<String>();
                        res.setResult("");
                        request.onResponse(res);
                    }else{
                        QXResponse<String> res = new QXResponse<String>();
                        res.setResult(draft.getContent());
                        request.onResponse(res);
                    }
                }
            }.execute();
        }

    }

    /**
     * Gives no result or callback; a null draft is ignored inside the background task.
     */
    public void addUserChatDraft(final ChatDraft chatDraft) {
        if (mContext != null) {
            new ExAsyncTask<Void>() {
                @Override
                public Void doInBackground() {
                    if(chatDraft!=null){
                        synAddUserChatDraft(chatDraft);
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Upsert keyed by (chatId, hostId). Example: saving "hi" for chat 7 when a row for chat 7
     * already exists under the same host rewrites only that row's content; otherwise the whole
     * draft is inserted. With no logged-in user, hostId stays null and the draft is not stamped
     * with an owner.
     */
    private void synAddUserChatDraft(ChatDraft draft) {

        if (mContext != null) {
            String hostId = null;
            if (App.getInstance(mContext).getLoginUsers() != null) {
                hostId = App.getInstance(mContext).getLoginUsers().getColUid()+"";
                draft.setHostId(hostId);
            }
            ChatDraft findChatDraft;
            try {
                findChatDraft = mDbUtils.findFirst(Selector.from(ChatDraft.class)
                                                           .where("chatId", "=", draft.getChatId()).and("hostId", "=", hostId));
                if (findChatDraft == null) {
                    mDbUtils.save(draft);
                } else {
                    findChatDraft.setContent(draft.getContent());
                    // Only the content column is written, so the other stored fields of the
                    // existing row keep their values.
                    mDbUtils.update(findChatDraft,"content");
                }
            } catch (DbException e) {
                e.printStackTrace();
                Log.d("xgw2", "synSaveUserTask error:" + e.getMessage());
            }

        }
    }
}
