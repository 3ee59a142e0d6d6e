package com.aldevik.common.commhttp;

/**
 * @ClassName: AbsHttpListener
 * @Description: 网络请求回调的基类；AsyncHttpClientImpl 在主线程调用子类的回调
 */
public abstract class AbsHttpListener {
}
