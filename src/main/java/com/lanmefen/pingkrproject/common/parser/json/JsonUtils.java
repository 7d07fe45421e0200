/*
 * Parses JSON text from the server with fastjson into plain Java collections. An object comes back
 * as a map, and an array comes back as a list of maps. getMapStr turns every value of an object
 * into its string form. Each method parses its own input and shares no state with the others.
 */
package com.lanmefen.pingkrproject.common.parser.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务端返回的json解析
 * 整数为Integer，嵌套的对象为Map、数组为List，二者的toString()仍是json文本，可再次解析；json的null为null。
 */
public class JsonUtils {

    /**
     * json对象 -> Map<String, Object>
     */
    public static Map<String, Object> getMapObj(String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        return jsonObject;
    }

    /**
     * json数组 -> List<Map<String, Object>>，每一项是一个json对象
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<Map<String, Object>> getListMap(String json) {
        JSONArray jsonArray = JSON.parseArray(json);
        // The raw cast hands back the parsed JSONArray as a list of maps with no copy and no check
        // of the element types.
        return (List) jsonArray;
    }

    /**
     * json对象 -> Map<String, String>，所有的值都转成字符串
     */
    public static Map<String, String> getMapStr(String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            Object value = entry.getValue();
            // The null check keeps a JSON null as null, because calling toString on it would
            // throw.
            map.put(entry.getKey(), value == null ? null : value.toString());
        }
        return map;
    }
}
