/*
 * Envelope whose payload is a list of T, so a response's data field maps to a JSON array.
 */
package com.aldevik.common.apijson;

import java.util.List;

public class BasicList<T> extends Basic<T> {
    private java.util.List<T> data;

    @Override
    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        this.data = (List<T>) data;
    }

    @Override
    public List<T> getData() {
        return data;
    }
}
