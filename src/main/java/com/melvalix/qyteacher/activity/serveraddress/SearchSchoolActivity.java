/*
 * Lets the user search schools by keyword and pick one to set the app's server addresses. doSearch
 * posts the keyword, parses the reply into SchoolBean rows and hands them to the adapter. Tapping
 * a row turns that school's serverAddress JSON into a SchoolUrlBean, returns it to the caller,
 * applies it through URLManageUtil and SharedPreferences, and finishes. The title's right button
 * opens SetServerAdrActivity for manual entry, and a bean it sends back is passed on to this
 * activity's caller unchanged. The datas field links search and selection, because row positions
 * index into it.
 */
package com.melvalix.qyteacher.activity.serveraddress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.SearchSchoolAdapter;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.serveraddress.SchoolBean;
import com.melvalix.qyteacher.model.serveraddress.SchoolUrlBean;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.Tool;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 搜索学校
 */
public class SearchSchoolActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Extra key for the SchoolUrlBean returned to the caller; SetServerAdrActivity returns its
     * bean under the same key, and onActivityResult reads the same string as a literal.
     */
    public static final String SCHOOL_INFO = "school_info";
    /**
     * Request code for SetServerAdrActivity; onActivityResult acts only on results that carry it.
     */
    public static final int QUERY_SCHOOL_CODE = 101;
    private ImageButton ibTitleLeft;
    private TextView tvTitleRight, tvTitle;
    private Context context;
    private CMProgressDialog waitingDialog;
    private TextView tv_do_search;
    private EditText edt_input_school_key;
    private ListView lv_school_result;
    /**
     * Last non-empty search result; it is replaced together with the adapter's data, so a tapped
     * row's position always matches an entry here.
     */
    private ArrayList<SchoolBean> datas = new ArrayList<>();
    private SearchSchoolAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_school);
        context = this;
        initView();
        initData();
    }

    private void initView() {
        // Back can cancel the dialog but an outside touch cannot; doSearch, the HTTP callbacks and
        // onPause all share it.
        waitingDialog = new CMProgressDialog(mContext);
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("搜索学校");
        ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        ibTitleLeft.setVisibility(View.VISIBLE);
        ibTitleLeft.setOnClickListener(this);
        tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText("服务器设置");
        tvTitleRight.setOnClickListener(this);
        edt_input_school_key = (EditText) findViewById(R.id.edt_input_school_key);
        edt_input_school_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        tv_do_search = (TextView) findViewById(R.id.tv_do_search);
        tv_do_search.setOnClickListener(this);
        lv_school_result = (ListView) findViewById(R.id.lv_school_result);
        lv_school_result.setOnItemClickListener(this);
        adapter = new SearchSchoolAdapter(context);
        lv_school_result.setAdapter(adapter);
    }

    private void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the dialog when the screen leaves the foreground; the callbacks check isShowing,
        // so a reply arriving later does not dismiss it a second time.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibTitleLeft:
                finish();
                break;
            case R.id.tvTitleRight:
                Intent intent = new Intent();
                intent.setClass(mContext, SetServerAdrActivity.class);
                // Manual server setup; whatever it returns is handled in onActivityResult.
                startActivityForResult(intent, QUERY_SCHOOL_CODE);
                break;
            case R.id.tv_do_search:
                doSearch();
                break;
        }
    }

    /**
     * 搜索
     */
    private void doSearch() {
        String searchKey = edt_input_school_key.getText().toString().trim();
        // A blank or whitespace-only keyword sends no request and shows no message.
        if (!TextUtils.isEmpty(searchKey)) {
            // The isShowing check avoids calling show again when a second search starts before the
            // first reply arrives.
            if (waitingDialog != null && !waitingDialog.isShowing()) {
                waitingDialog.show();
            }
            String url = URLManageUtil.getInstance().getQuerySchoolBaseUrl();
            RequestParams params = URLManageUtil.getInstance().getQuerySchoolBaseUrlParams(searchKey);
            HttpUtil.post(context, url, params, new AbsTextHttpListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    dismissDialog();
                    // An empty body only closes the dialog and leaves the list as it was.
                    if (!TextUtils.isEmpty(responseString)) {
                        BasicList<SchoolBean> object = new BasicList<>();
                        object.fromJson(responseString, SchoolBean.class);
                        String code = object.getResult();
                        // A non-success result code shows the server's own detail text instead of
                        // data.
                        if (ServerResult.isRequestSuccess(code)) {
                            ArrayList<SchoolBean> list = (ArrayList<SchoolBean>) object.getData();
                            // An empty or missing list keeps the previous results on screen and
                            // shows a toast.
                            if (list != null && list.size() > 0) {
                                datas = list;
                                adapter.setData(datas);
                            } else {
                                Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, object.getInfo().getDetail(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dismissDialog();
                    Toast.makeText(mContext, "获取网络数据失败！", Toast.LENGTH_SHORT).show();
                }

                // Shared by both callbacks so the dialog closes whether the request succeeds or
                // fails.
                private void dismissDialog() {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of server setup, leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == QUERY_SCHOOL_CODE) {
            // Reads the key that equals SCHOOL_INFO, so a manual setup and a school pick return
            // the same kind of result to the caller.
            SchoolUrlBean bean = (SchoolUrlBean) data.getExtras().get("school_info");
            if (bean != null) {
                setResult(RESULT_OK, new Intent().putExtra(SCHOOL_INFO, bean));
                finish();
            }
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes datas, which is the same list given to the adapter.
        SchoolBean bean = datas.get(position);
        if (bean != null && !TextUtils.isEmpty(bean.getServerAddress())) {
            Gson gson = new Gson();
            // serverAddress holds a JSON object whose fields map onto SchoolUrlBean.
            SchoolUrlBean b= gson.fromJson(bean.getServerAddress(), SchoolUrlBean.class);
            // The result is set before saveServerAddress calls finish(), so the caller receives
            // it.
            setResult(RESULT_OK, new Intent().putExtra(SCHOOL_INFO,b));
            saveServerAddress(b.getEdu_sever(), b.getEdu_port(),
                    b.getApi_server(), b.getApi_port(), b.getName());
        } else {
            // Shown when the row has no server address to apply.
            Toast.makeText(mContext, "数据无效！", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveServerAddress(String baseUrl, String baseUrlPort, String baseWithApiUrl, String baseWithApiUrlPort, String name) {
        URLManageUtil.getInstance().updateUrl(baseUrl + (TextUtils.isEmpty(baseUrlPort) ? "" : ":" + baseUrlPort), baseWithApiUrl + (TextUtils.isEmpty(baseWithApiUrlPort) ? "" : ":" + baseWithApiUrlPort));
        Tool.InsertStringToSharedPreferences(context, "base_url", baseUrl);
        Tool.InsertStringToSharedPreferences(context, "base_url_port", baseUrlPort);
        Tool.InsertStringToSharedPreferences(context, "base_with_api_url", baseWithApiUrl);
        Tool.InsertStringToSharedPreferences(context, "base_with_api_url_port", baseWithApiUrlPort);
        Tool.InsertStringToSharedPreferences(context, "school_name", name);
        finish();
    }
}
