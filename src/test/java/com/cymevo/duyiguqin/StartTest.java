/*
 * Covers process start and the splash screen. The application makes itself the default
 * uncaught-exception handler, writes each crash to crash.log, and passes the exception on to the
 * handler it replaced. SplashActivity shows a consent dialog until the privacy flag is saved. The
 * dialog's two links open the agreement and privacy texts from MainActivity.mineData, or toast
 * when those texts are missing. Agreeing saves the flag and opens MainActivity after 2 s,
 * disagreeing closes the screen, and with the flag already saved the splash skips the dialog and
 * opens MainActivity after the same delay.
 */
package com.cymevo.duyiguqin;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevo.duyiguqin.metro.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1 and S2: the application's setup and the splash screen. */
public class StartTest extends AppTestSupport {

    @Test
    public void applicationSetsUpTheMainProcessAndLogsCrashes() throws Exception {
        assertSame(app, MyApplication.getInstance());
        // The handler that was there before, which ends the process, gets the exception after it.
        List<Throwable> passedOn = new ArrayList<>();
        // Installed before onCreate so that it is the handler onCreate finds and replaces,
        // standing in the place of the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        app.onCreate();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(app, handler);
        IllegalStateException boom = new IllegalStateException("boom");
        handler.uncaughtException(Thread.currentThread(), boom);
        // The log lives in the app's external files directory, and its text holds the exception's
        // class and message.
        File log = new File(app.getExternalFilesDir(null), "crash.log");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("IllegalStateException: boom"));
        // The exception is passed on exactly once, after it has been logged.
        assertEquals(List.of(boom), passedOn);
    }

    @Test
    public void firstLaunchAsksConsentWhoseLinksOpenTheTextsAndAgreeingOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.view_image);
        // The dialog appears after setup, and its links need mineData, so the test waits for both.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && MainActivity.mineData != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The spans come in text order: the first is the service agreement link and the second the
        // privacy policy link.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("服务协议", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        assertEquals(MainActivity.mineData.getUserAgreement(),
                started(splash, RichTextActivity.class).getStringExtra("data"));
        links[1].onClick(content);
        assertEquals(MainActivity.mineData.getPrivacyPolicy(),
                started(splash, RichTextActivity.class).getStringExtra("data"));

        // Back is swallowed while the dialog waits.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        click(dialog.findViewById(R.id.btn_agree));
        assertTrue(UserUtil.isAgreePrivacy(splash));
        // Agreeing opens nothing at once; MainActivity starts only after the 2 s delay has run.
        assertNull(shadowOf(splash).getNextStartedActivity());
        advance(2000);
        started(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        // The splash image is set later than setup, so the test waits for it last.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void consentLinksToastWithoutTextsAndDisagreeingCloses() {
        // With the backend unreachable, mineData stays empty, so both links can only toast.
        System.setProperty(com.lzy.okgo.OkGo.BACKEND_URL, "http://127.0.0.1:1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        waitForToast("暂无服务协议内容");
        links[1].onClick(content);
        waitForToast("暂无隐私政策内容");
        assertNull(shadowOf(splash).getNextStartedActivity());

        click(dialog.findViewById(R.id.tv_disagree));
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        // Disagreeing saves nothing.
        assertFalse(UserUtil.isAgreePrivacy(splash));
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        UserUtil.setAgreePrivacy(app, true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // No dialog appears at all when consent is already stored.
        assertNull(ShadowDialog.getLatestDialog());
        advance(2000);
        Intent main = started(splash, MainActivity.class);
        assertNotNull(main);
        assertTrue(splash.isFinishing());
    }
}
