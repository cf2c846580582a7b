/*
 * Shows a string as rich text through the RichText library, under transparent system bars with a
 * top spacer as tall as the status bar. startActivity is the entry point: it stores the string
 * under the extra key data, and onCreate reads it back from there. The back view finishes the
 * screen, and onDestroy releases RichText's resources.
 */
package com.cymevo.duyiguqin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zzhoujay.richtext.RichText;

public class RichTextActivity extends AppCompatActivity {
    View main_view_top,view_back;
    TextView rich;

    public static void startActivity(Context context,String mData) {
        Intent intent = new Intent(context, RichTextActivity.class);
        intent.putExtra("data",mData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        StatusNavBarUtil.transparentStatusBar(getWindow());
        //透明导航栏
        StatusNavBarUtil.transparentNavBar(getWindow());
        setContentView(R.layout.activity_rich_text);
        // The cache directory is set up before RichText.from is called below.
        RichText.initCacheDir(this);

        main_view_top = findViewById(R.id.main_view_top);
        view_back = findViewById(R.id.view_back);
        rich = findViewById(R.id.rich);
        setStatusBarHeight();
        view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Reads the extra under the same key that startActivity writes.
        RichText.from(getIntent().getStringExtra("data")).into(rich);

    }
        /**
         * Here the top view's parent in activity_rich_text must be a RelativeLayout, because of
         * the cast below.
         */
        private void setStatusBarHeight() {
        //设置状态栏
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) main_view_top.getLayoutParams(); //取控件当前的布局参数
        linearParams.height = StatusNavBarUtil.getStatusBarHeight(this);// 控件的高强制设成状态栏的高
        main_view_top.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RichText.recycle();
    }
}
