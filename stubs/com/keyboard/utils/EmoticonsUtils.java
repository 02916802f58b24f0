// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: the keyboard's emoticon sets, the built-in faces and the expression
// sets each user added.
package com.keyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;

import java.util.ArrayList;

/**
 * The first set is always the built-in faces: each types an emoji into the text and is sent as
 * its code, e.g. "[微笑]" (see TextBrowUtils). The other sets are the user's expression sets
 * (gifs), kept per user in shared preferences, named "title#id".
 */
public class EmoticonsUtils {

    /** The built-in faces: code, emoji. */
    static final String[][] FACES = {
            {"[微笑]", "\uD83D\uDE0A"}, {"[大笑]", "\uD83D\uDE03"}, {"[呲牙]", "\uD83D\uDE01"},
            {"[憨笑]", "\uD83D\uDE06"}, {"[笑哭]", "\uD83D\uDE02"}, {"[可爱]", "\uD83D\uDE0B"},
            {"[眨眼]", "\uD83D\uDE09"}, {"[色]", "\uD83D\uDE0D"}, {"[亲亲]", "\uD83D\uDE18"},
            {"[得意]", "\uD83D\uDE0E"}, {"[调皮]", "\uD83D\uDE1C"}, {"[吐舌]", "\uD83D\uDE1B"},
            {"[坏笑]", "\uD83D\uDE0F"}, {"[害羞]", "\uD83D\uDE33"}, {"[尴尬]", "\uD83D\uDE05"},
            {"[流泪]", "\uD83D\uDE22"}, {"[大哭]", "\uD83D\uDE2D"}, {"[难过]", "\uD83D\uDE1E"},
            {"[委屈]", "\uD83D\uDE23"}, {"[惊讶]", "\uD83D\uDE32"}, {"[惊恐]", "\uD83D\uDE31"},
            {"[冷汗]", "\uD83D\uDE30"}, {"[汗]", "\uD83D\uDE13"}, {"[无语]", "\uD83D\uDE11"},
            {"[鄙视]", "\uD83D\uDE12"}, {"[生气]", "\uD83D\uDE20"}, {"[发怒]", "\uD83D\uDE21"},
            {"[晕]", "\uD83D\uDE35"}, {"[困]", "\uD83D\uDE2A"}, {"[睡]", "\uD83D\uDE34"},
            {"[口罩]", "\uD83D\uDE37"}, {"[强]", "\uD83D\uDC4D"}, {"[弱]", "\uD83D\uDC4E"},
            {"[鼓掌]", "\uD83D\uDC4F"}, {"[OK]", "\uD83D\uDC4C"}, {"[拳头]", "\uD83D\uDC4A"},
            {"[加油]", "\uD83D\uDCAA"}, {"[合十]", "\uD83D\uDE4F"}, {"[再见]", "\uD83D\uDC4B"},
            {"[爱心]", "\u2764"}, {"[心碎]", "\uD83D\uDC94"}, {"[玫瑰]", "\uD83C\uDF39"},
            {"[礼物]", "\uD83C\uDF81"}, {"[蛋糕]", "\uD83C\uDF82"}, {"[太阳]", "\u2600"},
            {"[月亮]", "\uD83C\uDF19"}, {"[咖啡]", "\u2615"}, {"[啤酒]", "\uD83C\uDF7A"},
            {"[炸弹]", "\uD83D\uDCA3"}};

    private static final String FACE_SET_NAME = "表情";

    private EmoticonsUtils() {
    }

    /** The sets for the user's keyboard: the faces, then the user's expression sets. */
    public static EmoticonsKeyboardBuilder getSimpleBuilder(Context context, String uid) {
        ArrayList<EmoticonSetBean> sets = new ArrayList<EmoticonSetBean>();
        ArrayList<EmoticonBean> faces = new ArrayList<EmoticonBean>();
        for (String[] face : FACES) {
            EmoticonBean bean = new EmoticonBean(0L, "", face[1]);
            bean.setMeaning(face[0]);
            faces.add(bean);
        }
        sets.add(new EmoticonSetBean(FACE_SET_NAME, "", faces));
        JSONArray stored = load(context, uid);
        for (int i = 0; i < stored.size(); i++) {
            JSONObject set = stored.getJSONObject(i);
            ArrayList<EmoticonBean> beans = new ArrayList<EmoticonBean>();
            JSONArray items = set.getJSONArray("items");
            for (int j = 0; j < items.size(); j++) {
                JSONObject item = items.getJSONObject(j);
                EmoticonBean bean = new EmoticonBean(item.getLongValue("eventType"), item.getString("iconUri"),
                        item.getString("content"));
                bean.setExpressionItemId(item.getLongValue("expressionItemId"));
                bean.setCommon(item.getIntValue("common"));
                bean.setMeaning(item.getString("meaning"));
                bean.setGif(item.getBooleanValue("gif"));
                beans.add(bean);
            }
            sets.add(new EmoticonSetBean(set.getString("name"), set.getString("iconUri"), beans));
        }
        return new EmoticonsKeyboardBuilder.Builder().setEmoticonSetBeanList(sets).build();
    }

    /** Adds (or replaces) the user's expression set "title#id" with these emoticons. */
    public static void insertEmoticons(Context context, ArrayList<EmoticonBean> beans, String uid, long id,
                                       String title, String cover) {
        String name = title + "#" + id;
        JSONArray stored = load(context, uid);
        remove(stored, name);
        JSONArray items = new JSONArray();
        for (EmoticonBean bean : beans) {
            JSONObject item = new JSONObject();
            item.put("eventType", bean.getEventType());
            item.put("iconUri", bean.getIconUri());
            item.put("content", bean.getContent());
            item.put("expressionItemId", bean.getExpressionItemId());
            item.put("common", bean.getCommon());
            item.put("meaning", bean.getMeaning());
            item.put("gif", bean.isGif());
            items.add(item);
        }
        JSONObject set = new JSONObject();
        set.put("name", name);
        set.put("iconUri", cover);
        set.put("items", items);
        stored.add(set);
        save(context, uid, stored);
    }

    /** Removes the user's set with this name ("title#id"). */
    public static void deleteEmoticons(Context context, String uid, String name) {
        JSONArray stored = load(context, uid);
        remove(stored, name);
        save(context, uid, stored);
    }

    private static void remove(JSONArray stored, String name) {
        for (int i = stored.size() - 1; i >= 0; i--) {
            if (name.equals(stored.getJSONObject(i).getString("name"))) {
                stored.remove(i);
            }
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("emoticon_sets", Context.MODE_PRIVATE);
    }

    private static JSONArray load(Context context, String uid) {
        String json = preferences(context).getString("sets_" + uid, null);
        return json == null ? new JSONArray() : JSON.parseArray(json);
    }

    private static void save(Context context, String uid, JSONArray sets) {
        preferences(context).edit().putString("sets_" + uid, sets.toJSONString()).apply();
    }
}
