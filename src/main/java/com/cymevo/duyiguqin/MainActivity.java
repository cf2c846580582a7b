/*
 * Hosts a two-page ViewPager, with MainFragment and MineFragment, kept in step with a bottom
 * navigation bar that sets the page and the title. onCreate sizes the status-bar spacer, builds
 * the pager, loads the background image, asks for storage permissions and, once granted, calls
 * UserUtil.getYueQi, then calls getData. getData fills the static mineData, which LoginActivity
 * reads for the agreement and privacy texts. Back needs two presses within 2 seconds, tracked by
 * isExit and reset by mHandler. isUpdateApk queries the UPDATE address and shows a reused update
 * dialog on code "200".
 */
package com.cymevo.duyiguqin;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

public  class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener{
    /**
     * Address of the about-info data that getData loads.
     */
    public static  final String MINE_DATA="https://api.app-server.example/du1/system/aboutInfo/1";
    /**
     * Static, so it outlives this activity and is shared with LoginActivity; it stays null until
     * getData gets code "200", and a failed request keeps the previous value.
     */
    public static  MineBean.MineData mineData;
    View main_view_top;
    ImageView img_bg;
    TextView tv_title;
    BottomNavigationView bottomNavigationView;
    ViewPager viewPager;
    private Fragment[] fragments;
    /**
     * Set by the first Back press and cleared by mHandler 2 seconds later.
     */
    private boolean isExit;
    AlertDialog updateDialog;
    /**
     * Every message clears isExit; exit posts the only one, delayed by 2000 ms.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    /**
     * Address queried by isUpdateApk.
     */
    private final String UPDATE="https://api.app-server.example/du1/system/account/register";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusNavBarUtil.transparentStatusBar(getWindow());
        StatusNavBarUtil.transparentNavBar(getWindow());
        setContentView(R.layout.activity_main);
        main_view_top = findViewById(R.id.main_view_top);
        tv_title = findViewById(R.id.tv_title);
        img_bg = findViewById(R.id.img_bg);
        viewPager = findViewById(R.id.viewPager);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        setStatusBarHeight();
        initviews();
        Glide.with(this).load(R.mipmap.home_bg)
                .placeholder(R.mipmap.home_bg)
                .error(R.mipmap.home_bg).centerCrop().into(img_bg);
        PermissionCallback.requestWithPurpose(this, new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                // getYueQi runs only when the granted list is non-empty.
                if(permissions!=null&&permissions.size()>0){
                    UserUtil.getInstance().getYueQi(MainActivity.this,this,false);
                }
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs on every creation, so mineData is refreshed each time this activity starts.
        getData();
    }
    /**
     * Static and untagged, so onDestroy does not cancel it; it only writes the static mineData.
     */
    public static void getData(){
        OkGo.<String>get(MINE_DATA).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Parse errors are caught and printed, leaving mineData unchanged.
                try {
                    if (response != null) {
                        if (response.isSuccessful()) {
                            MineBean mineBean = GsonUtils.fromJson(response.body(), MineBean.class);
                            if (mineBean != null) {
                                if (TextUtils.equals(mineBean.getCode(), "200")) {
                                    mineData=mineBean.getData();
                                }
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }
    /**
     * The fragments are created once and the adapter hands back the same instances; index 0
     * matches metro_buttom_item1 and index 1 matches metro_buttom_item2, in both onPageSelected
     * and onNavigationItemSelected.
     */
    protected void initviews() {
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        fragments = new Fragment[]{
                new MainFragment(),
                new MineFragment()
        };

        FragmentPagerAdapter homeFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments[i];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

        };
        viewPager.setAdapter(homeFragmentPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar in step when the user swipes between pages.
                switch (position) {
                    case 0:
                        bottomNavigationView.setSelectedItemId(R.id.metro_buttom_item1);
                        break;
                    case 1:
                        bottomNavigationView.setSelectedItemId(R.id.metro_buttom_item2);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void setStatusBarHeight() {
        // The cast expects main_view_top to sit in a ConstraintLayout; the spacer then matches the
        // status bar height.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) main_view_top.getLayoutParams();
        layoutParams.height = StatusNavBarUtil.getStatusBarHeight(this);
        main_view_top.setLayoutParams(layoutParams);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to exit and reported as not handled; every other key takes the default
        // path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * For example, a press at 0 s sets isExit and shows the toast; a second press before 2 s opens
     * the home screen and ends the process with System.exit(0); after 2 s mHandler clears isExit,
     * so the next press counts as a first press again.
     */
    public void exit() {

        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each known item sets the title and moves the pager to its page; any other id returns
        // false.
        item.setChecked(true);
        switch (item.getItemId()) {
            case R.id.metro_buttom_item1:
                tv_title.setText("度一古琴");
                viewPager.setCurrentItem(0);
                return true;
            case R.id.metro_buttom_item2:
                tv_title.setText("我的");
                viewPager.setCurrentItem(1);
                return true;
        }
        return false;
    }
    /**
     * isTiShi decides whether failure text is toasted after a reply; onError toasts in every case.
     * Code "200" shows the update dialog and returns before any toast.
     */
    public  void isUpdateApk(boolean isTiShi){
        OkGo.<String>get(UPDATE).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            runOnUiThread(()->{
                                String msg="检查更新失败";
                                if (response != null) {
                                    if (response.isSuccessful()) {
                                        YzmBean yzmBean= GsonUtils.fromJson(response.body(),YzmBean.class);
                                        if(yzmBean!=null){
                                            if(TextUtils.equals(yzmBean.getCode(),"200")){
                                                showUpdateDialog();
                                                return;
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
                                if(isTiShi) {
                                    ToastUtils.showShort(msg);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showShort("检查更新失败");
                    }
                });
    }
    private void showUpdateDialog() {
        // Built once and reused; the window is a centred 300 dp square.
        if (updateDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
            builder.setView(view);
            updateDialog = builder.create();
            Window window = updateDialog.getWindow();
            WindowManager.LayoutParams lp =  window.getAttributes();
            lp.gravity = Gravity.CENTER; //可设置dialog的位置
            lp.width = SizeUtils.dp2px(300); //宽高可设置具体大小
            lp.height = SizeUtils.dp2px(300);
            window.setAttributes(lp);

        }
        updateDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An update check still in flight gives no callback into this activity.
        OkGo.getInstance().cancelTag(this);
    }
}
