/*
 * Static front for one shared ICommHttp client, an AsyncHttpClientImpl built once with a form
 * Content-Type header and a 20-second timeout. Every method that takes RequestParams adds appKey
 * to them before sending, creating empty params when given null. The get overloads without params
 * pass straight through with no appKey. Because the client and its headers are shared, header
 * changes made by postFile or through getClient reach every later request.
 */
package com.aldevik.common.commutil;

import android.content.Context;

import com.aldevik.common.commhttp.AbsHttpListener;
import com.aldevik.common.commhttp.AbsJsonHttpListener;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commhttp.AsyncHttpClientImpl;
import com.aldevik.common.commhttp.ICommHttp;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * @ClassName: HttpUtils
 * @Description: TODO(封装httpclient的用法，使用接口实现，其具体的实现类可以自己定义，这里默认是使用AsyncHttpClient实现)
 */
public class HttpUtil {

    /**
     * 实际上是由某个现成的网络框架实现的,可以是AsyncHttpClient，AFinnal，或者Volley等其他实现
     **/
    private static ICommHttp http;

    /**
     * Public and mutable. Each call that takes params reads it at call time, so changing it alters
     * every later request.
     */
    public static String APP_KEY = "YOUR_APP_KEY";

    static {
        // Runs once when the class loads; the header and timeout set here stay on the shared
        // client for all requests unless removed.
        http = new AsyncHttpClientImpl();
        http.addRequireHeader("Content-Type", "application/x-www-form-urlencoded");
        // 20 * 1000 = 20000 milliseconds.
        http.setTimeout(20 * 1000);
    }

    /**
     * No params are sent, so no appKey is added here.
     */
    public static void get(Context context, String urlString, AbsHttpListener res) {
        http.get(context, urlString, res);
    }

    public static void get(Context context, String urlString, RequestParams params,
                           AbsHttpListener res) {
        // A null params becomes an empty RequestParams so appKey can be put into it; a caller's
        // non-null params object itself gains the appKey entry.
        if (params == null) {
            params = new RequestParams();
        }
        params.put("appKey", APP_KEY);
        http.get(context, urlString, params, res);
    }

    /**
     * Like the other no-params get, this sends no appKey.
     */
    public static void get(Context context, String urlString, AbsJsonHttpListener res) {
        http.get(context, urlString, res);
    }

    public static void get(Context context, String urlString, RequestParams params,
                           AbsJsonHttpListener res) {
        if (params == null) {
            params = new RequestParams();
        }
        params.put("appKey", APP_KEY);
        http.get(context, urlString, params, res);
    }

    /**
     * 提交post请求
     *
     * @param urlString
     * @param params
     * @param res
     */
    public static void post(Context context, String urlString, RequestParams params,
                            AbsJsonHttpListener res) {
        if (params == null) {
            params = new RequestParams();
        }
        params.put("appKey", APP_KEY);
        http.post(context, urlString, params, res);
    }

    /**
     * 提交post网络请求
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public static void post(Context context, String url, RequestParams params,
                            AbsHttpListener responseHandler) {
        if (params == null) {
            params = new RequestParams();
        }
        params.put("appKey", APP_KEY);
        http.post(context, url, params, responseHandler);
    }

    /**
     * 提交post网络请求，返回的数据为TEXT的
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public static void post(Context context, String url, RequestParams params,
                            AbsTextHttpListener responseHandler) {
        // 自定义的默认参数
        if (params == null) {
            params = new RequestParams();
        }
        params.put("appKey", APP_KEY);
        http.post(context, url, params, responseHandler);
    }

    public static void postFile(Context context, String url, RequestParams params,
                                final AbsTextHttpListener responseHandler) {
        // 自定义的默认参数
        if (params == null) {
            params = new RequestParams();
        }
        params.put("appKey", APP_KEY);
        // Only the form Content-Type is taken off the shared client for the multipart upload; both
        // callbacks add it back before the caller's, so later requests send it again.
        http.removeHeader("Content-Type");
        // Until one of these callbacks runs, the shared client sends no Content-Type header on any
        // request, including ones started by other callers meanwhile.
        http.post(context, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                http.addRequireHeader("Content-Type", "application/x-www-form-urlencoded");
                responseHandler.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                http.addRequireHeader("Content-Type", "application/x-www-form-urlencoded");
                responseHandler.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * 获取Client，进一步实现其方法
     *
     */
    public static ICommHttp getClient() {
        // Returns the same shared instance used by every method here, so headers or a timeout set
        // on it affect all HttpUtil calls.
        return http;
    }

    public static void cancelAllRequests() {
        // Cancels every request on the shared client, whatever Context started it.
        http.cancelAllRequests();
    }

    public static void cancelRequests(Context context) {
        // Passes true, so requests for this Context that are already running may be interrupted,
        // not only those still queued.
        http.cancelRequest(context,true);
    }
}
