/*
 * Signs the user in with a phone number and a 4-character SMS code. The code button checks the
 * phone field and calls getYzm; a reply with code "200" starts a 60-second countdown, where a
 * background Timer posts messages to a main-thread handler that updates the button. The login
 * button checks the phone, the code and the agreement checkbox, then login posts JSON, shows a
 * reused loading dialog, and on "200" stores the user and hands over to MainActivity. The phone
 * and code fields carry the values read at the last click into the request methods. onDestroy
 * stops the timer, drops the dialog and cancels requests tagged with this activity.
 */
package com.cymevo.duyiguqin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LoginActivity extends AppCompatActivity {

    View main_view_top;
    EditText et_phone,et_code;
    TextView tv_get_verification_code,tv_login,tv_user_protocol,tv_privacy_policy;
    CheckBox checkbox;
    AlertDialog.Builder builder;
    androidx.appcompat.app.AlertDialog loadingDialog;
    TextView loadingDialogTishi;
    /**
     * Set by addTimer and cleared by handler message 2 or by onDestroy; null means no countdown is
     * running.
     */
    Timer timer;
     /**
      * Seconds left in the countdown; decremented on the Timer thread and read on the main thread
      * by the handler.
      */
     int count=60;
    /**
     * Trimmed text read by the last click handler; getYzm and login send this value, not the
     * field's current text.
     */
    String phone;
    String code;
    // 1: countdown tick, 2: countdown finished
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 shows the current count; message 2 re-enables the button and stops the
            // Timer, so a later code request can start a new countdown.
            switch (msg.what) {
                case 1:
                    tv_get_verification_code.setText(count + "s后重新获取");
                    break;
                case 2:
                    tv_get_verification_code.setEnabled(true);
                    tv_get_verification_code.setText("重新获取验证码");
                    // The Timer can queue several message 2s before it is cancelled, so later ones
                    // find timer null and skip the cancel.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    break;
            }

        }
    };
    /**
     * Queried with GET, with the phone number as the phonenumber query parameter.
     */
    private final  String YZM="https://api.app-server.example/du1/system/account/sms/send";
    /**
     * Receives a JSON body with phonenumber and smsCode; a reply code of "200" means signed in.
     */
    private final String LOGIN = "https://api.app-server.example/du1/system/account/register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusNavBarUtil.transparentStatusBar(getWindow());
        StatusNavBarUtil.transparentNavBar(getWindow());
        setContentView(R.layout.activity_login);
        // Clears any stored user through UserUtil as soon as this screen opens.
        UserUtil.clearUser(this);
        main_view_top = findViewById(R.id.main_view_top);
        et_phone=findViewById(R.id.et_phone);
        et_code=findViewById(R.id.et_code);
        tv_get_verification_code=findViewById(R.id.tv_get_verification_code);
        tv_login=findViewById(R.id.tv_login);
        tv_user_protocol=findViewById(R.id.user_protocol);
        tv_privacy_policy=findViewById(R.id.privacy_policy);
        checkbox=findViewById(R.id.checkbox);
        // Runs after findViewById, because it resizes main_view_top.
        setStatusBarHeight();
        tv_get_verification_code.setOnClickListener(v -> {
            phone = et_phone.getText().toString().trim();
            // Only the length is checked: any 11 characters pass, so "13800000000" passes while
            // the 7-character "1380000" shows the toast.
            if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                ToastUtils.showShort("请输入11位手机号");
            } else {
                getYzm();
            }
        });

        tv_login.setOnClickListener(v -> {
            phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                ToastUtils.showShort("请输入11位手机号");
            } else {
                code=et_code.getText().toString().trim();
                // After trimming, the code must be exactly 4 characters.
                if (TextUtils.isEmpty(code) || code.length() != 4) {
                    ToastUtils.showShort("请输入4位验证码");
                }
               else {
                   // The agreement checkbox must be ticked before any login request is sent.
                   if(!checkbox.isChecked()){
                       ToastUtils.showShort("请勾选用户协议和隐私政策");
                   }
                   else {
                       login();
                   }
                }
            }
        });

        tv_user_protocol.setOnClickListener(v -> {
            // Uses the agreement text that MainActivity.getData stored in the static mineData;
            // while that is null or empty, PrivacyActivity opens instead.
            if(MainActivity.mineData!=null&&!TextUtils.isEmpty(MainActivity.mineData.getUserAgreement())){
                RichTextActivity.startActivity(this,MainActivity.mineData.getUserAgreement());
            }
            else {
                startActivity(new Intent(this,PrivacyActivity.class));
            }
        });
        tv_privacy_policy.setOnClickListener(v -> {
            // There is no local fallback for the privacy text; without server text only a toast is
            // shown.
            if(MainActivity.mineData!=null&&!TextUtils.isEmpty(MainActivity.mineData.getPrivacyPolicy())){
                RichTextActivity.startActivity(this,MainActivity.mineData.getPrivacyPolicy());
            }
            else {
                ToastUtils.showShort("暂无隐私政策内容");
            }
        });
    }

    /**
     * Called on the main thread after a code request succeeds. Disabling the button blocks new
     * requests during the countdown. Ticks start after 1000 ms and repeat every 1000 ms: ticks 1
     * to 60 take count from 60 down to 0 and each sends message 1, and tick 61 finds 0 and sends
     * message 2.
     */
    private void addTimer() {
        count = 60;
        tv_get_verification_code.setEnabled(false);
        tv_get_verification_code.setText(count + "s后重新获取");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Once count is 0, every tick sends message 2 until the handler cancels the Timer.
                if (count != 0) {
                    count--;
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }, 1000, 1000);
    }

    /**
     * Gives the top spacer the status bar's height so content starts below the transparent status
     * bar set in onCreate; the cast expects the spacer's parent to be a LinearLayout.
     */
    private void setStatusBarHeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) main_view_top.getLayoutParams();
        layoutParams.height = StatusNavBarUtil.getStatusBarHeight(this);
        main_view_top.setLayoutParams(layoutParams);
    }

    private void getYzm() {

        String url =YZM+"?phonenumber="+phone;
        // The tag lets onDestroy cancel this request through cancelTag.
        OkGo.<String>get(url).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // msg starts as the failure text and is replaced by the server's msg
                            // or the HTTP message; a body that parses to null keeps the generic
                            // failure text.
                            runOnUiThread(()->{
                                String msg="获取验证码失败";
                                if (response != null) {
                                    if (response.isSuccessful()) {
                                        YzmBean yzmBean= GsonUtils.fromJson(response.body(),YzmBean.class);
                                        if(yzmBean!=null){
                                            // Only code "200" starts the countdown; any other code
                                            // shows the server's msg.
                                            if(TextUtils.equals(yzmBean.getCode(),"200")){
                                                addTimer();
                                                msg="获取验证码成功";
                                            }
                                            else {
                                                msg=yzmBean.getMsg();
                                            }
                                        }
                                    }
                                    else {
                                        msg=response.message();
                                    }
                                }
                                ToastUtils.showShort(msg);
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network or HTTP failure gets a dialog that must be confirmed, not a
                        // toast.
                        showTiShiDialog("获取验证码失败，请重试");
                    }
                });
    }

    private void login() {
        // The dialog is hidden in both onSuccess and onError.
        showLoadingDialog("登录中...");
        Map<String, String> map = new HashMap<>();
        map.put("phonenumber", phone);
        map.put("smsCode", code);
        // The body is a JSON object with the keys phonenumber and smsCode, for example the values
        // "13800000000" and "1234".
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                GsonUtils.toJson(map));
        OkGo.<String>post(LOGIN).tag(this)
                .upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    runOnUiThread(() -> {
                        hideLoadingDialog();
                        String msg="登录失败";
                        if (response != null) {
                            if (response.isSuccessful()) {
                                LoginBean loginBean = GsonUtils.fromJson(response.body(), LoginBean.class);
                                if (loginBean != null) {
                                    if (TextUtils.equals(loginBean.getCode(), "200")) {
                                        // loginSuccess finishes this activity; the success toast
                                        // still shows.
                                        loginSuccess(loginBean);
                                        msg="登录成功";
                                    } else {
                                        msg = loginBean.getMsg();
                                    }
                                }

                            }
                            else
                                msg = response.message();

                        }
                        ToastUtils.showShort(msg);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                hideLoadingDialog();
                showTiShiDialog("登录失败");
            }
        });
    }

    /**
     * Saves the reply's data through UserUtil, opens MainActivity, then finishes so Back does not
     * return to this screen.
     */
    private void loginSuccess(LoginBean loginBean) {
        UserUtil.updateUser(this,loginBean.getData());
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    /**
     * Each call builds a new dialog whose one button only dismisses it; it runs on the UI thread
     * so it can be called from any callback.
     */
    private void showTiShiDialog(String info) {
        runOnUiThread(() -> {
            builder = new AlertDialog.Builder(this);
            builder.setMessage(info);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        });


    }
    /**
     * Builds the dialog only once and reuses it. The text is set only when it is built, so later
     * calls show the first text again. The window is a centred 100 dp square with a mostly opaque
     * black background.
     */
    private void showLoadingDialog(String info) {
        runOnUiThread(() -> {
            if (loadingDialog == null) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
                builder.setView(view);
                loadingDialog = builder.create();
                loadingDialog.show();
                Window window = loadingDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0xD9000000));
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.CENTER; //可设置dialog的位置
                lp.width = SizeUtils.dp2px(100); //宽高可设置具体大小
                lp.height = SizeUtils.dp2px(100);
                window.setAttributes(lp);
                loadingDialogTishi = view.findViewById(R.id.tv_tishi);
                loadingDialogTishi.setText(info);
            }
            loadingDialog.show();
        });
    }

    /**
     * Changes the text of an already built dialog and shows it; does nothing if showLoadingDialog
     * has not run yet.
     */
    private void showLoading(String info) {
        runOnUiThread(() -> {
            if (loadingDialog == null) {
                return;
            }
            if (loadingDialogTishi == null) {
                return;
            }
            loadingDialogTishi.setText(info);
            loadingDialog.show();
        });
    }

    /**
     * dismiss keeps the dialog instance so showLoadingDialog can show it again.
     */
    private void hideLoadingDialog() {
        runOnUiThread(() -> {
            if (loadingDialog == null) {
                return;
            }
            loadingDialog.dismiss();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer so no more ticks post to the handler after the activity is gone.
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }
        // Closes the loading dialog so its window does not outlive the activity.
        if(loadingDialog!=null) {
            loadingDialog.cancel();
            loadingDialog=null;
        }
        // A code or login request still in flight gives no callback into this activity.
        OkGo.getInstance().cancelTag(this);

    }
}
