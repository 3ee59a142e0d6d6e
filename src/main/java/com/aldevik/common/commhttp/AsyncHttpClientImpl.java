/*
 * Runs HTTP requests through one shared AsyncHttpClient and turns each listener into a library
 * response handler. The listener's kind picks the handler: text listeners get the body as a
 * string, JSON listeners get a parsed JSONObject, and any other listener gets a handler whose
 * callbacks do nothing. Every forwarded callback goes through onMain, so listener code runs on the
 * main thread. Headers and the timeout are set on the shared client, so they apply to every later
 * request made through this instance.
 */
package com.aldevik.common.commhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @ClassName: AsyncHttpClientImpl
 * @Description: ICommHttp 的 AsyncHttpClient 实现；回调都在主线程执行
 */
public class AsyncHttpClientImpl implements ICommHttp {

    /**
     * Created once with the main looper, so posts from any thread land on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * One client per instance; headers, timeout and the requests that cancelAllRequests stops all
     * belong to it.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Runs at once when already on the main thread, so callbacks keep their order with the calling
     * code; otherwise queues the runnable on MAIN.
     */
    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /**
     * Picks the handler by runtime type, so a JSON or text listener passed with the static type
     * AbsHttpListener still gets its parsed callbacks.
     */
    private static ResponseHandlerInterface handler(AbsHttpListener listener) {
        if (listener instanceof AbsTextHttpListener) {
            return handler((AbsTextHttpListener) listener);
        }
        if (listener instanceof AbsJsonHttpListener) {
            return handler((AbsJsonHttpListener) listener);
        }
        // Neither text nor JSON: responses are delivered to the main looper and dropped.
        return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        };
    }

    private static ResponseHandlerInterface handler(final AbsTextHttpListener listener) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                onMain(() -> listener.onSuccess(statusCode, headers, responseString));
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                onMain(() -> listener.onFailure(statusCode, headers, responseString, throwable));
            }
        };
    }

    /**
     * Both failure shapes are forwarded as one listener failure callback.
     */
    private static ResponseHandlerInterface handler(final AbsJsonHttpListener listener) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
                onMain(() -> listener.onSuccess(statusCode, headers, response));
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
                onMain(() -> listener.onFailure(statusCode, headers, throwable, errorResponse));
            }

            // The library reports a failure with a plain string body through this overload; it
            // reaches the listener as a JSON failure with a null errorResponse, and the body text
            // is not passed on.
            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                onMain(() -> listener.onFailure(statusCode, headers, throwable, null));
            }
        };
    }

    /**
     * Added to the shared client, so it is sent with every later request until removed.
     */
    @Override
    public void addRequireHeader(String header, String value) {
        client.addHeader(header, value);
    }

    @Override
    public void removeHeader(String header) {
        client.removeHeader(header);
    }

    @Override
    public void removeAllHeaders() {
        client.removeAllHeaders();
    }

    /**
     * Passed straight to the library as milliseconds; it covers requests started after the call.
     */
    @Override
    public void setTimeout(int millis) {
        client.setTimeout(millis);
    }

    @Override
    public void get(Context context, String url, AbsHttpListener responseHandler) {
        client.get(context, url, handler(responseHandler));
    }

    @Override
    public void get(Context context, String url, RequestParams params, AbsHttpListener responseHandler) {
        client.get(context, url, params, handler(responseHandler));
    }

    /**
     * Static overload resolution sends JSON listeners here directly, bypassing the instanceof
     * dispatch.
     */
    @Override
    public void get(Context context, String url, AbsJsonHttpListener responseHandler) {
        client.get(context, url, handler(responseHandler));
    }

    @Override
    public void get(Context context, String url, RequestParams params, AbsJsonHttpListener responseHandler) {
        client.get(context, url, params, handler(responseHandler));
    }

    @Override
    public void post(Context context, String url, RequestParams params, AbsHttpListener responseHandler) {
        client.post(context, url, params, handler(responseHandler));
    }

    @Override
    public void post(Context context, String url, RequestParams params, AbsTextHttpListener responseHandler) {
        client.post(context, url, params, handler(responseHandler));
    }

    @Override
    public void post(Context context, String url, RequestParams params, AbsJsonHttpListener responseHandler) {
        client.post(context, url, params, handler(responseHandler));
    }

    /**
     * true lets requests already running be interrupted, not only those still queued.
     */
    @Override
    public void cancelAllRequests() {
        client.cancelAllRequests(true);
    }

    /**
     * Cancels only the requests started with this same context.
     */
    @Override
    public void cancelRequest(Context context, boolean mayInterruptIfRunning) {
        client.cancelRequests(context, mayInterruptIfRunning);
    }
}
