/*
 * Runs the teacher login screen. It restores saved credentials and the server address, checks for
 * an app update, and then runs a chain of HTTP requests that must all succeed before the main
 * screen opens. Once storage permission is granted, the saved preferences feed the URL manager,
 * and an optional update check may open a dialog that downloads and installs a new package. A
 * login click passes input checks and a forced-update gate, then calls login, role, user-info,
 * permission and class-list endpoints in turn, each started from the previous step's success
 * callback. Outcomes are posted to one Handler that hides the waiting dialog and shows a toast,
 * while saveInfo copies the collected results into the User singleton and opens MainActivity.
 */
package com.melvalix.qyteacher.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.downloader.bizs.DLManager;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.activity.serveraddress.SearchSchoolActivity;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.AppVersion;
import com.melvalix.qyteacher.model.Grade;
import com.melvalix.qyteacher.model.HasPermission;
import com.melvalix.qyteacher.model.LoginInfo;
import com.melvalix.qyteacher.model.TextBookInfo;
import com.melvalix.qyteacher.model.TextBookSubject;
import com.melvalix.qyteacher.model.TextBookVersion;
import com.melvalix.qyteacher.model.UserInfo;
import com.melvalix.qyteacher.model.UserRoleInfo;
import com.melvalix.qyteacher.model.serveraddress.SchoolUrlBean;
import com.melvalix.qyteacher.util.ApkDownLoadListener;
import com.melvalix.qyteacher.util.Constants;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.Tool;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.util.User;
import com.melvalix.qyteacher.view.AppUpdateDialog;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.tikulibrary.tiku.entity.TKUser;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

