/*
 * Base callback for JSON replies; both methods are empty, so a subclass overrides only the outcome
 * it cares about.
 */
package com.aldevik.common.commhttp;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @ClassName: AbsJsonHttpListener
 * @Description: 请求返回结果类型为json类型的回调类
 */
public class AbsJsonHttpListener extends AbsHttpListener {

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

    }
}
