/*
 * Shows a title bar and a WebView that loads a page whose title and URL come from the starting
 * Intent's extras. intentTo fills those extras under the TITLE and URL keys, and the left title
 * button closes the screen.
 */
package com.melvalix.qyteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.base.BaseActivity;

/**
 * 统计情况：在标题栏下用网页显示服务端的统计页（学习文件、试卷）
 */
public class StatisticsActivity extends BaseActivity {
    public static final String TITLE = "title";
    public static final String URL = "url";

    private WebView webView;

    public static void intentTo(Context context, String title, String url) {
        Intent intent = new Intent(context, StatisticsActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        ImageButton ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        webView = (WebView) findViewById(R.id.webView);
        tvTitle.setText(getIntent().getStringExtra(TITLE));
        ibTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // JavaScript is on for the page, while the WebView's access to local files is off.
        settings.setAllowFileAccess(false);
        // A wide viewport plus overview mode lets the page lay out at its own width and open
        // zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(URL));
    }
}
