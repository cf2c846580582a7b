/*
 * Sets up app-wide libraries and a crash logger, but only in the main process, found by matching
 * this process's pid and name against the running processes. The crash handler writes the stack
 * trace to crash.log in the app's external files directory, then passes the crash on to the
 * handler it replaced. getInstance returns null in any other process and before onCreate has run.
 */
package com.cymevo.duyiguqin.metro;

import android.app.ActivityManager;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import me.jessyan.autosize.AutoSizeConfig;

public class MyApplication extends MultiDexApplication implements Thread.UncaughtExceptionHandler {

    private static MyApplication mInstence;
    public static MyApplication getInstance() {
        return mInstence;
    }

    private boolean isMainProcess = false;
    // The handler before this one, which ends the process after the log is written.
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        isMainProcess = shouldInit();
        if (isMainProcess) {
            mInstence = this;
            AutoSizeConfig.getInstance().setExcludeFontScale(true);
            // Utils.init gets the instance just stored, so it must come after that assignment.
            Utils.init(getInstance());
            // The previous handler is saved before it is replaced, so uncaughtException can still
            // hand the crash over.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // With no process list the check fails and nothing is initialised, the same as in a
        // non-main process.
        if (processInfos == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
        String str = stringWriter.toString();
        File file = new File(getExternalFilesDir(null),"crash.log");
        try {
            // FileOutputStream truncates the file, so only the latest crash is kept. A write error
            // is printed, and the crash is still passed on.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(str.getBytes());
            fos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
