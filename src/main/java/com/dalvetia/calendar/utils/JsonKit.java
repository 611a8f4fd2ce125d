package com.dalvetia.calendar.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * json 工具
 */
public class JsonKit {

    /**
     * 每个 map 成为一个 json 对象，toString() 即 json 数组
     */
    public static JSONArray collectionToJson(List<Map<String, String>> list) {
        JSONArray array = new JSONArray();
        for (Map<String, String> map : list) {
            array.put(new JSONObject(map));
        }
        return array;
    }
}
