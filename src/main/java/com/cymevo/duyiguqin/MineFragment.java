/*
 * Builds the settings screen: it looks up its row views, writes the installed version name into
 * the update row, and routes taps through one click handler. Each text row opens RichTextActivity
 * with a string read from the static MainActivity.mineData; if that string is missing, it shows a
 * toast and calls MainActivity.getData() instead. The update row asks the hosting MainActivity to
 * check for a new package. The mine_head, mine_name, mine_ll_exit and mine_ll_zx views are hidden
 * both on creation and on every resume.
 */
package com.cymevo.duyiguqin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;

public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Root inflated in onCreateView; onActivityCreated finds every row inside it, so it must exist
     * before that callback.
     */
    View contentView;
    CircleImageView mine_head;
    TextView mine_name;
    View mine_ll_gywm, mine_ll_lxwm, mine_ll_gzh, mine_ll_ys, mine_ll_xy, mine_ll_kf, mine_ll_zx, mine_ll_exit;
    View mine_ll_gx;
    TextView mine_tv_gx;
    TextView tv_exit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mine_head = contentView.findViewById(R.id.mine_head);
        mine_name = contentView.findViewById(R.id.mine_name);
        mine_ll_gywm = contentView.findViewById(R.id.mine_ll_gywm);
        mine_ll_lxwm = contentView.findViewById(R.id.mine_ll_lxwm);
        mine_ll_gzh = contentView.findViewById(R.id.mine_ll_gzh);
        mine_ll_ys = contentView.findViewById(R.id.mine_ll_ys);
        mine_ll_xy = contentView.findViewById(R.id.mine_ll_xy);
        mine_ll_kf = contentView.findViewById(R.id.mine_ll_kf);
        mine_ll_zx = contentView.findViewById(R.id.mine_ll_zx);
        mine_ll_exit = contentView.findViewById(R.id.mine_ll_exit);
        mine_ll_gx = contentView.findViewById(R.id.mine_ll_gx);
        mine_tv_gx = contentView.findViewById(R.id.mine_tv_gx);
        tv_exit = contentView.findViewById(R.id.tv_exit);
        // Looks up the app's own package. A NameNotFoundException is only logged, and an empty
        // versionName is skipped, so in both cases the row keeps the text from its layout.
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String appVersionName = packageInfo.versionName; // 版本名
            if (!TextUtils.isEmpty(appVersionName)) {
                mine_tv_gx.setText(appVersionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only seven rows get listeners; mine_ll_exit and mine_ll_zx get none and are hidden
        // below.
        mine_ll_gywm.setOnClickListener(this);
        mine_ll_lxwm.setOnClickListener(this);
        mine_ll_gzh.setOnClickListener(this);
        mine_ll_ys.setOnClickListener(this);
        mine_ll_xy.setOnClickListener(this);
        mine_ll_kf.setOnClickListener(this);
        mine_ll_gx.setOnClickListener(this);
        mine_head.setVisibility(View.GONE);
        mine_name.setVisibility(View.GONE);
        mine_ll_exit.setVisibility(View.GONE);
        mine_ll_zx.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onActivityCreated on first display and again on each return to this
        // screen, so these four views are set to GONE every time.
        mine_head.setVisibility(View.GONE);
        mine_name.setVisibility(View.GONE);
        mine_ll_exit.setVisibility(View.GONE);
        mine_ll_zx.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_ll_gx:
                ToastUtils.showShort("检查更新");
                ((MainActivity) getActivity()).isUpdateApk(true);
                break;
            case R.id.mine_ll_gywm:
                // The other text rows repeat this pattern with their own field. The field is read
                // fresh from the static mineData on every tap, so a value set later is picked up
                // without recreating the fragment. Null data and an empty string both take the
                // toast branch.
                if (MainActivity.mineData != null && !TextUtils.isEmpty(MainActivity.mineData.getAboutInfo())) {
                    RichTextActivity.startActivity(getActivity(), MainActivity.mineData.getAboutInfo());
                } else {
                    ToastUtils.showShort("当前暂无数据");
                    MainActivity.getData();
                }
                break;
            case R.id.mine_ll_gzh:
                if (MainActivity.mineData != null && !TextUtils.isEmpty(MainActivity.mineData.getOfficialInfo())) {
                    RichTextActivity.startActivity(getActivity(), MainActivity.mineData.getOfficialInfo());
                } else {
                    ToastUtils.showShort("当前暂无数据");
                    MainActivity.getData();
                }
                break;
            case R.id.mine_ll_kf:
                if (MainActivity.mineData != null && !TextUtils.isEmpty(MainActivity.mineData.getCustomerService())) {
                    RichTextActivity.startActivity(getActivity(), MainActivity.mineData.getCustomerService());
                } else {
                    ToastUtils.showShort("当前暂无数据");
                    MainActivity.getData();
                }
                break;
            case R.id.mine_ll_lxwm:
                if (MainActivity.mineData != null && !TextUtils.isEmpty(MainActivity.mineData.getContactInfo())) {
                    RichTextActivity.startActivity(getActivity(), MainActivity.mineData.getContactInfo());
                } else {
                    ToastUtils.showShort("当前暂无数据");
                    MainActivity.getData();
                }
                break;
            case R.id.mine_ll_xy:
                if (MainActivity.mineData != null && !TextUtils.isEmpty(MainActivity.mineData.getUserAgreement())) {
                    RichTextActivity.startActivity(getActivity(), MainActivity.mineData.getUserAgreement());
                } else {
                    ToastUtils.showShort("当前暂无数据");
                    MainActivity.getData();
                }
                break;
            case R.id.mine_ll_ys:
                if (MainActivity.mineData != null && !TextUtils.isEmpty(MainActivity.mineData.getPrivacyPolicy())) {
                    RichTextActivity.startActivity(getActivity(), MainActivity.mineData.getPrivacyPolicy());
                } else {
                    ToastUtils.showShort("当前暂无数据");
                    MainActivity.getData();
                }
                break;
        }
    }
}
