package com.cymevo.duyiguqin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the backend stand-in, started once on a loopback port with the URL setting
 * pointing at it, a phone-sized screen, and waits that let the main looper and the network run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppTestSupport {
    protected static BackendServer backend;

    protected Application app;

    @Before
    public void startBackend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty(OkGo.BACKEND_URL, backend.url());
        app = RuntimeEnvironment.getApplication();
        // The app keeps these in statics, which outlive a test in the same class loader.
        MainActivity.mineData = null;
        UserUtil.downloadNum = 0;
    }

    /** Runs the main looper's due tasks until the condition holds, for up to ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, as the app's delayed tasks expect. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Moves the clock a frame (16 ms) at a time, so that a paused choreographer draws each one. */
    protected static void frames(int count) {
        for (int frame = 0; frame < count; frame++) {
            advance(16);
        }
    }

    /** Lets every request in flight answer and its callback run. */
    protected static void waitForNetwork() {
        waitFor(() -> OkGo.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        advance(0);
    }

    /** The latest toast's text; utilcodex's toasts carry it in their own view. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && toast.getView() != null) {
            TextView message = toast.getView().findViewById(android.R.id.message);
            text = message == null ? null : message.getText().toString();
        }
        return text;
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(lastToast()));
    }

    /** The activity that the given one started last, checked for its class. */
    protected static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs the steps against a server that takes the requests and never answers, then lets them
     * fail: a screen that the steps close must get no callback.
     */
    protected static void leaveBeforeTheAnswer(Runnable steps) throws IOException {
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty(OkGo.BACKEND_URL, "http://127.0.0.1:" + silent.getLocalPort());
            steps.run();
        }
        System.setProperty(OkGo.BACKEND_URL, backend.url());
        waitForNetwork();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
