/*
 * Turns the status code string in a server response into a user-facing message from the app's
 * string resources, and separately tests whether a code means success. getResult trims the code
 * and matches it against a fixed table, "0" plus six-digit codes grouped by prefix, and falls back
 * to the unknown-error message; it needs a Context to read the strings and logs every message it
 * returns. isRequestSuccess works without a Context and accepts only "0".
 */
package com.melvalix.qyteacher.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.melvalix.qyteacher.R;

/**服务器返回时的结果 一些状态码的转换 处理
 *
 */
public class ServerResult {

    /**
     * @param context 上下文
     * @param result  服务器返回的数据
     *                {@link com.melvalix.qyteacher.R.string.server_tag  常用类   }
     *                {@link com.melvalix.qyteacher.R.string.server_unknow_tag  未知错误}
     *                {@link com.melvalix.qyteacher.R.string.server_timeout_tag  超时错误}
     *                {@link com.melvalix.qyteacher.R.string.server_netword_error_tag 网络异常}
     *                {@link com.melvalix.qyteacher.R.string.server_illegal_ip_tag  ip地址非法……}
     *                {@link com.melvalix.qyteacher.R.string.server_invalid_ip_tag  ip地址过期……}
     *                {@link com.melvalix.qyteacher.R.string.server_database_error  数据库处理错误}
     *                {@link com.melvalix.qyteacher.R.string.server_database_connect_error  数据库连接失败}
     *                {@link com.melvalix.qyteacher.R.string.server_data_nothingness  数据为空}
     *                {@link com.melvalix.qyteacher.R.string.server_interface_nothingess  接口为空}
     *                {@link com.melvalix.qyteacher.R.string.server_interface_overdue  接口过期……}
     *                {@link com.melvalix.qyteacher.R.string.server_useless_params  多余参数……}
     *                {@link com.melvalix.qyteacher.R.string.server_null_params  参数为空……}
     *                {@link com.melvalix.qyteacher.R.string.server_params_format_error  参数格式错误……}
     *                {@link com.melvalix.qyteacher.R.string.server_params_values_error  参数值错误……}
     *                {@link com.melvalix.qyteacher.R.string.server_params_length_out_of_range  参数长度越界……}
     * @return         客户端需要显示的字符串
     */
    public static String getResult(Context context, String result) {
        String resultStr = null;
        Resources res = null;
        if (context != null) {
            res = context.getResources();
            // The unknown-error message is the starting value, so a branch that assigns nothing,
            // like the one for "000002", leaves it in place.
            resultStr = res.getString(R.string.server_unknow_tag);
        }
        // A null or empty code maps to the server_null_tag message instead of the unknown-error
        // one.
        if (context == null || result == null || TextUtils.isEmpty(result)) {
            resultStr = res.getString(R.string.server_null_tag);
        } else {
            // Trimming once here means every later comparison sees the trimmed text, so " 000003 "
            // matches the timeout branch.
            result = result.trim();
            if (result.trim().equals("0")) {
                // "0" is the success code; it maps to server_tag, the same string used as the log
                // tag at the end.
                resultStr = res.getString(R.string.server_tag);
            } else if (result.trim().equals("000001")) {
                // Sets the same message as the default, so 000001 and 000002 read identically to
                // the user.
                resultStr = res.getString(R.string.server_unknow_tag);
            } else if (result.trim().equals("000002")) {
                // 保持默认的未知错误提示
            } else if (result.trim().equals("000003")) {
                resultStr = res.getString(R.string.server_timeout_tag);
            } else if (result.trim().equals("000004")) {
                resultStr = res.getString(R.string.server_netword_error_tag);
            } else if (result.trim().equals("000005")) {
                resultStr = res.getString(R.string.server_illegal_ip_tag);
            } else if (result.trim().equals("000006")) {
                resultStr = res.getString(R.string.server_invalid_ip_tag);
            } else if (result.trim().equals("020001")) {
                // Codes starting with 02 report database problems: 020001 and 020002 for
                // processing and connection, 020101 for empty data.
                resultStr = res.getString(R.string.server_database_error);
            } else if (result.trim().equals("020002")) {
                resultStr = res.getString(R.string.server_database_connect_error);
            } else if (result.trim().equals("020101")) {
                resultStr = res.getString(R.string.server_data_nothingness);
            } else if (result.trim().equals("060101")) {
                // Codes starting with 0601 report interface and parameter problems, each with its
                // own message.
                resultStr = res.getString(R.string.server_interface_nothingess);
            } else if (result.trim().equals("060102")) {
                resultStr = res.getString(R.string.server_interface_overdue);
            } else if (result.trim().equals("060110")) {
                resultStr = res.getString(R.string.server_useless_params);
            } else if (result.trim().equals("060111")) {
                resultStr = res.getString(R.string.server_null_params);
            } else if (result.trim().equals("060112")) {
                resultStr = res.getString(R.string.server_params_format_error);
            } else if (result.trim().equals("060113")) {
                resultStr = res.getString(R.string.server_params_values_error);
            } else if (result.trim().equals("060114")) {
                resultStr = res.getString(R.string.server_params_length_out_of_range);
            } else {
                // Any code outside the table, such as "1" or "000007", gets the unknown-error
                // message.
                resultStr = res.getString(R.string.server_unknow_tag);
            }
        }
        // Every resolved message is logged at verbose level, using the server_tag string as the
        // tag, before it is returned.
        Log.v(res.getString(R.string.server_tag), resultStr);
        return resultStr;
    }

    /** 请求 是否成功
     * @param result  服务器返回的数据
     *                {@link com.melvalix.qyteacher.R.string.server_tag  常用类   }
     *                {@link com.melvalix.qyteacher.R.string.server_unknow_tag  未知错误}
     *                {@link com.melvalix.qyteacher.R.string.server_timeout_tag  超时错误}
     *                {@link com.melvalix.qyteacher.R.string.server_netword_error_tag 网络异常}
     *                {@link com.melvalix.qyteacher.R.string.server_illegal_ip_tag  ip地址非法……}
     *                {@link com.melvalix.qyteacher.R.string.server_invalid_ip_tag  ip地址过期……}
     *                {@link com.melvalix.qyteacher.R.string.server_database_error  数据库处理错误}
     *                {@link com.melvalix.qyteacher.R.string.server_database_connect_error  数据库连接失败}
     *                {@link com.melvalix.qyteacher.R.string.server_data_nothingness  数据为空}
     *                {@link com.melvalix.qyteacher.R.string.server_interface_nothingess  接口为空}
     *                {@link com.melvalix.qyteacher.R.string.server_interface_overdue  接口过期……}
     *                {@link com.melvalix.qyteacher.R.string.server_useless_params  多余参数……}
     *                {@link com.melvalix.qyteacher.R.string.server_null_params  参数为空……}
     *                {@link com.melvalix.qyteacher.R.string.server_params_format_error  参数格式错误……}
     *                {@link com.melvalix.qyteacher.R.string.server_params_values_error  参数值错误……}
     *                {@link com.melvalix.qyteacher.R.string.server_params_length_out_of_range  参数长度越界……}
     * @return         状态码为 "0" 时返回 true
     */
    public static boolean isRequestSuccess(String result) {

        // Starts false so that null input falls straight through to false.
        boolean requestSuccess = false;

        if (result != null) {
            result = result.trim();
            // After trimming only the single character "0" passes: " 0 " returns true, while "00"
            // and "000000" return false.
            if (result.length() == 1 && result.equals("0")) {
                requestSuccess = true;
            }
        }

        return requestSuccess;
    }
}
