/*
 * Callback for a compose run that can start, be cancelled, or finish with a Bitmap.
 */
package com.aldevik.tikulibrary.common.mould;

import android.graphics.Bitmap;

/**
 * component : common
 * description：合成监听器
 */
public interface UbbComposeStateListener {


    void OnComposeStart();

    void OnComposeCancel();

    void OnComposeFinish(Bitmap bitmap);

}
