/*
 * Drives the main screen end to end under Robolectric. Each test builds MainActivity to its
 * resumed state, taps views through the shared click helper, and waits on the looper or the
 * network with waitFor, waitForNetwork and waitForToast before asserting. The about data the
 * screen fetches lands in the static MainActivity.mineData, which the tests read, clear and wait
 * on, so that state is shared across tests and screens. The backend address comes from a system
 * property. Setting it to a port that refuses connections moves the rest of a test onto the
 * failure paths.
 */
package com.cymevo.duyiguqin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1, H3, H4 and H6: the home screen, its update check and its two pages. */
public class HomeTest extends AppTestSupport {

    /**
     * Creates, starts and resumes a fresh MainActivity on each call; the tests here never destroy
     * it.
     */
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void pagesFollowTheNavigationBothWaysAndBackTwiceLeaves() {
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.viewPager);
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
        TextView title = main.findViewById(R.id.tv_title);
        assertNotNull(((ImageView) main.findViewById(R.id.img_bg)).getDrawable());
        // The screen starts a fetch that fills mineData, and waiting here lets that fetch finish
        // before the page checks begin.
        waitFor(() -> MainActivity.mineData != null);

        // Navigation drives the pager: tapping the second item moves to page 1 and retitles the
        // bar. The next three lines check the reverse direction, where setCurrentItem updates both
        // the selected item and the title.
        click(nav.findViewById(R.id.metro_buttom_item2));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("我的", title.getText().toString());
        pager.setCurrentItem(0);
        assertEquals(R.id.metro_buttom_item1, nav.getSelectedItemId());
        assertEquals("度一古琴", title.getText().toString());

