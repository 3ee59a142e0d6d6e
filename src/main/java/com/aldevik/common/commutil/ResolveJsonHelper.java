/*
 * Turns JSON text into model objects or lists with Gson, and objects back into JSON. Each call
 * builds a new Gson. Parse and serialize exceptions are caught and turned into a null result, so
 * callers see null instead of an error.
 */
package com.aldevik.common.commutil;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ResolveJsonHelper {

    /**
     * Null, empty or malformed input all return null, so a null result doesn't say which case
     * happened.
     */
    public static <T> T getModel(String jsonString, Class<T> cls) {
        T t = null;
        if (TextUtils.isEmpty(jsonString)) {
            t = null;
        } else {
            try {
                t = new Gson().fromJson(jsonString, cls);
            } catch (Exception e) {
                t = null;
            }
        }
        return t;
    }

    /**
     * 解析对象数组
     */
    public static <T> List<T> getModelArray(String jsonString, Class<T> cls) {
        List<T> list;
        if (jsonString == null || jsonString.equals("")) {
            list = null;
        } else {
            list = new ArrayList<T>();
            // Valid "[]" gives an empty list. A non-array top level or any element that fails to
            // parse discards the partial list and returns null.
            try {
                JsonParser parser = new JsonParser();
                JsonArray Jarray = parser.parse(jsonString).getAsJsonArray();
                for (JsonElement obj : Jarray) {
                    T cse = new Gson().fromJson(obj, cls);
                    list.add(cse);
                }
            } catch (Exception e) {
                list = null;
            }
        }
        return list;
    }


    /**
     * The Type overload handles generic targets such as a parameterized List, which a Class cannot
     * express.
     */
    public <T> T parseJson(String jsonString, Type t) {
        T obj = null;
        try {
            obj = new Gson().fromJson(jsonString, t);
        } catch (Exception e) {

        }
        return obj;
    }

    public <T> T parseJson(String jsonString, Class<T> t) {
        T obj = null;
        try {
            obj = new Gson().fromJson(jsonString, t);
        } catch (Exception e) {

        }
        return obj;
    }

    /**
     * 将对象转为Json字符串
     *
     * @param obj 需要转化的对象
     * @return 转化后的字符串
     */
    public static <T> String ObjectToJson(T obj) {
        String json = null;
        // A null object returns null rather than the JSON text "null".
        if (obj == null) {
            json = null;
        } else {
            Gson gson = new Gson();
            try {
                json = gson.toJson(obj);
            } catch (Exception e) {

            }
        }
        return json;
    }
}
