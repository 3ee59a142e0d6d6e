package com.aldevik.common.commhttp;

import android.content.Context;

import com.loopj.android.http.RequestParams;

/**
 * 
 * @ClassName: ICommHttp 
 * @Description: TODO(网络请求接口，规范不同的网络框架的接口规范)
 */
public interface ICommHttp {

    /**
     * 配置请求头非统一部分
     * 
     * @param header String 不可为空
     * @param value String 不可为空
     */
    public abstract void addRequireHeader(String header, String value);

    /**
     * Removes a header previously added with addRequireHeader, such as the Content-Type set once
     * in HttpUtil.
     */
    public abstract void removeHeader(String header);

    /**
     * Drops every configured header on the shared client, including ones set at startup, so later
     * requests go without them until they are added again.
     */
    public abstract void removeAllHeaders();

    /**
     * Timeout in milliseconds; HttpUtil passes 20 * 1000 for twenty seconds.
     */
    public abstract void setTimeout(int millis);

    // ---------------------------------get方法--------------------------------------------
    public abstract void get(Context context, String url, AbsHttpListener responseHandler);

    /**
     * Same as the three-argument get, with query parameters from params.
     */
    public abstract void get(Context context, String url, RequestParams params,
                             AbsHttpListener responseHandler);

    public abstract void get(Context context, String url, AbsJsonHttpListener responseHandler);

    public abstract void get(Context context, String url, RequestParams params,
                             AbsJsonHttpListener responseHandler);

    // ---------------------------------post方法--------------------------------------------
    /**
     * 提交post请求
     *
     * @param context
     * @param url
     * @param params
     * @param responseHandler
     */
    public abstract void post(Context context, String url, RequestParams params,
                              AbsHttpListener responseHandler);

    /**
     * 提交post请求
     * <p>
     * 拼凑的params不能null，不然会报错。如果没有参数，可以尝试new RequestParams()<p/>
     *
     * @param context
     * @param url
     * @param params
     * @param responseHandler
     */
    public abstract void post(Context context, String url, RequestParams params,
                              AbsTextHttpListener responseHandler);

    /**
     * 一般为提交数据，以json方式返回数据
     * <p>
     * 拼凑的params不能null，不然会报错。如果没有参数，可以尝试new RequestParams()<p/>
     *
     * @param context
     * @param url
     * @param params
     * @param responseHandler
     */
    public abstract void post(Context context, String url, RequestParams params,
                              AbsJsonHttpListener responseHandler);

    /**
     * Cancels every pending request on the client, whatever Context started it.
     */
    public abstract void cancelAllRequests();

    /**
     * 取消网络请求，针对这个Context的
     *
     * @param context
     * @param mayInterruptIfRunning
     */
    public abstract void cancelRequest(Context context, boolean mayInterruptIfRunning);


}
