/*
 * Edits the app's two server addresses (a base host and an API host, each with an optional port)
 * by hand. Fields start from saved preferences or URLManageUtil's current values. Confirming
 * checks both addresses, returns a SchoolUrlBean under SearchSchoolActivity.SCHOOL_INFO, applies
 * the URLs, stores the parts and finishes. The clear button restores fixed default addresses in
 * both preferences and fields.
 */
package com.melvalix.qyteacher.activity.serveraddress;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.serveraddress.SchoolUrlBean;
import com.melvalix.qyteacher.util.Tool;
import com.melvalix.qyteacher.util.URLManageUtil;

/**
 * 服务器地址设置
 */
public class SetServerAdrActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences mSharedPreferences;
    private ImageButton ibTitleLeft;
    private Context context;
    private TextView tvTitle,tv_search_by_school,tv_clear_server_setting,tv_positive;
    private EditText edt_server_address,edt_server_port,edt_api_address,edt_api_port;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_server_adr);
        context=this;
        initView();
        initData();
    }

    private void initView() {
        ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("服务器设置");
        edt_server_address=(EditText)findViewById(R.id.edt_server_address);
        edt_server_port=(EditText)findViewById(R.id.edt_server_port);
        edt_api_address=(EditText)findViewById(R.id.edt_api_address);
        edt_api_port=(EditText)findViewById(R.id.edt_api_port);
        tv_search_by_school=(TextView)findViewById(R.id.tv_search_by_school);
        tv_clear_server_setting=(TextView)findViewById(R.id.tv_clear_server_setting);
        tv_positive=(TextView)findViewById(R.id.tv_positive);
        ibTitleLeft.setVisibility(View.VISIBLE);
        ibTitleLeft.setOnClickListener(this);
        tv_search_by_school.setOnClickListener(this);
        tv_clear_server_setting.setOnClickListener(this);
        tv_positive.setOnClickListener(this);
    }

    private void initData() {
        // Each field falls back to the URL URLManageUtil currently holds when nothing is saved;
        // ports fall back to empty.
        String baseUrl_bySP = Tool.getStringFromSharedPreferences(context, "base_url", URLManageUtil.getInstance().getBaseUrl());
        String baseUrlPort_bySP = Tool.getStringFromSharedPreferences(context, "base_url_port", "");
        String baseWithApiUrl_bySP = Tool.getStringFromSharedPreferences(context, "base_with_api_url", URLManageUtil.getInstance().baseUrlWithApi);
        String baseWithApiUrlPort_bySP = Tool.getStringFromSharedPreferences(context, "base_with_api_url_port", "");
        edt_server_address.setText(baseUrl_bySP);
        edt_server_port.setText(baseUrlPort_bySP);
        edt_api_address.setText(baseWithApiUrl_bySP);
        edt_api_port.setText(baseWithApiUrlPort_bySP);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibTitleLeft:
                finish();
                break;
            case R.id.tv_clear_server_setting:
                clear();
                break;
            case R.id.tv_positive:
                String baseUrl = edt_server_address.getText().toString().trim();
                String baseUrlPort = edt_server_port.getText().toString().trim();
                String baseWithApiUrl = edt_api_address.getText().toString().trim();
                String baseWithApiUrlPort = edt_api_port.getText().toString().trim();
                // Both addresses are required; ports are optional and not checked.
                if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(baseWithApiUrl)) {
                    // Tool.isCorrectUrl decides whether an address is valid; if either fails,
                    // nothing is saved and the screen stays open.
                    if (Tool.isCorrectUrl(baseUrl) && Tool.isCorrectUrl(baseWithApiUrl)) {
                        // Built in the same shape SearchSchoolActivity returns for a chosen
                        // school, but with an empty name.
                        SchoolUrlBean bean = new SchoolUrlBean();
                        bean.setName("");
                        bean.getCode();
                        bean.setEdu_sever(baseUrl);
                        bean.setEdu_port(baseUrlPort);
                        bean.setApi_server(baseWithApiUrl);
                        bean.setApi_port(baseWithApiUrlPort);
                        // Set before saveServerAddress finishes the activity, so the caller
                        // receives it.
                        setResult(RESULT_OK, new Intent().putExtra(SearchSchoolActivity.SCHOOL_INFO, bean));
                        // The empty name is also written to school_name, clearing any school
                        // chosen earlier.
                        saveServerAddress(baseUrl, baseUrlPort, baseWithApiUrl, baseWithApiUrlPort, "");
                    } else {
                        Toast.makeText(mContext, "请输入正确地址！", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext, "服务器地址不为空！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Writes the fixed defaults and empty ports and name to preferences and fields, but calls
     * neither updateUrl nor finish. URLManageUtil keeps its current URLs until the confirm button
     * applies the restored values.
     */
    private void clear() {
        Tool.InsertStringToSharedPreferences(context, "base_url", "https://www.eduhost.example");
        Tool.InsertStringToSharedPreferences(context, "base_url_port", "");
        Tool.InsertStringToSharedPreferences(context, "base_with_api_url", "https://api.eduhost.example");
        Tool.InsertStringToSharedPreferences(context, "base_with_api_url_port", "");
        Tool.InsertStringToSharedPreferences(context, "school_name", "");
        edt_server_address.setText("https://www.eduhost.example");
        edt_server_port.setText("");
        edt_api_address.setText("https://api.eduhost.example");
        edt_api_port.setText("");
    }

    private void saveServerAddress(String baseUrl, String baseUrlPort, String baseWithApiUrl, String baseWithApiUrlPort, String name) {
        URLManageUtil.getInstance().updateUrl(baseUrl + (TextUtils.isEmpty(baseUrlPort) ? "" : ":" + baseUrlPort), baseWithApiUrl + (TextUtils.isEmpty(baseWithApiUrlPort) ? "" : ":" + baseWithApiUrlPort));
        Tool.InsertStringToSharedPreferences(context, "base_url", baseUrl);
        Tool.InsertStringToSharedPreferences(context, "base_url_port", baseUrlPort);
        Tool.InsertStringToSharedPreferences(context, "base_with_api_url", baseWithApiUrl);
        Tool.InsertStringToSharedPreferences(context, "base_with_api_url_port", baseWithApiUrlPort);
        Tool.InsertStringToSharedPreferences(context, "school_name", name);

        // Closes the screen only after the URLs and preferences are updated and the result has
        // been set.
        finish();
    }
}
