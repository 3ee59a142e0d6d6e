package com.aldevik.common.commhttp;

import org.apache.http.Header;

/**
 * @ClassName: AbsTextHttpListener
 * @Description: TODO(请求返回结果类型为text类型的回调类)
 */
public class AbsTextHttpListener extends AbsHttpListener {

    /**
     * @param statusCode
     * @param headers
     * @param responseString
     * @Title: onSuccess
     * @Description: TODO(返回成功的监听方法)
     * @return void
     */
    public void onSuccess(int statusCode, Header[] headers, String responseString) {

    }

    /**
     * @param statusCode
     * @param headers
     * @param responseString
     * @param throwable
     * @Title: onFailure
     * @Description: TODO(返回失败的监听方法)
     * @return void
     */
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

    }

}
