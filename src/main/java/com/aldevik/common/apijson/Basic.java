/*
 * Gson-backed base for API response envelopes that carry a result code, an Info block and a
 * payload whose shape each subclass fixes through getData/setData. fromJson builds a parameterized
 * type from the runtime subclass and the given class, lets Gson fill a fresh instance, then copies
 * its three parts into this one. toJson serializes this object with the same kind of type.
 */
package com.aldevik.common.apijson;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class Basic<T> {
    protected String result;
    protected Info info;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * 从json转换为Basic
     * @param str
     * @param cls
     */
    @SuppressWarnings("unchecked")
    public void fromJson(String str, Class<?> cls) {
        Gson gson = new Gson();
        try {
            // For a BasicList receiving Foo.class this yields BasicList<Foo>, so Gson knows the
            // element type that erasure hides.
            Type type = type(getClass(), cls);
            Basic<T> object = gson.fromJson(str, type);
            setResult(object.getResult());
            setInfo(object.getInfo());
            setData(object.getData());
        } catch (Exception e) {
            // Parse failures are only logged, and the fields keep their previous values.
            Log.e("basic gson error", e.toString());
        }
    }

    protected String toJson(Class<T> cls) {
        String json = null;
        Gson gson = new Gson();
        try {
            Type type = type(getClass(), cls);
            json = gson.toJson(this, type);
        } catch (Exception e) {
            Log.e("basic gson error", e.toString());
        }
        return json;
    }

    protected ParameterizedType type(final Class<?> raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    public abstract Object getData();

    public abstract void setData(Object data);

}
