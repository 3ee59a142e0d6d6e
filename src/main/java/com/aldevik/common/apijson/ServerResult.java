/*
 * Turns server status codes into localized messages and tests replies for success. getResultCode
 * pulls the "result" string out of a JSON reply. isRequestSuccess treats only "0" as success.
 * getResult maps a code to a string resource and logs it. getResult reads resources through
 * BaseApp.getInstance(), so the application must already have been created.
 */
package com.aldevik.common.apijson;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.aldevik.common.R;
import com.aldevik.common.commapp.BaseApp;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResult {

	// 服务器状态码
	// JSON格式：{"result":"10206"}

	public static String getResult(String _returnCode) {
		Resources r = BaseApp.getInstance().getApplicationContext().getResources();
		String tagStr = r.getString(R.string.server_tag);
		// This is the default message for any code not matched below; for example, "000002" or
		// "999999" ends up with this text.
		String returnStr = r.getString(R.string.server_unknow_tag);
		if (!TextUtils.isEmpty(_returnCode)) {
			// Codes are compared after trimming, so " 060101 " matches the 060101 branch.
			_returnCode = _returnCode.trim();
			if (_returnCode.trim().equals("0")) {
				returnStr = r.getString(R.string.server_tag);
			} else {
				// 请求异常，目前无法提供此项服务
				if (_returnCode.trim().equals("000001")) {
					returnStr = r.getString(R.string.server_unknow_tag);
				} else if (_returnCode.trim().equals("000002")) {
					// 网络超时
				} else if (_returnCode.trim().equals("000003")) {
					returnStr = r.getString(R.string.server_timeout_tag);
					// 网络异常，请稍后重试!
				} else if (_returnCode.trim().equals("000004")) {
					returnStr = r.getString(R.string.server_netword_error_tag);
					// 不合法的IP地址和端口号
				} else if (_returnCode.trim().equals("000005")) {
					returnStr = r.getString(R.string.server_illegal_ip_tag);
					// 无效的IP地址和端口号
				} else if (_returnCode.trim().equals("000006")) {
					returnStr = r.getString(R.string.server_invalid_ip_tag);
					// --数据库异常
				} else if (_returnCode.trim().equals("020001")) {
					returnStr = r.getString(R.string.server_database_error);
					// 数据库链接异常
				} else if (_returnCode.trim().equals("020002")) {
					returnStr = r.getString(R.string.server_database_connect_error);
					// 没有相关数据！
				} else if (_returnCode.trim().equals("020101")) {
					returnStr = r.getString(R.string.server_data_nothingness);
					// --接口参数异常
					// 没有相关用户凭证！
				} else if (_returnCode.trim().equals("060101")) {
					returnStr = r.getString(R.string.server_interface_nothingess);
					// 用户的凭证信息过期！
				} else if (_returnCode.trim().equals("060102")) {
					returnStr = r.getString(R.string.server_interface_overdue);
					// 无效的参数
				} else if (_returnCode.trim().equals("060110")) {
					returnStr = r.getString(R.string.server_useless_params);
					// 缺少必要参数
				} else if (_returnCode.trim().equals("060111")) {
					returnStr = r.getString(R.string.server_null_params);
					// 数据参数异常
				} else if (_returnCode.trim().equals("060112")) {
					returnStr = r.getString(R.string.server_params_format_error);
					// 参数值错误
				} else if (_returnCode.trim().equals("060113")) {
					returnStr = r.getString(R.string.server_params_values_error);
					// 参数长度超标
				} else if (_returnCode.trim().equals("060114")) {
					returnStr = r.getString(R.string.server_params_length_out_of_range);
				}
			}
		} else {
			// Null or empty input gets its own message rather than the unknown-code one.
			returnStr = r.getString(R.string.server_null_tag);
		}
		// The server_tag string doubles as the log tag, and for code "0" it is also the returned
		// message.
		Log.v(tagStr, returnStr);
		return returnStr;
	}

	// 接口请求是否成功判断
	public static boolean isRequestSuccess(String _str) {
		if (_str == null)
			return false;
		_str = _str.trim();
		// Only the exact string "0" after trimming counts as success: " 0 " returns true, while
		// "00" and "000" return false.
		if (_str.length() == 1) {
			if (_str.equals("0")) {
				// 此处说明接口请求是成功
				return true;

			}
		}
		return false;
	}

	// 通过解析jsonstr获取result码（状态吗）
	public static String getResultCode(String _jsonStr) {
		// Falls back to "000001" when the text is not valid JSON or lacks a "result" key;
		// getResult turns that code into the unknown-code message.
		String message = "000001";
		try {
			JSONObject json = new JSONObject(_jsonStr);
			message = json.getString("result");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return message;
	}

}
