/*
 * Envelope whose payload is a single T object, filled by the base class's fromJson.
 */
package com.aldevik.common.apijson;

public class BasicObject<T> extends Basic<T> {
    private T data;

    @Override
    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        this.data = (T) data;
    }

    @Override
    public T getData() {
        return data;
    }
}
