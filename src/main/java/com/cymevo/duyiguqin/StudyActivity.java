/*
 * Makes both bars transparent before setContentView. It then sizes the top spacer to the status
 * bar height, so the page starts below the bar. The back view finishes the activity, and onDestroy
 * releases the WebView.
 */
package com.cymevo.duyiguqin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 学习界面：显示首页传来的网页（extra "url"）；首页数据还没到时 url 为空，只显示空白页
 */
public class StudyActivity extends AppCompatActivity {
    View main_view_top, view_back;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        StatusNavBarUtil.transparentStatusBar(getWindow());
        //透明导航栏
        StatusNavBarUtil.transparentNavBar(getWindow());
        setContentView(R.layout.activity_study);

        main_view_top = findViewById(R.id.main_view_top);
        view_back = findViewById(R.id.view_back);
        webView = findViewById(R.id.webView);
        setStatusBarHeight();
        view_back.setOnClickListener(v -> finish());

        // Without a WebViewClient, links would be handed to an outside browser. With the default
        // one they load in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void setStatusBarHeight() {
        // The cast needs main_view_top's parent in activity_study to be a LinearLayout; otherwise
        // it throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) main_view_top.getLayoutParams();
        layoutParams.height = StatusNavBarUtil.getStatusBarHeight(this);
        main_view_top.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources once the screen closes.
        webView.destroy();
        super.onDestroy();
    }
}