        // The same ACTION_DOWN event is sent twice. Only the time between the two presses decides
        // between exiting and warning again.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", lastToast());
        // A second press within 2 s calls System.exit(0); after 2 s the window has closed.
        advance(2000);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A count of 2 means the late press showed the warning again instead of ending the
        // process.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void updateRowToastsTheAnswerOrAFailure() {
        // The stand-in answers the GET with code "405", so the "200" update dialog is not reached.
        MainActivity main = main();
        // Lets the requests started during setup finish first, so the toast awaited below comes
        // from this tap.
        waitForNetwork();
        click(main.findViewById(R.id.mine_ll_gx));
        waitForToast("请求方式不支持");
        // Points the client at a port that refuses the connection, so the same tap now takes the
        // error path.
        System.setProperty(OkGo.BACKEND_URL, "http://127.0.0.1:1");
        click(main.findViewById(R.id.mine_ll_gx));
        waitForToast("检查更新失败");
    }

    @Test
    public void mainPageShowsBannerAndStudyPageAndOpensTheFourEntries() throws Exception {
        // Left before the banner and the page answer: their failures call back into nothing.
        leaveBeforeTheAnswer(() -> Robolectric.buildActivity(MainActivity.class).setup().destroy());
        MainActivity main = main();
        ImageView banner = main.findViewById(R.id.fragment_main_top_img);
        WebView web = main.findViewById(R.id.webView);
        ShadowWebView shadowWeb = shadowOf(web);
        ProgressBar progress = main.findViewById(R.id.pb_browser_progress);
        // The web view gets this URL only after the backend answers, so the test waits for it
        // instead of asserting at once.
        String page = backend.url() + "/files/study.html";
        waitFor(() -> page.equals(shadowWeb.getLastLoadedUrl()));
        // The placeholder is smaller than the view; the loaded banner is cropped to it.
        waitFor(() -> banner.getDrawable().getIntrinsicWidth() == banner.getWidth());

        // The page comes from the backend's answer: it reads no local files and no mixed content.
        assertFalse(web.getSettings().getAllowFileAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The callbacks are called directly with the view and URL the screen would pass. Starting
        // a page shows the progress bar, 60 percent sets it, and finishing hides it.
        WebViewClient client = shadowWeb.getWebViewClient();
        client.onPageStarted(web, page, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowWeb.getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, progress.getProgress());
        client.onPageFinished(web, page);
        assertEquals(View.GONE, progress.getVisibility());

        // An http link returns true and loads in the same view rather than being handed to another
        // app.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://x.example/a"));
        assertEquals("http://x.example/a", shadowWeb.getLastLoadedUrl());
        // A tel link asks first. The dialog shows the number after the scheme, and its positive
        // button starts ACTION_DIAL with the full tel URI.
        client.shouldOverrideUrlLoading(web, "tel:0001");
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前号码 0001", shadowOf(dial).getMessage().toString());
        click(dial.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent dialing = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialing.getAction());
        assertEquals("tel:0001", dialing.getDataString());

        // The handler records which of proceed and cancel the dialog calls. The loop answers the
        // first dialog yes and the second no, so the resulting string proves that positive maps to
        // proceed and negative to cancel.
        StringBuilder answers = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.append("proceed "); }
            @Override public void cancel() { answers.append("cancel"); }
        };
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // A null SslError is passed; the dialog still shows its fixed warning text.
            client.onReceivedSslError(web, handler, (SslError) null);
            AlertDialog ssl = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("当前网站安全证书已过期或不可信\n是否继续浏览", shadowOf(ssl).getMessage().toString());
            click(ssl.getButton(button));
        }
        assertEquals("proceed cancel", answers.toString());

        // The four entries in order open ButtonActivity, MetroActivity, StudyActivity carrying the
        // page URL, and the about text.
        click(main.findViewById(R.id.fragment_main_view1));
        started(main, ButtonActivity.class);
        click(main.findViewById(R.id.fragment_main_view2));
        started(main, com.cymevo.duyiguqin.metro.MetroActivity.class);
        click(main.findViewById(R.id.fragment_main_view3));
        assertEquals(page, started(main, StudyActivity.class).getStringExtra("url"));
        waitFor(() -> MainActivity.mineData != null);
        // With mineData cleared, the fourth entry takes its empty path: it toasts and starts the
        // fetch again instead of opening anything.
        MainActivity.mineData = null;
        click(main.findViewById(R.id.fragment_main_view4));
        assertEquals("当前暂无数据", lastToast());
        // The tap fetched the about info again.
        waitFor(() -> MainActivity.mineData != null);
        click(main.findViewById(R.id.fragment_main_view4));
        assertEquals(MainActivity.mineData.getAboutInfo(), started(main, RichTextActivity.class).getStringExtra("data"));
    }

    @Test
    public void minePageOpensEachTextOrToastsAndFetchesAgain() {
        MainActivity main = main();
        assertEquals("1.0", ((TextView) main.findViewById(R.id.mine_tv_gx)).getText().toString());
        // Read before the main looper runs the update check's answer, which toasts in turn.
        main.findViewById(R.id.mine_ll_gx).performClick();
        assertEquals("检查更新", lastToast());

        // Rows and getters are paired by index, so the two lists must keep the same order: the
        // n-th row opens the text returned by the n-th getter.
        int[] rows = {R.id.mine_ll_gywm, R.id.mine_ll_lxwm, R.id.mine_ll_gzh, R.id.mine_ll_ys, R.id.mine_ll_xy, R.id.mine_ll_kf};
        List<Function<MineBean.MineData, String>> texts = List.of(MineBean.MineData::getAboutInfo,
                MineBean.MineData::getContactInfo, MineBean.MineData::getOfficialInfo,
                MineBean.MineData::getPrivacyPolicy, MineBean.MineData::getUserAgreement,
                MineBean.MineData::getCustomerService);
        for (int i = 0; i < rows.length; i++) {
            // Each round first lets earlier fetches finish, then clears mineData and the toast
            // record. That way the empty-data toast and the refetch seen here belong to this round
            // alone.
            waitForNetwork();
            MainActivity.mineData = null;
            ShadowToast.reset();
            click(main.findViewById(rows[i]));
            assertEquals("当前暂无数据", lastToast());
            waitFor(() -> MainActivity.mineData != null);
            click(main.findViewById(rows[i]));
            assertEquals(texts.get(i).apply(MainActivity.mineData),
                    started(main, RichTextActivity.class).getStringExtra("data"));
        }
    }
}
