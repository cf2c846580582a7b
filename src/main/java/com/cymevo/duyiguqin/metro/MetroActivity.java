/*
 * Hosts three fragments in one container and switches between them from a bottom navigation bar; a
 * back view closes the screen. initviews builds the fragment array and adds the first fragment.
 * onNavigationItemSelected maps each menu item to an index, and switchFragment shows that fragment
 * and hides the previous one. lastFragment must match the fragment the FragmentManager actually
 * displays, because switchFragment hides by that index.
 */
package com.cymevo.duyiguqin.metro;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cymevo.duyiguqin.R;
import com.cymevo.duyiguqin.StatusNavBarUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MetroActivity extends AppCompatActivity implements
        BottomNavigationView.OnNavigationItemSelectedListener {
    private Fragment[] fragments;
    private int lastFragment = 0;
    View view_top;
    View view_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusNavBarUtil.transparentStatusBar(getWindow());
        StatusNavBarUtil.transparentNavBar(getWindow());
        setContentView(R.layout.activity_metro_main);
        view_top = findViewById(R.id.view_top);
        view_back = findViewById(R.id.view_back);
        setStatusBarHeight();
        initviews();
        view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sizes the top spacer view to the status bar height from StatusNavBarUtil, so the content
     * below it starts under the bar.
     */
    private void setStatusBarHeight() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view_top.getLayoutParams();
        layoutParams.height = StatusNavBarUtil.getStatusBarHeight(this);
        view_top.setLayoutParams(layoutParams);
    }

    protected void initviews() {
        BottomNavigationView view = this.find(R.id.bottomNavigationView);
        view.setOnNavigationItemSelectedListener(this);
        // Only the first fragment is added here; the others are added on first selection. This
        // matches lastFragment starting at 0. After a recreation the restored fragments are taken
        // up instead, and the shown one is lastFragment.
        fragments = new Fragment[]{new HomeFragment(), new SecondFragment(), new ThirdFragment()};
        FragmentManager fm = this.getSupportFragmentManager();
        for (int i = 0; i < fragments.length; i++) {
            // The tags are the array index as a string, the same tags switchFragment uses when it
            // adds a fragment, so each restored fragment maps back to its slot.
            Fragment restored = fm.findFragmentByTag(String.valueOf(i));
            if (restored != null) {
                fragments[i] = restored;
                if (!restored.isHidden()) {
                    lastFragment = i;
                }
            }
        }
        if (!fragments[0].isAdded()) {
            fm.beginTransaction()
                    .add(R.id.metro_frame, fragments[0], "0")
                    .commit();
        }
    }

    /**
     * Only the back button id does anything; other ids fall through.
     */
    public void metroClick(View view) {
        switch (view.getId()) {
            case R.id.metro_btn_back:
                finish();
                break;
        }
    }

    /**
     * A wrong target type fails with ClassCastException at the call site.
     */
    protected <T extends View> T find(int id) {
        return this.findViewById(id);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Checked here by hand because returning false below tells the navigation view not to
        // select the item itself.
        item.setChecked(true);
        switch (item.getItemId()) {
            case R.id.metro_buttom_item1:
                switchFragment(0);
                break;
            case R.id.metro_buttom_item2:
                switchFragment(1);
                break;
            case R.id.metro_buttom_item3:
                switchFragment(2);
                break;
        }
        return false;
    }
    private void switchFragment(int currentFragment) {
        // Selecting the tab already shown does nothing.
        if (lastFragment == currentFragment) {
            return;
        }
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A fragment is added with its index as tag on its first selection and only shown after
        // that.
        if (!fragments[currentFragment].isAdded()) {
            transaction.add(R.id.metro_frame, fragments[currentFragment], String.valueOf(currentFragment));
        } else {
            transaction.show(fragments[currentFragment]);
        }
        // commitAllowingStateLoss lets the switch go through after state is saved, but then the
        // change can be lost if the activity is recreated.
        transaction.hide(fragments[lastFragment]).commitAllowingStateLoss();
        lastFragment = currentFragment;
    }
}