/**
 * 功能：登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, AppUpdateDialog.ConfirmDownloadListener {

    /**
     * Intent extra read after the permission is granted; when a caller leaves it out it defaults
     * to true, so the update check runs unless the extra is set to false.
     */
    public static final String NEED_TO_CHECK_UPDATE = "need_to_check_update";
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult, so the two uses must stay equal.
     */
    private final int WRITE_EXTERNAL_STORAGE_CODE = 100;
    /**
     * The values from here through GET_PERMISSION_NULL are Message.what codes for the handler, and
     * each must be distinct so handleMessage can tell them apart.
     */
    private final int CHECK_UPDATE_SUCCESS = 1001;//检测更新成功
    private final int CHECK_UPDATE_FAILED = 1002;//检测更新失败
    private final int GET_TEXT_BOOK_INFO_SUCCESS = 1003;//获取教材版本信息成功
    private final int GET_TEXT_BOOK_INFO_FAILED = 1004;//获取教材版本信息失败
    private final int GET_TEXT_BOOK_INFO_NULL = 1005;//无教材版本信息
    private final int LOGIN_REQUEST_SUCCESS = 1;//登录请求成功
    private final int LOGIN_REQUEST_FAILED = 2;//登录请求失败
    private final int GET_USER_ROLE_SUCCESS = 3;//获取用户角色成功
    private final int GET_USER_ROLE_FAILED = 4;//获取用户角色失败
    private final int GET_USER_ROLE_NULL = 5;//无获取用户角色信息
    private final int LOGIN_ROLE_ERROR = 6;//登录角色不正确
    private final int GET_USER_INFO_SUCCESS = 7;//获取用户信息成功
    private final int GET_USER_INFO_FAILED = 8;//获取用户信息失败
    private final int GET_USER_INFO_NULL = 9;//无获取用户信息
    private final int GET_TEAM_INFO_SUCCESS = 1006;//获取教学班信息成功
    private final int GET_TEAM_INFO_FAILED = 1007;//获取教学班信息失败
    private final int GET_TEAM_INFO_NULL = 1008;//无教学班信息
    private final int GET_PERMISSION_SUCCESS = 1009;//获取权限成功
    private final int GET_PERMISSION_FAILED = 10010;//获取权限失败
    private final int GET_PERMISSION_NULL = 10011;//无获取权限信息

    //登录异常id
    private final int LOGIN_ERROR = 60111;//登录失败返回
    /**
     * This group holds server result codes, not message codes. They travel as msg.obj of a
     * LOGIN_REQUEST_FAILED message and choose the toast text and which field gets focus, so they
     * may share numbers with the what codes above.
     */
    private final int LOGIN_PWD = 31002;//密码错误
    private final int LOGIN_ACCOUNT = 31001;//用户名不存在
    private final int LOGIN_ACCOUNT_DISABLE = 31004;//用户已禁用
    private final int LOGIN_ACCOUNT_INACTIVE = 31003;//用户还没激活
    private final int LOGIN_ACCOUNT_OVERDUE = 31005;//用户已过期
    private final int LOGIN_NOT_FOUND_DATA = 20101;//数据异常
    /**
     * A local code, not one from the server: doLogin sends it when the login data has no usable
     * user, and the handler maps it to the empty-account message.
     */
    private final int LOGIN_ACCOUNT_NULL = -2;//用户名为空

    private TextView tvVersionName;
    private AutoCompleteTextView actAccount;
    private EditText etPassword;
    private TextView tvSchoolInfo;
    private Button btnLogin;
    private CMProgressDialog waitingDialog;//登陆加载弹框
    private CMProgressDialog checkUpdateDialog;//在线检测app版本弹框
    private LoginInfo loginInfo;
    private UserInfo userInfo;
    /**
     * Role list filled by getUserRole. getSchoolId reads it for both the permission request and
     * the textbook request.
     */
    private ArrayList<UserRoleInfo> userRoleInfos;
    private ArrayList<Grade> gradeInfo;
    private SharedPreferences sp;
    private AppVersion appVersion;
    /**
     * Fallback kept when Tool.getVersionCode returns -1. It is compared with the major number of
     * the server's version string.
     */
    private int curVersionCode = 1;//应用当前版本号
    private String downloadFolder = null;
    private String fileName = null;
    private AppUpdateDialog updateDialog;//应用升级弹框
    /**
     * Only getBookList submits work here. onDestroy casts it to ExecutorService for shutdown,
     * which holds because Executors.newSingleThreadExecutor returns one.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Time in milliseconds of the previous tap on the download button; onDownload uses it to
     * ignore taps that come within 2000 ms of each other.
     */
    private long lastClickTime = 0;//记录上次点击时间

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If another activity already sits below this one in its task, this instance closes at
        // once without a layout, so init and the permission request never run for it.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_login);
            init();
        }
    }

    /**
     * Binds views, attaches the space filter to both text fields, builds the three dialogs, and
     * ends by requesting storage permission. The request must come last because its granted branch
     * writes into actAccount, etPassword and tvSchoolInfo, which are assigned above.
     */
    public void init() {
        tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        actAccount = (AutoCompleteTextView) findViewById(R.id.actAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvSchoolInfo = (TextView) findViewById(R.id.tvSchoolInfo);
        actAccount.setFilters(new InputFilter[]{inputFilter});
        etPassword.setFilters(new InputFilter[]{inputFilter});
        tvVersionName.setText(Tool.getVersionName(mContext));
        btnLogin.setOnClickListener(this);
        tvSchoolInfo.setOnClickListener(this);
        waitingDialog = new CMProgressDialog(mContext);
        // The login dialog can be closed with back but not by tapping outside it. The update-check
        // dialog below allows both, and updateDialog blocks outside taps.
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setPrompt(mContext.getResources().getString(R.string.login_logining_tag));
        checkUpdateDialog = new CMProgressDialog(mContext);
        checkUpdateDialog.setCancelable(true);
        checkUpdateDialog.setCanceledOnTouchOutside(true);
        checkUpdateDialog.setPrompt(mContext.getResources().getString(R.string.checking_update_tag));
        updateDialog = new AppUpdateDialog(this);
        updateDialog.setCancelable(true);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setConfirmDownloadListener(this);
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE_CODE);
    }

    /**
     * When the permission is already held, the setup that normally follows a grant runs at once:
     * saved account and password fill the fields, setUrlBySP points the URL manager at the stored
     * server, and the update check runs unless the intent turns it off. Otherwise the system
     * prompt appears and the same steps run from onRequestPermissionsResult, so both branches need
     * the same edits.
     */
    private void requestPermission(String permissionCode, int requestCode) {
        boolean granted = Tool.isGranted(mContext, permissionCode);
        if (!granted) {
            //申请权限
            ActivityCompat.requestPermissions(this, new String[]{permissionCode}, requestCode);
        } else {
            // The same preferences file is written by saveInfo, which stores the account and
            // password under the keys read here.
            sp = getSharedPreferences("com.melvalix.qyteacher.information", MODE_PRIVATE);
            actAccount.setText(sp.getString("login_account", ""));
            etPassword.setText(sp.getString("login_password", ""));
            setUrlBySP();
            if (getIntent().getBooleanExtra(NEED_TO_CHECK_UPDATE, true)) {
                // A result of -1 from Tool.getVersionCode keeps the default of 1, so the update
                // comparison always has a number to work with.
                curVersionCode = Tool.getVersionCode(mContext) == -1 ? curVersionCode : Tool.getVersionCode(mContext);
                updateAppCheck();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_CODE:
                // An empty grantResults array counts as a denial here, which closes the screen
                // just as a refusal does.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    // These are the same steps as the granted branch of requestPermission, reached
                    // after the user answers the system prompt.
                    sp = getSharedPreferences("com.melvalix.qyteacher.information", MODE_PRIVATE);
                    actAccount.setText(sp.getString("login_account", ""));
                    etPassword.setText(sp.getString("login_password", ""));
                    setUrlBySP();
                    if (getIntent().getBooleanExtra(NEED_TO_CHECK_UPDATE, true)) {
                        curVersionCode = Tool.getVersionCode(mContext) == -1 ? curVersionCode : Tool.getVersionCode(mContext);
                        updateAppCheck();
                    }
                } else {
                    // A denial ends the activity right after the toast, before any of the
                    // saved-login setup has run.
                    Toast.makeText(mContext, getResources().getString(R.string.permission_no_permission), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        // The dialogs are hidden when the screen leaves the foreground, but their requests are not
        // cancelled. Later callbacks still post messages, and the handler only dismisses a dialog
        // if it is showing.
        super.onPause();
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        if (checkUpdateDialog != null && checkUpdateDialog.isShowing()) {
            checkUpdateDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ExecutorService) executor).shutdown();
    }

    @Override
    public void onClick(View view) {
        // On login, the click is rejected when offline. It is also blocked when the server marked
        // its latest version as forced and that version's major number is above the installed
        // code. Example: installed code 1 and a forced server version "2.0.1" give 1 < 2, so the
        // toast appears and no request is sent.
        switch (view.getId()) {
            case R.id.btnLogin:
                if (!Tool.isNetworkAvailable(mContext)) {
                    Toast.makeText(this, R.string.network_unuseful, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both values stay 0 while no update reply has arrived (appVersion is null), so
                // the gate is skipped and login goes ahead.
                int appCurVersion = 0;
                int appVersionCode = 0;
                if (appVersion != null && appVersion.getVersion() != null) {
                    appCurVersion = curVersionCode;
                    String ver = appVersion.getVersion();//1.0.0
                    try {
                        if (ver.contains(".")) {
                            // Only the text before the first dot counts: "10.4.2" yields 10 and
                            // "7" yields 7. A string that fails to parse becomes 0 and never
                            // blocks login.
                            appVersionCode = Integer.parseInt(ver.substring(0, ver.indexOf(".")));
                        } else {
                            appVersionCode = Integer.parseInt(ver);
                        }
                    } catch (NumberFormatException e) {
                        appVersionCode = 0;
                    }
                    /**
                     * 强制升级情况强制手动升级
                     */
                    if (appVersion.isForce() && appCurVersion < appVersionCode) {
                        Toast.makeText(mContext, R.string.please_update_to_latest_version, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Both values are trimmed before the checks, so surrounding spaces don't count: "
                // abc  " becomes "abc", which has length 3 and fails the six-character rule.
                String account = actAccount.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                doLogin(account, password);
                break;
            case R.id.tvSchoolInfo:
                Intent intent = new Intent();
                intent.setClass(mContext,SearchSchoolActivity.class);
                // Request code 101 must match the case in onActivityResult that reads the chosen
                // school.
                startActivityForResult(intent, 101);
                break;
        }
    }

    /**
     * 从存储的文件中获取服务器地址信息，并动态更新服务器地址
     */
    private void setUrlBySP(){
        // Reads host and port pairs saved under fixed keys, using built-in hosts when the keys are
        // missing. sp must already be assigned, which holds because both callers set it just
        // before calling this.
        String base_url = sp.getString("base_url", "https://www.school-portal.example");
        String baseUrlPort_bySP = sp.getString("base_url_port", "");
        String base_api_url = sp.getString("base_with_api_url", "https://api.school-portal.example");
        String baseWithApiUrlPort_bySP = sp.getString("base_with_api_url_port", "");
        String schoolName = sp.getString("school_name", "");
        tvSchoolInfo.setText(schoolName);
        // A stored port gets a leading colon only when it is non-empty: port "8080" turns "host"
        // into "host:8080", while an empty port leaves the host unchanged.
        baseUrlPort_bySP = baseUrlPort_bySP.isEmpty() ? baseUrlPort_bySP : ":" + baseUrlPort_bySP;
        baseWithApiUrlPort_bySP = baseWithApiUrlPort_bySP.isEmpty() ? baseWithApiUrlPort_bySP : ":" + baseWithApiUrlPort_bySP;
        URLManageUtil.getInstance().updateUrl(base_url + baseUrlPort_bySP, base_api_url + baseWithApiUrlPort_bySP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the school search is handled. Its extras must hold a
        // SchoolUrlBean under "school_info", and only the label text changes here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    SchoolUrlBean schoolUrlBean = (SchoolUrlBean) data.getExtras().get("school_info");
                    if (schoolUrlBean != null) {
                        tvSchoolInfo.setText(schoolUrlBean.getName());
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during login does not leave the screen: it hides the waiting dialog, calls
        // HttpUtil.cancelAllRequests and consumes the key event. With no dialog showing, back
        // finishes the activity.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (waitingDialog != null && waitingDialog.isShowing()){
                    waitingDialog.dismiss();
                    HttpUtil.cancelAllRequests();
                    return true;
                }else{
                    finish();
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 检测输入
     */
    public boolean checkInput(String account, String password) {
        // The checks run in order and stop at the first problem, so only one toast shows: empty
        // account, then empty password, then a password shorter than six characters. A
        // five-character password fails and a six-character one passes.
        Resources res = getResources();
        if (account.isEmpty()) {
            Toast.makeText(mContext, res.getString(R.string.login_enter_account), Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(mContext, res.getString(R.string.login_enter_password), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(mContext, res.getString(R.string.login_password_more_than_six), Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * 登陆
     * @param account 账号
     * @param password 密码
     */
    public void doLogin(String account, String password) {
        if (checkInput(account, password) == false) {
            return;
        } else {
            /**
             * Start requesting to display loading dialog.
             */
            if (waitingDialog != null && !waitingDialog.isShowing()) {
                // The dialog is shown before the first request. Each later step in the chain shows
                // it again if it has been hidden meanwhile.
                waitingDialog.show();
            }
            String url = URLManageUtil.getInstance().getLoginURl();
            // The password is not sent as typed: a fixed suffix is appended and the result is
            // hashed with Tool.getMD5, so the server must expect the same combination. Changing
            // the suffix changes every hash.
            RequestParams params = URLManageUtil.getInstance().getLoginParams(account, Tool.getMD5(password + "{GZXTJY}"));
            // On success with a teacher account, the chain moves on to getUserRole. A non-teacher
            // gets LOGIN_ROLE_ERROR, and missing user data sends LOGIN_ACCOUNT_NULL. A failing
            // server code is parsed to an int and passed as msg.obj for the handler to map, while
            // an empty body or a transport failure passes -1.
            HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    if (responseString != null && !TextUtils.isEmpty(responseString)) {
                        BasicObject<LoginInfo> result = new BasicObject<LoginInfo>();
                        result.fromJson(responseString,LoginInfo.class);
                        String code = result.getResult();
                        if (ServerResult.isRequestSuccess(code)) {
                            loginInfo = result.getData();
                            if (loginInfo != null && Integer.toString(loginInfo.getUserId()) != null && !TextUtils.isEmpty(Integer.toString(loginInfo.getUserId()))) {
                                // Only teacher accounts continue; any other account stops here
                                // without a role request.
                                if (loginInfo.isTeacher()) {
                                    getUserRole(loginInfo.getUserId());
                                }else{
                                    handler.sendEmptyMessage(LOGIN_ROLE_ERROR);
                                }
                            } else {
                                handler.sendMessage(handler.obtainMessage(LOGIN_REQUEST_FAILED, LOGIN_ACCOUNT_NULL));
                            }
                        } else {
                            // A code such as "31002" becomes 31002 here and later selects the
                            // wrong-password message. A null code becomes -1.
                            handler.sendMessage(handler.obtainMessage(LOGIN_REQUEST_FAILED, (code != null ? Integer.parseInt(code) : -1)));
                        }
                    }else{
                        handler.sendMessage(handler.obtainMessage(LOGIN_REQUEST_FAILED, -1));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    handler.sendMessage(handler.obtainMessage(LOGIN_REQUEST_FAILED, -1));
                }
            });
        }
    }


    /**
     * Second step of the chain. A non-empty role list starts getUserInfo and also posts
     * GET_USER_ROLE_SUCCESS, whose handler starts the textbook request, so the two run side by
     * side. A failure or an empty list stops the chain with a toast.
     */
    public void getUserRole(int userId) {

        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }

        String url = URLManageUtil.getInstance().getRoleInfoUrl();
        RequestParams params = URLManageUtil.getInstance().getRoleInfoParams(userId);
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicList<UserRoleInfo> result = new BasicList<UserRoleInfo>();
                    result.fromJson(responseString,UserRoleInfo.class);
                    String code = result.getResult();
                    if (ServerResult.isRequestSuccess(code)) {
                        userRoleInfos = (ArrayList<UserRoleInfo>) result.getData();
                        if (userRoleInfos != null && !userRoleInfos.isEmpty()) {
                            // The account is read again from the text field and trimmed the same
                            // way onClick does, instead of being passed down from doLogin.
                            getUserInfo(actAccount.getText().toString().trim());
                            handler.sendEmptyMessage(GET_USER_ROLE_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(GET_USER_ROLE_NULL);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_USER_ROLE_FAILED);
                    }
                }else{
                    handler.sendEmptyMessage(GET_USER_ROLE_FAILED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(GET_USER_ROLE_FAILED);
            }
        });
    }

    /**
     * Third step. When a user comes back, getPermission runs with the school from
     * getSchoolId(userRoleInfos) and the user id from this response rather than from loginInfo.
     */
    public void getUserInfo(String username) {
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        String url = URLManageUtil.getInstance().getUserInfoUrl();
        RequestParams params = URLManageUtil.getInstance().getUserInfoParams(username);
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (responseString != null && !TextUtils.isEmpty(responseString)){
                    BasicObject<UserInfo> result = new BasicObject<UserInfo>();
                    result.fromJson(responseString,UserInfo.class);
                    String code = result.getResult();
                    if (ServerResult.isRequestSuccess(code)) {
                        userInfo = result.getData();
                        if (userInfo != null) {
                            getPermission(getSchoolId(userRoleInfos), userInfo.getUserId());
                        } else {
                            handler.sendEmptyMessage(GET_USER_INFO_NULL);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_USER_INFO_FAILED);
                    }
                }else{
                    handler.sendEmptyMessage(GET_USER_INFO_FAILED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(GET_USER_INFO_FAILED);
            }
        });
    }

    /**
     * Returns the school of the first role whose code is neither "PARENT" nor "STUDENT". It
     * returns -1 when the list is null or empty, or holds only those two codes. Example: STUDENT
     * at school 5 followed by TEACHER at school 9 gives 9, and a single PARENT role gives -1.
     */
    public int getSchoolId(ArrayList<UserRoleInfo> infos) {
        int schoolId = -1;
        if (infos != null && !infos.isEmpty()) {
            for (int i = 0; i < infos.size(); i++) {
                if (!infos.get(i).getCode().equals("PARENT") && !infos.get(i).getCode().equals("STUDENT")) {
                    schoolId = infos.get(i).getSchoolId();
                    break;
                }
            }
            return schoolId;
        }
        return schoolId;
    }

    /**
     * Fourth step. The permission flag picks the role code for the class-list request:
     * "SCHOOL_LEADER" when true, "SUBJECT_TEACHER" otherwise. A null payload or a failure ends the
     * chain with a toast.
     */
    public void getPermission(int schoolId, int userId) {
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        String url = URLManageUtil.getInstance().getHasPermissionUrl();
        RequestParams params = URLManageUtil.getInstance().getHasPermissionParams(schoolId, userId);
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (responseString != null && !TextUtils.isEmpty(responseString)){
                    BasicObject<HasPermission> result = new BasicObject<HasPermission>();
                    result.fromJson(responseString,HasPermission.class);
                    String code = result.getResult();
                    if (ServerResult.isRequestSuccess(code)) {
                        HasPermission hasPermission = result.getData();
                        if (hasPermission != null) {
                            // The school year is passed as null, and the school id is the same one
                            // used for this request.
                            getTeamList(userId, schoolId, null, (hasPermission.isHasPermission() ? "SCHOOL_LEADER" : "SUBJECT_TEACHER"));
                        } else {
                            handler.sendEmptyMessage(GET_PERMISSION_NULL);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_PERMISSION_FAILED);
                    }
                }else{
                    handler.sendEmptyMessage(GET_PERMISSION_FAILED);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(GET_PERMISSION_FAILED);
            }
        });
    }

    /**
     * Final request. A non-empty class list lets saveInfo finish the login; an empty list posts
     * GET_TEAM_INFO_NULL, so an account with no classes stays on this screen.
     */
    public void getTeamList(int userId, int schoolId, String schoolYear, String roleCode) {
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        String url = URLManageUtil.getInstance().getTeamListUrl();
        RequestParams params = URLManageUtil.getInstance().getTeamListParams(userId, schoolId, schoolYear, roleCode);
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (responseString != null && !TextUtils.isEmpty(responseString)){
                    BasicList<Grade> result = new BasicList<Grade>();
                    result.fromJson(responseString,Grade.class);
                    String code = result.getResult();
                    if (ServerResult.isRequestSuccess(code)) {
                        gradeInfo = (ArrayList<Grade>) result.getData();
                        if (gradeInfo != null && !gradeInfo.isEmpty()) {
                            saveInfo();
                        } else {
                            handler.sendEmptyMessage(GET_TEAM_INFO_NULL);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_TEAM_INFO_FAILED);
                    }
                }else{
                    handler.sendEmptyMessage(GET_TEAM_INFO_FAILED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(GET_TEAM_INFO_FAILED);
            }
        });
    }
    /**
     * Called from getTeamList's success path, after login, role, user and class data have all been
     * stored in fields. It copies them into the User singleton, gives TKUser the user id as text,
     * and writes the trimmed account and password back to preferences so the next launch pre-fills
     * them. The success message only hides the dialog; this method then opens MainActivity and
     * finishes.
     */
    public void saveInfo() {
        User.getInstance().setLoginInfo(loginInfo);
        User.getInstance().setUserRoleInfos(userRoleInfos);
        User.getInstance().setUserInfo(userInfo);
        User.getInstance().setGradeInfo(gradeInfo);
        TKUser.setUserId(String.valueOf(loginInfo.getUserId()));
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("login_account", actAccount.getText().toString().trim());
        editor.putString("login_password", etPassword.getText().toString().trim());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the activity can finish right after.
        editor.apply();
        handler.sendEmptyMessage(LOGIN_REQUEST_SUCCESS);
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }
    /**
     * Created without a looper argument, so it runs on the thread that built the activity. Request
     * outcomes arrive here as what codes, and each case first hides the waiting dialog or the
     * update-check dialog if it is showing.
     */
    private Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            // error first holds the server code taken from msg.obj and is then reused to hold the
            // string resource id for the shared toast.
            int error = 0;
            switch (msg.what){
                case LOGIN_REQUEST_SUCCESS:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    break;
                case LOGIN_REQUEST_FAILED:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Object tag = msg.obj;
                    // msg.obj may be a String, which is parsed with Integer.valueOf, or an
                    // Integer, which is used directly. Any other type leaves error at 0, which
                    // matches no case and falls to the default message.
                    if (tag.getClass() == String.class){
                        error = Integer.valueOf((String) tag);
                    }else if (tag.getClass() == Integer.class){
                        error = (Integer) tag;
                    }
                    // Example: obj 31002 matches LOGIN_PWD, so focus moves to the password field
                    // and the wrong-password string is shown. An unlisted code such as 500 uses
                    // the generic login-failure string.
                    switch (error) {
                        case LOGIN_ACCOUNT_NULL:
                            actAccount.requestFocus();
                            error = R.string.login_http_ACCOUNT_NULL;
                            break;
                        case LOGIN_ACCOUNT:
                            actAccount.requestFocus();
                            error = R.string.login_http_Login_403;
                            break;
                        case LOGIN_ACCOUNT_DISABLE:
                            actAccount.requestFocus();
                            error = R.string.login_http_ACCOUNT_DISABLE;
                            break;
                        case LOGIN_ACCOUNT_INACTIVE:
                            actAccount.requestFocus();
                            error = R.string.login_http_ACCOUNT_INACTIVE;
                            break;
                        case LOGIN_ACCOUNT_OVERDUE:
                            actAccount.requestFocus();
                            error = R.string.login_http_ACCOUNT_OVERDUE;
                            break;
                        case LOGIN_NOT_FOUND_DATA:
                            error = R.string.base_data_exception;
                            break;
                        case LOGIN_PWD:
                            etPassword.requestFocus();
                            error = R.string.login_http_Login_PWD;
                            break;
                        case LOGIN_ERROR:
                            error = R.string.login_http_login_error;
                            break;
                        // -1 covers empty bodies and transport failures. It shows its own toast
                        // and returns before the shared toast, which would otherwise look up -1 as
                        // a resource id.
                        case -1:
                            Toast.makeText(mContext, getResources().getString(R.string.prompt_request_falsed), Toast.LENGTH_SHORT).show();
                            return true;
                        default:
                            error = R.string.login_http_login_fail_toast;
                            break;
                    }
                    Toast.makeText(mContext, getResources().getString(error), Toast.LENGTH_SHORT).show();
                    break;
                case GET_USER_ROLE_SUCCESS:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    // Role success hides the dialog and starts the textbook request with the same
                    // school id that getPermission receives. The user-info request was already
                    // started by getUserRole before this message was posted.
                    getBookList(getSchoolId(userRoleInfos));
                    break;
                case GET_USER_ROLE_FAILED:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.login_http_get_user_role_failed), Toast.LENGTH_SHORT).show();
                    break;
                case GET_USER_ROLE_NULL:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.login_http_get_user_role_null), Toast.LENGTH_SHORT).show();
                    break;
                case LOGIN_ROLE_ERROR:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.login_role_error), Toast.LENGTH_SHORT).show();
                    break;
                case GET_USER_INFO_SUCCESS:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    break;
                case GET_USER_INFO_FAILED:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.login_http_get_user_info_failed), Toast.LENGTH_SHORT).show();
                    break;
                case GET_USER_INFO_NULL:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.login_http_get_user_info_null), Toast.LENGTH_SHORT).show();
                    break;
                case GET_TEAM_INFO_SUCCESS:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    break;
                case GET_TEAM_INFO_FAILED:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.login_http_get_team_info_failed), Toast.LENGTH_SHORT).show();
                    break;
                case GET_TEAM_INFO_NULL:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.login_http_get_team_info_null), Toast.LENGTH_SHORT).show();
                    break;
                // Textbook outcomes only hide the dialog without a toast, so a failed or empty
                // textbook request does not stop the login chain.
                case GET_TEXT_BOOK_INFO_SUCCESS:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    break;
                case GET_TEXT_BOOK_INFO_FAILED:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    break;
                case GET_TEXT_BOOK_INFO_NULL:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    break;
                case GET_PERMISSION_SUCCESS:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    break;
                case GET_PERMISSION_FAILED:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.login_http_get_permission_info_failed), Toast.LENGTH_SHORT).show();
                    break;
                case GET_PERMISSION_NULL:
                    /**
                     * 关闭登陆的弹框
                     */
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.login_http_get_permission_info_null), Toast.LENGTH_SHORT).show();
                    break;
                // A failed update check shows a toast, while a successful one only hides the
                // checking dialog.
                case CHECK_UPDATE_FAILED:
                    if (checkUpdateDialog != null && checkUpdateDialog.isShowing()) {
                        checkUpdateDialog.dismiss();
                    }
                    Toast.makeText(mContext, R.string.check_update_failed_tag, Toast.LENGTH_SHORT).show();
                    break;
                case CHECK_UPDATE_SUCCESS:
                    if (checkUpdateDialog != null && checkUpdateDialog.isShowing()) {
                        checkUpdateDialog.dismiss();
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * 检测更新
     */
    private void updateAppCheck(){

        // Shows the checking dialog and asks the server for the version list; each outcome either
        // opens the update dialog or posts one of the CHECK_UPDATE codes.
        if (checkUpdateDialog != null && !checkUpdateDialog.isShowing()) {
            checkUpdateDialog.show();
        }
        String url = URLManageUtil.getInstance().getUpdateApplicationUrl();
        RequestParams params = URLManageUtil.getInstance().getUpdateApplicationUrlParams();
        // APP_KEY is a static field of HttpUtil. It is switched for this request only and set back
        // at the start of both callbacks, before anything in them can throw.
        HttpUtil.APP_KEY = "maiqituo#educloud#mobile_suitang_teacher";
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                HttpUtil.APP_KEY = "xunyun#educloud#mobile#android";
                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicList<AppVersion> result = new BasicList<AppVersion>();
                    result.fromJson(responseString.toString(),AppVersion.class);
                    String code = result.getResult();
                    if (ServerResult.isRequestSuccess(code)) {
                        // Only the first element of the list is used. An empty list is treated as
                        // meaning no update is needed.
                        if (result.getData().size() > 0){
                            appVersion = result.getData().get(0);
                            int appVersionCode = 0;
                            if (appVersion != null) {
                                // Any exception while parsing or setting up the dialog ends as
                                // CHECK_UPDATE_FAILED, for example a version with non-digits
                                // before the first dot or a null release date.
                                try {
                                    String ver = appVersion.getVersion();//1.0.0
                                    if (ver.contains(".")) {
                                        appVersionCode = Integer.parseInt(ver.substring(0, ver.indexOf(".")));
                                    } else {
                                        appVersionCode = Integer.parseInt(ver);
                                    }
                                    // Only major numbers are compared: server "3.0.0" against
                                    // installed code 2 offers an update, while "2.9.0" against 2
                                    // does not.
                                    if (appVersionCode > curVersionCode) {
                                        if (updateDialog != null) {
                                            String updateUrl = appVersion.getSetupFile();
                                            if (updateUrl != null && !TextUtils.isEmpty(updateUrl)){
                                                if (checkUpdateDialog != null && checkUpdateDialog.isShowing()) {
                                                    checkUpdateDialog.dismiss();
                                                }
                                                /**
                                                 * 根据是否强制升级及网络类型设置弹框模式
                                                 */
                                                if (appVersion != null) {
                                                    if (appVersion.isForce()) {
                                                        updateDialog.setDialogMode(1001);
                                                    } else {
                                                        if (Tool.isWifi(mContext)) {
                                                            updateDialog.setDialogMode(1004);
                                                        } else {
                                                            updateDialog.setDialogMode(1003);
                                                        }
                                                    }
                                                }
                                                updateDialog.setMessage(appVersion.getDescription());
                                                String updateTime = appVersion.getReleaseDate();
                                                // A release date longer than 10 characters is cut to
                                                // its first 10; a shorter string is shown whole.
                                                updateDialog.setFileStatus(appVersion.getPackageSize(), updateTime.length() > 10 ? updateTime.substring(0, 10) : updateTime);
                                                updateDialog.show();
                                            }else{
                                                handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
                                            }
                                        } else {
                                            handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(CHECK_UPDATE_SUCCESS);
                                    }
                                } catch (Exception e) {
                                    handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
                                }
                            } else {
                                handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
                            }
                        }else {
                            handler.sendEmptyMessage(CHECK_UPDATE_SUCCESS);
                        }
                    }else {
                        handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
                    }
                }else {
                    handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                HttpUtil.APP_KEY = "xunyun#educloud#mobile#android";
                handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
            }
        });
    }


    @Override
    public void onDownload() {

        // appVersion is always set here, because the dialog that calls this is only shown after
        // updateAppCheck has assigned it.
        String apkUrl = appVersion.getSetupFile();

        long currentTime =  Calendar.getInstance().getTimeInMillis();
        if((currentTime - lastClickTime) >2000){
            downloadApk(apkUrl);

        }else {
            Log.i("appUpdate", "多次点击");
        }
        //记录上次点击的时间
        lastClickTime = currentTime;

    }

    @Override
    public void onCancelDownload() {

        String apkUrl = appVersion.getSetupFile();
        DLManager.getInstance(mContext).dlCancel(apkUrl);
        updateDialog.setCancelable(true);

    }

    /**
     * 下载apk
     * @param url  apk的url
     */
    public void downloadApk(String url) {

        // While a download runs, the dialog cannot be cancelled and shows mode 1002. onStop,
        // onError, onFinish and onCancelDownload make it cancellable again.
        updateDialog.setCancelable(false);
        updateDialog.setDialogMode(1002);

        // The name is the app name, "_", a timestamp to the second, and ".apk", so repeated
        // downloads get distinct files. If the timestamp is null, the name is just the app name
        // plus ".apk".
        String time = Tool.getTodayString("yyyyMMddHHmmss");
        if (time != null) {
            time = "_" + time;  //加日期下划线避免名称太过简单被重名
        } else {
            time = "";
        }

        fileName = getResources().getString(R.string.app_name) + time + ".apk";

        Log.i("appUpdate", "apk文件fileName:" + fileName);

        downloadFolder = Constants.FILE_APK_DIR;

        File folder = new File(downloadFolder);

        // Only the parent of the download folder is created here; the folder itself is passed on
        // to DLManager.
        if (!folder.getParentFile().exists()){

            folder.getParentFile().mkdirs();

        }
        DLManager.getInstance(mContext).dlStart(url,downloadFolder, fileName, false, new ApkDownLoadListener() {

            @Override
            public void onPrepare() {
                super.onPrepare();
            }

            @Override
            public void onStart(String fileName, String realUrl, int fileLength) {
                super.onStart(fileName, realUrl, fileLength);
            }

            @Override
            public void onProgress(int finished, int length) {
                super.onProgress(finished, length);
                // finished must be positive so the division is never by zero. The posted value is
                // length divided by finished, times 100, truncated to an int; for example, 50 and
                // 200 give 25. It goes through progressHandler with what 0.
                if (finished > 0) {
                    float percent = (float) length / (float) finished;
                    progressHandler.sendMessage(progressHandler.obtainMessage(0, (int) (percent * 100)));
                    Log.i("appUpdate", "apk文件percent:" + percent);
                    Log.i("appUpdate", "当前进度= " + length);
                    Log.i("appUpdate", "总的进度= " + finished);
                }
            }

            @Override
            public void onStop(int finished) {
                super.onStop(finished);
                updateDialog.setCancelable(true);
            }

            @Override
            public void onFinish(File file) {
                super.onFinish(file);
                updateDialog.setCancelable(true);
                updateDialog.dismiss();
                installApk(file.getAbsolutePath());
            }

            @Override
            public void onError(int status, String error) {
                super.onError(status, error);
                updateDialog.setCancelable(true);
            }
        });
    }
    /**
     * Opens the system package installer for the downloaded file; a missing file is only logged.
     * On Android 7.0 and later the app must share a content URI from FileProvider under its
     * authority, because file URIs can't be passed to other apps there, and the intent grants read
     * access. Older versions use a plain file URI and a new-task flag.
     */
    public void installApk(String filePath) {

        File file = new File(filePath);
        if (!file.exists()) {

            Log.i("appUpdate", "apk文件不存在");
            Log.i("appUpdate", "apk文件filePath:" + filePath);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //判断版本大于等于7.0
                // setFlags replaces any flags set before, leaving only the read grant on this
                // intent.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                data = FileProvider.getUriForFile(mContext, "com.melvalix.qyteacher.provider", file);  //通过FileProvider创建一个content类型的Uri
            } else {
                data = Uri.fromFile(file);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * Takes what 0 with an Integer percentage from the download listener and hands it to the
     * update dialog; other what codes are ignored.
     */
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    updateDialog.setProgress((Integer) message.obj);
                    break;
            }
            return true;
        }
    });



    public void getBookList(int schoolId) {
        // The executor thread only posts back to handler, so the request itself is built and sent
        // on the handler's thread. Results come back as GET_TEXT_BOOK_INFO codes, and a non-empty
        // list is grouped and stored before the success message.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String url = URLManageUtil.getInstance().getTextbookSchoolListUrl();
                        RequestParams params = URLManageUtil.getInstance().getTextbookSchoolListParams(schoolId);
                        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                super.onSuccess(statusCode, headers, responseString);
                                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                                    BasicList<TextBookInfo> result = new BasicList<TextBookInfo>();
                                    result.fromJson(responseString,TextBookInfo.class);
                                    String code = result.getResult();
                                    if (ServerResult.isRequestSuccess(code)) {
                                        ArrayList<TextBookInfo> textBookInfos = (ArrayList<TextBookInfo>) result.getData();
                                        if (textBookInfos != null && !textBookInfos.isEmpty()) {
                                            saveTextBook(textBookInfos);
                                            handler.sendEmptyMessage(GET_TEXT_BOOK_INFO_SUCCESS);
                                        } else {
                                            handler.sendEmptyMessage(GET_TEXT_BOOK_INFO_NULL);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(GET_TEXT_BOOK_INFO_FAILED);
                                    }
                                }else{
                                    handler.sendEmptyMessage(GET_TEXT_BOOK_INFO_FAILED);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                handler.sendEmptyMessage(GET_TEXT_BOOK_INFO_FAILED);
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Groups the flat list with sortTextBook and sets the result as the subject tree held by the
     * User singleton.
     */
    public void saveTextBook(ArrayList<TextBookInfo> infos) {
        ArrayList<TextBookSubject> textBookSubjects = sortTextBook(infos);
        User.getInstance().setTextBookSubject(textBookSubjects);
    }

    /**
     * Builds a two-level tree in first-seen order: subjects are matched by name, then publishers
     * by name within a subject, and each leaf list keeps the input order. Example: math/A,
     * chinese/B, math/A, math/C give math holding A (two books) and C, followed by chinese holding
     * B.
     */
    public ArrayList<TextBookSubject> sortTextBook(ArrayList<TextBookInfo> infos){
        ArrayList<TextBookSubject> textBookSubjects = new ArrayList<TextBookSubject>();

        if (infos == null || infos.isEmpty()){
            return textBookSubjects;
        }

        try {
            for (TextBookInfo info : infos) {
                String subjectName = info.getSubjectName();
                String subjectCode;
                String publishName = info.getPublishName();
                // A blank subject becomes a placeholder name with code "-1", and a blank publisher
                // becomes a placeholder name. The info objects themselves are updated as well, so
                // all blanks fall into one shared group.
                if (TextUtils.isEmpty(subjectName)) {
                    subjectName = "科目错误";
                    subjectCode = "-1";
                    info.setSubjectName(subjectName);
                    info.setSubjectCode(subjectCode);
                }
                if (TextUtils.isEmpty(publishName)) {
                    publishName = "版本错误";
                    info.setPublishName(publishName);
                }
                // The first item always starts a new subject, using the same structure the
                // !hasSubject branch below builds.
                if (textBookSubjects.isEmpty()) {
                    TextBookSubject textBookSubject = new TextBookSubject();
                    ArrayList<TextBookVersion> textBookVersions = new ArrayList<TextBookVersion>();
                    TextBookVersion textBookVersion = new TextBookVersion();
                    ArrayList<TextBookInfo> textBookInfos = new ArrayList<TextBookInfo>();
                    textBookInfos.add(info);
                    textBookVersion.setPublishName(info.getPublishName());
                    textBookVersion.setTextBookInfos(textBookInfos);
                    textBookVersions.add(textBookVersion);
                    textBookSubject.setSubjectName(info.getSubjectName());
                    textBookSubject.setSubjectCode(info.getSubjectCode());
                    textBookSubject.setTextBookVersions(textBookVersions);
                    textBookSubjects.add(textBookSubject);
                } else {
                    boolean hasSubject = false;
                    for (int i = 0; i < textBookSubjects.size(); i++) {
                        TextBookSubject textBookSubject = textBookSubjects.get(i);
                        if (textBookSubject.getSubjectName().equals(subjectName)) {
                            hasSubject = true;
                            ArrayList<TextBookVersion> textBookVersions = textBookSubject.getTextBookVersions();
                            // Every subject built in this method gets a version list with one
                            // entry, so this check always passes for subjects created here.
                            if (textBookVersions != null && !textBookVersions.isEmpty()) {
                                boolean hasTextBookVersion = false;
                                for (int j = 0; j < textBookVersions.size(); j++) {
                                    TextBookVersion textBookVersion = textBookVersions.get(j);
                                    if (textBookVersion.getPublishName().equals(publishName)) {
                                        hasTextBookVersion = true;
                                        ArrayList<TextBookInfo> textBookInfos = textBookVersion.getTextBookInfos();
                                        if (textBookInfos != null) {
                                            textBookInfos.add(info);
                                        } else {
                                            textBookInfos = new ArrayList<TextBookInfo>();
                                            textBookInfos.add(info);
                                            textBookVersion.setTextBookInfos(textBookInfos);
                                        }
                                        break;
                                    }
                                }
                                if (!hasTextBookVersion) {
                                    TextBookVersion textBookVersion = new TextBookVersion();
                                    ArrayList<TextBookInfo> textBookInfos = new ArrayList<TextBookInfo>();
                                    textBookInfos.add(info);
                                    textBookVersion.setPublishName(info.getPublishName());
                                    textBookVersion.setTextBookInfos(textBookInfos);
                                    textBookVersions.add(textBookVersion);
                                }
                            }
                            break;
                        }
                    }
                    if (!hasSubject) {
                        TextBookSubject textBookSubject = new TextBookSubject();
                        ArrayList<TextBookVersion> textBookVersions = new ArrayList<TextBookVersion>();
                        TextBookVersion textBookVersion = new TextBookVersion();
                        ArrayList<TextBookInfo> textBookInfos = new ArrayList<TextBookInfo>();
                        textBookInfos.add(info);
                        textBookVersion.setPublishName(info.getPublishName());
                        textBookVersion.setTextBookInfos(textBookInfos);
                        textBookVersions.add(textBookVersion);
                        textBookSubject.setSubjectName(info.getSubjectName());
                        textBookSubject.setSubjectCode(info.getSubjectCode());
                        textBookSubject.setTextBookVersions(textBookVersions);
                        textBookSubjects.add(textBookSubject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return textBookSubjects;
        }
        // infos is non-empty and each item either joins or creates a subject, so at least one
        // subject exists on this line.
        Log.i("output",textBookSubjects.get(0).getSubjectName());
        return textBookSubjects;
    }


    /**
     * 输入过滤器
     */
    private InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Drops an insertion that is exactly one space. Any other text passes unchanged,
            // including pasted text that contains spaces, because returning null accepts the
            // source as it is.
            if (source.equals(" ")){
                return "";
            }else {
                return null;
            }
        }
    };
}
