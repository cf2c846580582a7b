/*
 * Keeps the signed-in user, a privacy-consent flag and a downloaded instrument list in one private
 * SharedPreferences file named by USER, each under its own key. The instrument flow runs in this
 * order: getYueQi(context, tag, toast) fetches a JSON list, saveYuQi filters it and fixes URLs,
 * download fetches each file into the cache dir, and saveYueQi merges each finished entry into the
 * stored JSON and posts a YueQiEvent. downloadNum is shared state counting the downloads not yet
 * finished. getYueQi(Context) reads the stored list back.
 */
package com.cymevo.duyiguqin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class UserUtil {

    private static final String TAG = "UserUtil";

    public static UserUtil mInstance = null;

    /**
     * Creates the one instance on first use. The second check runs under the class lock so that
     * two threads racing on the first call do not both construct one.
     */
    public static UserUtil getInstance() {
        if (mInstance == null) {
            synchronized (UserUtil.class) {
                if (mInstance == null) {
                    mInstance = new UserUtil();
                }
            }
        }
        return mInstance;
    }

    public static final String USER = "user";
    public static final String USER_INFO = "user_info";
    public static final String PRIVACY_AGREE = "privacy_agree";
    /**
     * apply writes to disk in the background, and a read straight afterwards still sees the new
     * value through the in-memory preferences.
     */
    public static void setAgreePrivacy(Context context, boolean agree) {
        SharedPreferences sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PRIVACY_AGREE, agree);
        editor.apply();
    }

    public static boolean isAgreePrivacy(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install, or a file wiped by clearUser, counts as not
        // agreed.
        return sp.getBoolean(PRIVACY_AGREE, false);
    }

    /**
     * Stores the whole login data as one JSON string. commit writes synchronously, so getUser sees
     * it at once; a failure shows only as a toast.
     */
    public static void updateUser(Context context, LoginBean.LoginData user) {
        try {
            SharedPreferences sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(USER_INFO, GsonUtils.toJson(user));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("保存用户信息异常");
        }
    }

    /**
     * clear removes every key in the USER file, not just USER_INFO, so the privacy flag and the
     * stored instrument list are erased too.
     */
    public static void clearUser(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("清空用户信息异常");
        }
    }

    /**
     * Returns null when nothing is stored, when the JSON parses to null, or when parsing throws,
     * after a toast.
     */
    public static LoginBean.LoginData getUser(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
            String userInfo = sp.getString(USER_INFO, "");
            if (TextUtils.isEmpty(userInfo)) {
                return null;
            }
            LoginBean.LoginData user = GsonUtils.fromJson(userInfo, LoginBean.LoginData.class);
            if (user != null) {
                return user;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("获取用户信息异常");
        }
        return null;
    }


    public static final String YUEQI_INFO = "yueqi_info";
    private static final String YUE_QI = "http://music.example/du1/system/music/list/all";
    /**
     * tag lets callers cancel the request through OkGo by that tag, and toast governs only the
     * network-error message. A response that is not successful, or whose body parses to null, is
     * dropped without notice.
     */
    public void getYueQi(Context context, Object tag, boolean toast) {
        OkGo.<String>get(YUE_QI).tag(tag).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response != null) {
                    try {
                        if (response.isSuccessful()) {
                            // The TypeToken keeps the List<YueQiBean> element type that erasure
                            // would lose, so Gson builds beans rather than maps.
                            List<YueQiBean> yueQis = GsonUtils.fromJson(response.body(), new TypeToken<List<YueQiBean>>() {}.getType());
                            if (yueQis != null) {
                                saveYuQi(context, yueQis);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (toast) {
                    ToastUtils.showShort("获取乐器失败");
                }
            }
        });
    }

    private void saveYuQi(Context context, List<YueQiBean> yueQiBean) {
        try {
            List<YueQiBean> yueQiBeans = new ArrayList<>();
            for (int i = 0; i < yueQiBean.size(); i++) {
                if (!TextUtils.isEmpty(yueQiBean.get(i).getAccessUrl())) {
                    if (!yueQiBean.get(i).getAccessUrl().startsWith("http")) {
                        yueQiBean.get(i).setAccessUrl("http://" + yueQiBean.get(i).getAccessUrl());
                    }
                    yueQiBeans.add(yueQiBean.get(i));
                }
            }
            if (yueQiBeans.size() > 0) {
                downloadYueQiMedia(context, yueQiBeans);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("保存乐器信息异常");
        }
    }

    /**
     * Starts at the batch size and drops once per entry, whether that entry is skipped, already
     * cached, finished or failed, so it reaches 0 when the batch is done. A new batch resets it.
     */
    public static int downloadNum = 0;
    private void downloadYueQiMedia(Context context, List<YueQiBean> yueQiBeans) {
        downloadNum = yueQiBeans.size();
        for (int i = 0; i < yueQiBeans.size(); i++) {
            download(context, yueQiBeans.get(i));
        }
    }

    private void download(Context context, YueQiBean yueQiBean) {
        // Files land in cacheDir/<bean filename>/<last URL segment>, so a URL ending in
        // /audio/bell.mp3 gives the name bell.mp3.
        String filePath = context.getCacheDir().getAbsolutePath() + "/" + yueQiBean.getFilename() + "/";
        String[] strings = yueQiBean.getAccessUrl().split("/");
        String fileName = strings[strings.length - 1];
        String path = filePath + fileName;
        File cacheDir = context.getCacheDir();
        // Both the folder and the file must resolve inside the cache dir. A filename or URL
        // segment with .. that climbs out is skipped and only counted down.
        if (!isInsideDir(cacheDir, new File(filePath)) || !isInsideDir(cacheDir, new File(path))) {
            downloadNum--;
            return;
        }
        // An existing file is reused without a network call and saved straight away.
        if (FileUtils.isFile(path)) {
            downloadNum--;
            yueQiBean.setLocalPath(path);
            saveYueQi(context, yueQiBean);
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Clears whatever sits at the target path so that FileCallback writes a fresh file.
            FileUtils.delete(filePath + fileName);
            // Tagged with this singleton, so all media downloads share one cancel tag.
            OkGo.<File>get(yueQiBean.getAccessUrl()).tag(this).execute(new FileCallback(filePath, fileName) {

                @Override
                public void onStart(Request<File, ? extends Request> request) {
                    super.onStart(request);
                }

                @Override
                public void onSuccess(Response<File> response) {
                    downloadNum--;
                    // Records the path built above, which is the same folder and name that
                    // FileCallback was given.
                    yueQiBean.setLocalPath(path);
                    saveYueQi(context, yueQiBean);
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    downloadNum--;
                }

                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                }
            });
        }
    }

    /**
     * Compares canonical paths, which resolve .. and links. The separator added to the base stops
     * a sibling such as cache2 from matching cache, and a path that cannot be resolved counts as
     * outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces a stored entry that has the same id, otherwise appends the bean; an empty store
     * starts a one-item list. Each branch commits synchronously and posts one YueQiEvent, so
     * listeners hear once per saved file.
     */
    private void saveYueQi(Context context, YueQiBean yueQiBean) {
        SharedPreferences sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        List<YueQiBean> yueQis = new ArrayList<>();
        if (TextUtils.isEmpty(sp.getString(YUEQI_INFO, ""))) {
            yueQis.add(yueQiBean);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(YUEQI_INFO, GsonUtils.toJson(yueQis));
            editor.commit();
            EventBus.getDefault().post(new YueQiEvent());
        } else {
            yueQis = GsonUtils.fromJson(sp.getString(YUEQI_INFO, ""), new TypeToken<List<YueQiBean>>() {}.getType());
            for (int i = 0; i < yueQis.size(); i++) {
                if (TextUtils.equals(yueQis.get(i).getId(), yueQiBean.getId())) {
                    yueQis.set(i, yueQiBean);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(YUEQI_INFO, GsonUtils.toJson(yueQis));
                    editor.commit();
                    EventBus.getDefault().post(new YueQiEvent());
                    return;
                }
            }
            yueQis.add(yueQiBean);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(YUEQI_INFO, GsonUtils.toJson(yueQis));
            editor.commit();
            EventBus.getDefault().post(new YueQiEvent());
        }
    }

    /**
     * Returns a reordered copy of the stored list, or an empty list if none is stored. Each entry
     * whose filename contains the fixed text is inserted at index 0, so [A, M1, B, M2] comes back
     * as [M2, M1, A, B].
     */
    public List<YueQiBean> getYueQi(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        List<YueQiBean> yueQis = new ArrayList<>();
        List<YueQiBean> yueQiBeans = new ArrayList<>();
        if (TextUtils.isEmpty(sp.getString(YUEQI_INFO, ""))) {
            return yueQis;
        } else {
            yueQis = GsonUtils.fromJson(sp.getString(YUEQI_INFO, ""), new TypeToken<List<YueQiBean>>() {}.getType());
        }

        for (YueQiBean bean : yueQis) {
            if (bean.getFilename().contains("木鱼音")) {
                yueQiBeans.add(0, bean);
            } else {
                yueQiBeans.add(bean);
            }
        }
        return yueQiBeans;
    }

    /**
     * Overwrites the whole stored list. Unlike saveYueQi, it posts no YueQiEvent.
     */
    public void updateYueQi(Context context, List<YueQiBean> yueQis) {
        SharedPreferences sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(YUEQI_INFO, GsonUtils.toJson(yueQis));
        editor.commit();
    }
}
