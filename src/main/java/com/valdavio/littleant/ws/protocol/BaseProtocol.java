package com.valdavio.littleant.ws.protocol;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;

import java.util.List;

/**
 * 协议数据的容器。发送和接收都是一个平铺的 JSON 对象，例如
 * {"command":"message","message":{...}}：子类的属性（command）和 put 进来的键值并列。
 * fastjson 解析时，不属于任何属性的键都经 processExtra 放进这里。
 */
public class BaseProtocol implements ExtraProcessable {

    /**
     * Keys in the order they were put; written out flat, next to the bean properties.
     */
    private JSONObject values = new JSONObject(true);

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * The raw value: what was put, or for a parsed frame a String, Integer, Long, BigDecimal,
     * Boolean, JSONObject or JSONArray.
     */
    public Object get(String key) {
        return values.get(key);
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    /**
     * The value converted to the class (a JSON object to a model, a number to Integer ...); null
     * when absent.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        return values.getObject(key, clazz);
    }

    /**
     * The array value as a list of the class; null when absent.
     */
    public <T> List<T> getArray(String key, Class<T> clazz) {
        if (!values.containsKey(key)) {
            return null;
        }
        return JSON.parseArray(JSON.toJSONString(values.get(key)), clazz);
    }

    @JSONField(unwrapped = true)
    public JSONObject getValues() {
        return values;
    }

    @Override
    public void processExtra(String key, Object value) {
        values.put(key, value);
    }
}
