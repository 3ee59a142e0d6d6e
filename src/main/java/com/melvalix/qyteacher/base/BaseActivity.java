/*
 * Saves the user's session data and base URLs from the User and URLManageUtil singletons into the
 * activity's state bundle, and writes them back into those singletons when the activity is
 * recreated. This lets activities work on a rebuilt process where the singletons have lost their
 * values. Subclasses get the restored data as long as they call super.onCreate before reading it.
 */
package com.melvalix.qyteacher.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.melvalix.qyteacher.model.LoginInfo;
import com.melvalix.qyteacher.model.UserInfo;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.util.User;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    /**
     * Bundle keys, one for each saved value; saving and restoring must use the same keys.
     */
    private static final String SAVE_LOGIN_INFO = "save_login_info";
    private static final String SAVE_USER_ROLE_INFOS = "save_user_role_infos";
    private static final String SAVE_USER_INFO = "save_user_info";
    private static final String SAVE_TEXT_BOOK_SUBJECT = "save_text_book_subject";
    private static final String SAVE_GRADE_INFO = "save_grade_info";
    private static final String BASE_URL_DEFAULT_TAG = "base_url_default_tag";
    private static final String BASE_URL_API_DEFAULT_TAG = "base_url_api_default_tag";

    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // A null bundle means a fresh start, so the singletons are left as they are.
        if (savedInstanceState != null) {
            // Each value is restored only if it was saved, so a missing key leaves the singleton's
            // current value unchanged.
            if (savedInstanceState.getSerializable(SAVE_LOGIN_INFO) != null) {
                User.getInstance().setLoginInfo((LoginInfo) savedInstanceState.getSerializable(SAVE_LOGIN_INFO));
            }
            if (savedInstanceState.getSerializable(SAVE_USER_ROLE_INFOS) != null) {
                // The list values were stored as Serializable and come back as raw ArrayLists, so
                // their element types are not checked here.
                User.getInstance().setUserRoleInfos((ArrayList) savedInstanceState.getSerializable(SAVE_USER_ROLE_INFOS));
            }
            if (savedInstanceState.getSerializable(SAVE_USER_INFO) != null) {
                User.getInstance().setUserInfo((UserInfo) savedInstanceState.getSerializable(SAVE_USER_INFO));
            }
            if (savedInstanceState.getSerializable(SAVE_TEXT_BOOK_SUBJECT) != null) {
                User.getInstance().setTextBookSubject((ArrayList) savedInstanceState.getSerializable(SAVE_TEXT_BOOK_SUBJECT));
            }
            if (savedInstanceState.getSerializable(SAVE_GRADE_INFO) != null) {
                User.getInstance().setGradeInfo((ArrayList) savedInstanceState.getSerializable(SAVE_GRADE_INFO));
            }
            // The base URLs go through putString and getString rather than the Serializable calls
            // used for the other values.
            if (savedInstanceState.getString(BASE_URL_DEFAULT_TAG) != null) {
                URLManageUtil.getInstance().setBaseUrl(savedInstanceState.getString(BASE_URL_DEFAULT_TAG));
            }
            if (savedInstanceState.getString(BASE_URL_API_DEFAULT_TAG) != null) {
                URLManageUtil.getInstance().setBaseUrlWithApi(savedInstanceState.getString(BASE_URL_API_DEFAULT_TAG));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values are skipped because the restore code treats an absent key as "keep the
        // current value".
        if (User.getInstance().getLoginInfo() != null) {
            outState.putSerializable(SAVE_LOGIN_INFO, User.getInstance().getLoginInfo());
        }
        if (User.getInstance().getUserRoleInfos() != null) {
            outState.putSerializable(SAVE_USER_ROLE_INFOS, User.getInstance().getUserRoleInfos());
        }
        if (User.getInstance().getUserInfo() != null) {
            outState.putSerializable(SAVE_USER_INFO, User.getInstance().getUserInfo());
        }
        if (User.getInstance().getTextBookSubject() != null) {
            outState.putSerializable(SAVE_TEXT_BOOK_SUBJECT, User.getInstance().getTextBookSubject());
        }
        if (User.getInstance().getGradeInfo() != null) {
            outState.putSerializable(SAVE_GRADE_INFO, User.getInstance().getGradeInfo());
        }
        if (URLManageUtil.getInstance().getBaseUrl() != null) {
            outState.putString(BASE_URL_DEFAULT_TAG, URLManageUtil.getInstance().getBaseUrl());
        }
        if (URLManageUtil.getInstance().getBaseUrlWithApi() != null) {
            outState.putString(BASE_URL_API_DEFAULT_TAG, URLManageUtil.getInstance().getBaseUrlWithApi());
        }
    }
}
