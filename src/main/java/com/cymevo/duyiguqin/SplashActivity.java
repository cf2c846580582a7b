/*
 * Shows a splash screen that loads a remote startup image and, until the user has consented, a
 * privacy dialog before it opens MainActivity. onCreate starts the image request and then checks
 * the stored consent flag. With consent, it goes straight to the two-second delayed hand-off in
 * startNext. Without it, getPrivacyData fetches the about info, caches it in MainActivity.mineData
 * for the dialog's link spans, and opens showPrivacyDialog on every outcome. Agreeing stores the
 * flag and runs startNext, disagreeing finishes the activity, and the back key is swallowed
 * throughout.
 */
package com.cymevo.duyiguqin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.cymevo.SplashBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zzhoujay.richtext.RichText;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used by startNext's delayed task to finish the splash; it holds the most
     * recently created instance.
     */
    public static SplashActivity instance;
    /**
     * Endpoint for the startup image info read in getPic.
     */
    private final String PIC = "http://api.example/du1/system/music/getStartupInfo";
    ImageView view_image;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_splash);
        StatusNavBarUtil.transparentStatusBar(getWindow());
        StatusNavBarUtil.transparentNavBar(getWindow());
        view_image = findViewById(R.id.view_image);
        // Pairs with RichText.recycle in onDestroy.
        RichText.initCacheDir(this);
        // The image request runs whatever the consent state, alongside either the delay or the
        // dialog.
        getPic();
        if (UserUtil.isAgreePrivacy(this)) {
            startNext();
        } else {
            getPrivacyData();
        }
    }

    /**
     * Waits 2000 ms on a Handler, then opens MainActivity and finishes the splash, so going back
     * from MainActivity does not return here.
     */
    private void startNext() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
                instance.finish();
            }
        }, 2000);
    }

    /**
     * Every branch, including parse exceptions, non-200 codes and network errors, ends in
     * showPrivacyDialog, so the user always gets the choice. Only a code of "200" also fills
     * MainActivity.mineData. Without that data, the dialog's links show a toast instead of opening
     * their texts.
     */
    private void getPrivacyData() {
        OkGo.<String>get("http://api.example/du1/system/aboutInfo/1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            if (response != null && response.isSuccessful()) {
                                MineBean bean = GsonUtils.fromJson(response.body(), MineBean.class);
                                // getCode() is compared as a string here, unlike the numeric check
                                // on the splash image response.
                                if (bean != null && bean.getCode().equals("200")) {
                                    MainActivity.mineData = bean.getData();
                                    showPrivacyDialog(bean.getData().getPrivacyPolicy());
                                } else {
                                    showPrivacyDialog("");
                                }
                            } else {
                                showPrivacyDialog("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showPrivacyDialog("");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        showPrivacyDialog("");
                    }
                });
    }

    private void showPrivacyDialog(String privacyPolicy) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
        builder.setView(view);
        // Not cancelable, so neither back nor an outside tap can close it; only the two buttons
        // do.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_disagree = view.findViewById(R.id.tv_disagree);
        Button btn_agree = view.findViewById(R.id.btn_agree);

        // The spans below use fixed offsets into this text, so it must stay
        // character-for-character equal to the agreement copy further down.
        SpannableString spannableString = new SpannableString("本应用尊重并保护所有用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照隐私政策的规定使用和披露您的个人信息。可阅读服务协议 和隐私政策");
        // 处理服务协议的点击事件
        ClickableSpan serviceAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 显示服务协议
                if (MainActivity.mineData == null || TextUtils.isEmpty(MainActivity.mineData.getUserAgreement())) {
                    ToastUtils.showShort("暂无服务协议内容");
                } else {
                    RichTextActivity.startActivity(SplashActivity.this, MainActivity.mineData.getUserAgreement());
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Offsets 66 to 70 cover the four characters 服务协议, since the text has 66 characters before
        // 服.
        spannableString.setSpan(serviceAgreementSpan, 66, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#D3C390")), 66, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 处理隐私政策的点击事件
        String agreement = "本应用尊重并保护所有用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照隐私政策的规定使用和披露您的个人信息。可阅读服务协议 和隐私政策";
        // Starting the search at index 70 skips the earlier 隐私政策 at index 44 in the sentence and
        // finds the one at index 72, which gives a span of 72 to 76.
        int privacyStart = agreement.indexOf("隐私政策", 70);
        int privacyEnd = privacyStart + "隐私政策".length();
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (MainActivity.mineData == null || TextUtils.isEmpty(MainActivity.mineData.getPrivacyPolicy())) {
                    ToastUtils.showShort("暂无隐私政策内容");
                } else {
                    RichTextActivity.startActivity(SplashActivity.this, MainActivity.mineData.getPrivacyPolicy());
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(privacySpan, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#D3C390")), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpans, and the transparent highlight
        // hides the default pressed background.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setHighlightColor(Color.TRANSPARENT);

        // Disagreeing finishes the splash without saving consent, so the dialog appears again on
        // the next launch.
        tv_disagree.setOnClickListener(v -> {
            dialog.dismiss();
            SplashActivity.this.finish();
        });
        btn_agree.setOnClickListener(v -> {
            // The flag is saved before moving on, so onCreate takes the startNext branch on later
            // launches.
            UserUtil.setAgreePrivacy(SplashActivity.this, true);
            dialog.dismiss();
            startNext();
        });
        dialog.show();
        // The window attributes are set after show(), once the dialog's window exists. The
        // transparent background leaves only the inflated layout visible, and the width is 310 dp
        // converted to pixels.
        Window window = dialog.getWindow();
        if (window != null) {
            // 设置背景透明
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // 设置宽度为310dp
            lp.width = SizeUtils.dp2px(310);
            window.setAttributes(lp);
        }
    }

    /**
     * Fetches the startup image info and loads its accessUrl into view_image with Glide, falling
     * back to the logo mipmap if loading fails. A failed response, a wrong code or a parse
     * exception leaves the image as the layout set it. The request is tagged with this activity so
     * onDestroy can cancel it.
     */
    private void getPic() {
        OkGo.<String>get(PIC)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            runOnUiThread(() -> {
                                try {
                                    if (response != null && response.isSuccessful()) {
                                        SplashBean bean = GsonUtils.fromJson(response.body(), SplashBean.class);
                                        if (bean != null && bean.getCode() == 200 && bean.getData() != null) {
                                            // 加载图片
                                            Glide.with(SplashActivity.this).load(bean.getData().getAccessUrl()).error(R.mipmap.logo).into(view_image);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RichText.recycle();
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash can only be left through the timer or the dialog's
        // disagree button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
