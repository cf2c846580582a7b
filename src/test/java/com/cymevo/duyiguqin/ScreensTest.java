/*
 * Covers four screens launched on their own. StudyActivity and RichTextActivity take their content
 * from Intent extras, and PrivacyActivity shows a string resource. LoginActivity validates the
 * phone number, the SMS code and the agreement box before calling the backend. Login is followed
 * from the code request and countdown, through the loading dialog, to the saved user and the start
 * of MainActivity, and then through each refusal and network failure. The agreement links depend
 * on the static MainActivity.mineData: before it is fetched they fall back, and afterwards they
 * open the fetched texts.
 */
package com.cymevo.duyiguqin;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H5, H7, H8 and H9: the study page, the rich text, the privacy page and the login. */
public class ScreensTest extends AppTestSupport {
    private static final String PHONE = "13800000000";

    @Test
    public void studyPageLoadsTheGivenUrlOrNothing() {
        String page = backend.url() + "/files/study.html";
        Intent intent = new Intent(app, StudyActivity.class).putExtra("url", page);
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class, intent).setup().get();
        assertEquals(page, shadowOf((WebView) study.findViewById(R.id.webView)).getLastLoadedUrl());
        // Without the url extra, the web view is never given a URL.
        study = Robolectric.buildActivity(StudyActivity.class).setup().get();
        assertNull(shadowOf((WebView) study.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void richTextShowsTheHtmlAsTextAndBackCloses() {
        Intent intent = new Intent(app, RichTextActivity.class).putExtra("data", "<h3>关于</h3><p>正文<b>一</b></p>");
        RichTextActivity rich = Robolectric.buildActivity(RichTextActivity.class, intent).setup().get();
        // The HTML is rendered as styled text: the heading ends in a line break and the bold run
        // merges into the paragraph. trim drops the trailing line breaks.
        assertEquals("关于\n正文一", ((TextView) rich.findViewById(R.id.rich)).getText().toString().trim());
        click(rich.findViewById(R.id.view_back));
        assertTrue(rich.isFinishing());
    }

    @Test
    public void privacyPageShowsItsText() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // The text is reached by position: the content root's first child, then its fourth child,
        // then that child's first child. Changing the order of children in the layout breaks this
        // lookup.
        ViewGroup page = (ViewGroup) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) ((ViewGroup) page.getChildAt(3)).getChildAt(0);
        assertEquals(privacy.getString(R.string.privacy_text), text.getText().toString());
    }

    @Test
    public void loginWithTheSmsCodeSavesTheUserAndOpensMain() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        TextView getCode = login.findViewById(R.id.tv_get_verification_code);
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        click(getCode);
        waitForToast("获取验证码成功");
        // The countdown starts at 60 and the button stays disabled while it runs; the next wait
        // sees the first tick down to 59.
        assertEquals("60s后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        waitFor(() -> "59s后重新获取".equals(getCode.getText().toString()));

        ((EditText) login.findViewById(R.id.et_code)).setText(backend.codeFor(PHONE));
        // Ticks the agreement checkbox, which login requires.
        click(login.findViewById(R.id.checkbox));
        // Not idled, so the answer waits while the dialog shows.
        login.findViewById(R.id.tv_login).performClick();
        // The latest dialog is the loading dialog opened by the tap; it closes once the success
        // toast appears.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("登录中...", ((TextView) loading.findViewById(R.id.tv_tishi)).getText().toString());
        waitForToast("登录成功");
        assertFalse(loading.isShowing());
        assertEquals(PHONE, UserUtil.getUser(login).getPhonenumber());
        started(login, MainActivity.class);
        assertTrue(login.isFinishing());
        controller.destroy();
    }

    @Test
    public void loginChecksTheInputInOrderAndReportsRefusalsAndFailures() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_phone);
        EditText code = login.findViewById(R.id.et_code);
        View getCode = login.findViewById(R.id.tv_get_verification_code);
        View submit = login.findViewById(R.id.tv_login);
        // With ten digits, both buttons stop at the length check before any request is sent.
        phone.setText("1380000000");
        assertEquals("请输入11位手机号", toastOf(getCode));
        assertEquals("请输入11位手机号", toastOf(submit));
        // Eleven characters pass the app's check; the server refuses them with its msg.
        phone.setText("1380000000a");
        click(getCode);
        waitForToast("请输入正确的手机号");
        // The refused request starts no countdown, so the button stays enabled.
        assertTrue(getCode.isEnabled());

        phone.setText(PHONE);
        // With the phone valid, the code is checked next for four digits, then the checkbox, and
        // only then is the request sent. The server's refusal leaves no user stored.
        code.setText("123");
        assertEquals("请输入4位验证码", toastOf(submit));
        code.setText("1234");
        assertEquals("请勾选用户协议和隐私政策", toastOf(submit));
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        click(submit);
        waitForToast("验证码错误");
        assertNull(UserUtil.getUser(login));

        // From here every request fails to connect. The code request and the login each report
        // this in an AlertDialog, and no screen is started.
        System.setProperty(OkGo.BACKEND_URL, "http://127.0.0.1:1");
        click(getCode);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("获取验证码失败，请重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(submit);
        waitFor(() -> "登录失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Left while the code request waits: its failure opens no dialog on the closed screen.
        ShadowAlertDialog.reset();
        leaveBeforeTheAnswer(() -> {
            ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class).setup();
            ((EditText) left.get().findViewById(R.id.et_phone)).setText(PHONE);
            click(left.get().findViewById(R.id.tv_get_verification_code));
            left.destroy();
        });
        // After the reset, no dialog from the destroyed screen has appeared.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void agreementLinksOpenTheTextsOrFallBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View agreement = login.findViewById(R.id.user_protocol);
        View privacy = login.findViewById(R.id.privacy_policy);
        // Before mineData exists, the user agreement link falls back to PrivacyActivity, while the
        // privacy link only toasts and opens nothing.
        click(agreement);
        started(login, PrivacyActivity.class);
        assertEquals("暂无隐私政策内容", toastOf(privacy));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Fetches the about data directly; once it lands, both links open RichTextActivity with
        // the matching text.
        MainActivity.getData();
        waitFor(() -> MainActivity.mineData != null);
        click(agreement);
        assertEquals(MainActivity.mineData.getUserAgreement(), started(login, RichTextActivity.class).getStringExtra("data"));
        click(privacy);
        assertEquals(MainActivity.mineData.getPrivacyPolicy(), started(login, RichTextActivity.class).getStringExtra("data"));
    }

    /**
     * Clears earlier toasts, taps the view and returns the toast it showed, so an older toast is
     * not taken for this tap's.
     */
    private static String toastOf(View view) {
        ShadowToast.reset();
        click(view);
        return lastToast();
    }
}
