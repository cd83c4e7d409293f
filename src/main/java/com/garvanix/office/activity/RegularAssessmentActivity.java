/*
 * Shows a three-page assessment screen whose ViewPager is kept in step with a BottomNavigationView
 * in both directions. initUI wires the navigation listener, builds the fragment list and adapter
 * through initFragment, registers a page listener and selects page 0. Tapping a menu item moves
 * the pager to the matching index. Swiping fires onPageSelected, which checks the menu item at the
 * same index. Both directions depend on the menu items and fragmentlist sharing one order.
 */
package com.garvanix.office.activity;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garvanix.office.R;
import com.garvanix.office.fragment.AssessmentFragment;
import com.garvanix.office.fragment.AssessmentMyFragment;
import com.garvanix.office.fragment.SummaryFragment;

import java.util.ArrayList;

import quadaVan.GlobalParameter;

/**
 * 定期考核主页面
 */
public class RegularAssessmentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built in initFragment; it serves pages straight out of fragmentlist, so it must not be used
     * before that list is filled.
     */
    private MyFragmentAdpter myFragmentAdpter;

    /**
     * Index order is page order everywhere: 0 summary, 1 assessment, 2 my. The navigation switch
     * and onPageSelected both assume this order.
     */
    private ArrayList<Fragment> fragmentlist = new ArrayList<>();

    private TextView mTextMessage;
    private BottomNavigationView navigation;

    ViewPager myViewPager;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_cancel) {
            finish();
        }
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initUI() {
        // Sets the status bar for the first page before any page change fires; onPageSelected
        // repeats the same call with false for each of pages 0 to 2.
        GlobalParameter.setAndroidNativeLightStatusBar(this,false);
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // The navigation listener is a field initialised at construction, so it already exists
        // here even though it is declared further down.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        //取消navigation的图标颜色的改变
        navigation.setItemIconTintList(null);
        //初始化ViewPager
        myViewPager = (ViewPager) findViewById(R.id.my_viewpager);
        //初始化Fragment
        initFragment();
        //设置ViewPager的监听
        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //让底部的菜单栏选择状态栏跟着滑动同样变为选择状态
                navigation.getMenu().getItem(position).setChecked(true);
                //切换状态栏的颜色
                switch (position) {
                    case 0:
                        GlobalParameter.setAndroidNativeLightStatusBar(RegularAssessmentActivity.this,false);
                        break;

                    case 1:
                        GlobalParameter.setAndroidNativeLightStatusBar(RegularAssessmentActivity.this,false);
                        break;

                    case 2:
                        GlobalParameter.setAndroidNativeLightStatusBar(RegularAssessmentActivity.this,false);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after initFragment has attached the adapter, so page 0 exists to be selected.
        myViewPager.setCurrentItem(0);
    }

    /**
     * Creates the three pages in index order, then attaches the adapter; the adapter reads
     * fragmentlist, so the list is filled before setAdapter.
     */
    private void initFragment() {
        SummaryFragment f = new SummaryFragment();
        fragmentlist.add(f);
        AssessmentFragment afg = new AssessmentFragment();
        fragmentlist.add(afg);
        AssessmentMyFragment asf = new AssessmentMyFragment();
        fragmentlist.add(asf);
        myFragmentAdpter = new MyFragmentAdpter(getSupportFragmentManager());
        myViewPager.setAdapter(myFragmentAdpter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.regular_assessment_main;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Maps each menu id to a page index; the pager then fires onPageSelected, which checks
            // the same item again. An unknown id returns false, so that item is not marked
            // selected.
            switch (item.getItemId()) {
                case R.id.navigation_summary:
                    myViewPager.setCurrentItem(0);
                    return true;
                case R.id.navigation_home:
                    myViewPager.setCurrentItem(1);
                    return true;
                case R.id.navigation_my:
                    myViewPager.setCurrentItem(2);
                    return true;

            }
            return false;
        }

    };

    /**
     * Fragment 适配器
     */
    private class MyFragmentAdpter extends FragmentPagerAdapter {

        public MyFragmentAdpter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored in fragmentlist; FragmentPagerAdapter asks for a
            // position only when it holds no fragment for it yet.
            return fragmentlist.get(position);
        }

        @Override
        public int getCount() {
            return fragmentlist.size();
        }
    }

}
