/*
 * Checks the instrument sounds that follow the storage permission. With the permission granted,
 * starting MainActivity makes UserUtil download each listed sound into the cache directory, store
 * the list and post one YueQiEvent per sound. Without it, a purpose dialog appears, followed by
 * either a settings dialog or a toast. The test subscribes itself on the default EventBus to count
 * events, and a small local HTTP server feeds a hand-written list to exercise how the stored list
 * is merged.
 */
package com.cymevo.duyiguqin;

import android.Manifest;
import android.app.AlertDialog;

import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H2: the instruments, downloaded after the storage permission, and the stored list's rules. */
public class InstrumentsTest extends AppTestSupport {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Filled by onYueQi only while this instance is registered on the bus, which happens in the
     * first test alone.
     */
    private final List<YueQiEvent> events = new ArrayList<>();

    @Subscriber
    void onYueQi(YueQiEvent event) {
        events.add(event);
    }

    /**
     * Reads the list UserUtil keeps for the app, as it stands after whatever downloads have
     * finished so far.
     */
    private List<YueQiBean> stored() {
        return UserUtil.getInstance().getYueQi(app);
    }

    @Test
    public void grantedStorageDownloadsEachSoundStoresTheListAndPostsTheEvent() throws Exception {
        shadowOf(app).grantPermissions(READ, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered before the activity starts, because the downloads begin during setup and
        // their events would otherwise be missed.
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(MainActivity.class).setup();
        // With both permissions already granted, no purpose dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> stored().size() == 7);
        // Unregistered after the wait so this instance does not stay on the process-wide bus.
        EventBus.getDefault().unregister(this);

        YueQiBean muyu = stored().get(0);
        assertEquals("木鱼音", muyu.getFilename());
        // Each sound is saved under the cache directory, in a folder named after its filename
        // field, using the last segment of its URL as the file name.
        File file = new File(app.getCacheDir(), "木鱼音/muyu.wav");
        assertEquals(file.getPath(), muyu.getLocalPath());
        byte[] served = getClass().getResourceAsStream("/backend/sounds/muyu.wav").readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        for (YueQiBean bean : stored()) {
            assertTrue(new File(bean.getLocalPath()).isFile());
        }
        assertEquals(7, events.size());
    }

    @Test
    public void refusedStorageShowsTheSettingsDialogOrAToast() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The purpose is explained once for both storage permissions before asking.
        AlertDialog purpose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.common_permission_storage_purpose), shadowOf(purpose).getMessage().toString());

        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
            }
        };
        callback.onDenied(List.of(READ, Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of());
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("获取权限失败，请手动授予存储权限 ", shadowOf(settings).getMessage().toString());
        callback.onDenied(List.of(), List.of(READ));
        waitForToast(app.getString(R.string.common_permission_fail_1));
    }

    @Test
    public void downloadsUpsertByIdPrefixHttpSkipUnsafeNamesAndPutWoodBlockFirst() throws Exception {
        // The stand-in hands out full http URLs only; this server answers the list without a scheme.
        String list = "[{'id':'1','filename':'新木鱼音','accessUrl':'h.example/a.wav'},"
                + "{'id':'3','filename':'铃鼓音','accessUrl':'h.example/b.wav'},"
                + "{'id':'4','filename':'../x','accessUrl':'h.example/c.wav'},{'id':'5','filename':'y'}]";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A path ending in /all gets the instrument list, with its single quotes turned into
            // double quotes to make valid JSON. Every other path gets the three bytes of "wav" as
            // the sound file body.
            byte[] body = (ex.getRequestURI().getPath().endsWith("/all") ? list.replace('\'', '"') : "wav")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty(OkGo.BACKEND_URL, "http://127.0.0.1:" + server.getAddress().getPort());
        // Seeds the stored list with ids 2 and 1, so the fetch below has entries to update and to
        // keep.
        UserUtil.getInstance().updateYueQi(app, List.of(bean("2", "梆子音"), bean("1", "木鱼音")));
        try {
            UserUtil.getInstance().getYueQi(app, this, true);
            // Two downloads are expected: id 4's name would leave the cache folder, and id 5 has
            // no URL.
            waitFor(() -> stored().stream().filter(b -> b.getLocalPath() != null).count() == 2);
        } finally {
            // Stopped in finally so the port is freed even when the wait fails.
            server.stop(0);
        }

        List<YueQiBean> beans = stored();
        // Traced through the merge: id 1 takes the new name in place, id 2 is kept, id 3 is added,
        // and ids 4 and 5 are left out. That gives three entries, with id 1 ahead of id 2 even
        // though id 2 was stored first.
        assertEquals(List.of("新木鱼音", "梆子音", "铃鼓音"), beans.stream().map(YueQiBean::getFilename).toList());
        assertEquals("http://h.example/a.wav", beans.get(0).getAccessUrl());
        assertEquals("wav", Files.readString(new File(app.getCacheDir(), "新木鱼音/a.wav").toPath()));
        // The ../x name would resolve to a folder beside the cache directory, and no such folder
        // is made.
        assertFalse(new File(app.getCacheDir().getParentFile(), "x").exists());

        System.setProperty(OkGo.BACKEND_URL, "http://127.0.0.1:1");
        UserUtil.getInstance().getYueQi(app, this, true);
        waitForToast("获取乐器失败");
    }

    @Test
    public void privacyFlagRoundTripsAndClearingDropsUserFlagAndList() {
        UserUtil.setAgreePrivacy(app, true);
        assertTrue(UserUtil.isAgreePrivacy(app));
        LoginBean.LoginData user = new LoginBean.LoginData();
        user.setPhonenumber("13800000000");
        UserUtil.updateUser(app, user);
        UserUtil.getInstance().updateYueQi(app, List.of(bean("1", "木鱼音")));
        assertEquals("13800000000", UserUtil.getUser(app).getPhonenumber());

        // Clearing the user also resets the privacy flag and empties the instrument list.
        UserUtil.clearUser(app);
        assertFalse(UserUtil.isAgreePrivacy(app));
        assertNull(UserUtil.getUser(app));
        assertTrue(stored().isEmpty());
    }

    /**
     * Builds an entry with only id and filename set, so it has no URL and no local path.
     */
    private static YueQiBean bean(String id, String filename) {
        YueQiBean bean = new YueQiBean();
        bean.setId(id);
        bean.setFilename(filename);
        return bean;
    }
}
