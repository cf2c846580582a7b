/*
 * Puts a purpose dialog in front of a runtime permission request and turns a denial into a toast
 * or a prompt to open settings. requestWithPurpose either reports the permissions as granted at
 * once, or shows a dialog whose button starts the real request with the same callback. The
 * PermissionUtils library then calls onDenied below or the subclass's onGranted. Both the purpose
 * text and the denial text come from mapping storage and microphone permissions to string
 * resources. Duplicate texts are merged, and a generic text is used when no permission matches.
 */
package com.cymevo.duyiguqin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PermissionCallback implements PermissionUtils.FullCallback
{

    /**
     * 权限申请前显示申请原因说明框(具体的权限申请由使用方控制)
     * <p>1、已授权权限不会弹出说明框</p>
     * <p>2、未授权权限会弹出说明框，对话框标题固定写"权限申请说明"，内容为对应权限列表的申请说明</p>
     *
     * @param activity    上下文(Activity)
     * @param callback    回调
     * @param permissions 需要获取的权限数组
     */
    public static void requestWithPurpose (final Activity activity, final PermissionCallback callback,
                                           final String... permissions)
    {
        // 需要申请的权限均已授权
        if (PermissionUtils.isGranted(permissions))
        {
            // The varargs array is copied into an ArrayList, so onGranted gets a growable list of
            // its own. onGranted itself is left to the subclass.
            callback.onGranted(new ArrayList<>(Arrays.asList(permissions)));
        }
        else
        {
            // 弹出权限申请意图说明弹窗
            String purpose = getPurposeHint(activity,new ArrayList<>(Arrays.asList(permissions)));
            // Cancel is disabled, so the dialog can only be closed with its button. The
            // permissions are therefore only requested after the purpose has been shown.
            new AlertDialog.Builder(activity)
                    .setTitle("权限申请说明")
                    .setMessage(purpose)
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // The same callback object gets the library's result, so onDenied and
                            // the subclass's onGranted handle the outcome of this request.
                            PermissionUtils.permission(permissions)
                                    .callback(callback)
                                    .request();

                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * 获取申请权限的意图说明
     *
     * @param context     上下文
     * @param permissions 需要申请的权限列表
     * @return 权限意图描述字符串
     */
    private static String getPurposeHint (Context context, List<String> permissions)
    {
        StringBuilder description = new StringBuilder();
        String permissionHint;
        for(String permission : permissions)
        {
            permissionHint = null;
            // Only storage and microphone permissions have a text, and read and write storage
            // share one string. Any other permission leaves the hint null and adds nothing.
            switch (permission)
            {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionHint = context.getString(R.string.common_permission_storage_purpose);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    permissionHint = context.getString(R.string.common_permission_microphone_purpose);
                    break;
            }

            // A hint already in the builder is skipped. Read storage, write storage and
            // RECORD_AUDIO together give the storage text once and the microphone text once, each
            // followed by a newline.
            if(!TextUtils.isEmpty(permissionHint) && description.indexOf(permissionHint) == -1)
            {
                description.append(permissionHint);
                description.append("\n");
            }
        }

        // 防止不在以上意图情况之内
        if (description.length() == 0)
        {
            description.append("我们需要相关权限来保证应用功能的正常使用。");
        }

        // Trimming removes the newline left after the last hint.
        return description.toString().trim();
    }

    @Override
    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied)
    {
        // Forever-denied permissions win: if there are any, only the settings dialog is shown and
        // the plainly denied list is ignored.
        if(permissionsDeniedForever.size() > 0)
        {
            // 永久拒绝申请权限的，弹窗提示并引导去应用设置页面手动开启权限
            showPermissionDialog(permissionsDeniedForever);
        }
        else
        {
            // 单独提示后台定位权限
            if(permissionsDenied.size() == 1 && Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permissionsDenied.get(0)))
            {
                // Background location gets its own toast only when it is the sole denied
                // permission. Denied together with anything else, it gets the generic toast below.
                ToastUtils.showShort(R.string.common_permission_fail_4);
                return;
            }

            ToastUtils.showShort(R.string.common_permission_fail_1);
        }
    }

    /**
     * Uses whichever activity is on top rather than one passed in. It shows nothing when there is
     * no such activity, or when that activity is finishing or destroyed, because the dialog needs
     * a live window.
     */
    public void showPermissionDialog (List<String> deniedForeverPermission)
    {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        new AlertDialog.Builder(activity)
                .setMessage(getPermissionHint(activity,deniedForeverPermission))
                .setPositiveButton(R.string.common_permission_goto, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens this app's system details page, where the user can turn the
                        // permissions on by hand. No result is awaited here.
                        PermissionUtils.launchAppDetailsSettings();
                    }
                })
                .setNegativeButton(R.string.common_permission_goto_no, new DialogInterface.OnClickListener() {
                    // The negative button only dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * 根据权限列表获取权限提示
     */
    protected String getPermissionHint (Context context, List<String> permissionsDenied)
    {
        // A null list, an empty list and a list with no recognised permission all end in the same
        // fail_2 text.
        if (permissionsDenied == null || permissionsDenied.isEmpty())
            return context.getString(R.string.common_permission_fail_2);
        List<String> hintList = new ArrayList<>();
        String hintInfo;
        for (String permission : permissionsDenied)
        {
            hintInfo = null;
            switch (permission)
            {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    hintInfo = context.getString(R.string.common_permission_storage);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    hintInfo = context.getString(R.string.common_permission_microphone);
                    break;
            }
            // Names are kept in order of first appearance without duplicates, so read and write
            // storage yield one storage name.
            if (!TextUtils.isEmpty(hintInfo) && !hintList.contains(hintInfo))
            {
                hintList.add(hintInfo);
            }
        }
        if (hintList.isEmpty())
            return context.getString(R.string.common_permission_fail_2);
        // 拼接权限名称
        StringBuilder builder = new StringBuilder();
        // Names are joined with the Chinese enumeration comma, so storage and microphone become
        // storage、microphone.
        for (String hint : hintList)
        {
            if (builder.length() == 0)
            {
                builder.append(hint);
            }
            else
            {
                builder.append("、").append(hint);
            }
        }
        builder.append(" ");
        // The joined names plus a trailing space fill the format argument of fail_3.
        return context.getString(R.string.common_permission_fail_3, builder.toString());
    }

}
