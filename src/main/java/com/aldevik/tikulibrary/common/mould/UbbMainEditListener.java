package com.aldevik.tikulibrary.common.mould;

/**
 * component : common
 */
public interface UbbMainEditListener {

    /**
     * 编写完成回调
     */
    void onEdit(String uuid, String type);
}
