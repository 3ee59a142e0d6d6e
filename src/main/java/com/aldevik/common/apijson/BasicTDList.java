/*
 * Envelope whose payload is a two-level list of T, matching a JSON array of arrays.
 */
package com.aldevik.common.apijson;

import java.util.List;

public class BasicTDList<T> extends Basic<T> {
    private java.util.List<java.util.List<T>> data;

    @Override
    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        this.data = (List<List<T>>) data;
    }

    @Override
    public List<List<T>> getData() {
        return data;
    }
}
