package com.valdavio.littleant.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 解析语音听写（讯飞）返回的 JSON 结果。
 */
public class JsonParser {

    /**
     * Joins the first candidate word of every segment of a dictation result, whose form is
     * {"ws":[{"cw":[{"w":"今天"}]},{"cw":[{"w":"好"}]}]}. That example gives "今天好". A result
     * that is not of this form gives "".
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONObject result = JSON.parseObject(json);
            JSONArray words = result.getJSONArray("ws");
            for (int i = 0; i < words.size(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
