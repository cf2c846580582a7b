/*
 * Shows the privacy policy layout under a transparent status bar and navigation bar. A top
 * placeholder view is sized to the status bar height so the content begins below that bar.
 */
package com.cymevo.duyiguqin;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 隐私政策界面
 */
public class PrivacyActivity extends AppCompatActivity {
    View main_view_top;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        StatusNavBarUtil.transparentStatusBar(getWindow());
        //透明导航栏
        StatusNavBarUtil.transparentNavBar(getWindow());
        setContentView(R.layout.activity_privacy);

        main_view_top = findViewById(R.id.main_view_top);
        setStatusBarHeight();

    }
    /**
     * The cast requires main_view_top's parent in activity_privacy to be a LinearLayout. This must
     * run after setContentView, which creates the view.
     */
    private void setStatusBarHeight() {
        //设置状态栏
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) main_view_top.getLayoutParams(); //取控件当前的布局参数
        linearParams.height = StatusNavBarUtil.getStatusBarHeight(this);// 控件的高强制设成状态栏的高
        main_view_top.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
    }
}
