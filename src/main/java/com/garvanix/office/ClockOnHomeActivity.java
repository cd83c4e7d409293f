/*
 * Hosts the attendance home screen: a clock-in fragment and a statistics fragment in a ViewPager
 * tied to a bottom RadioGroup. Checking a radio button moves the pager, and selecting a page
 * checks the radio button at the same child index. Both directions depend on the group's children
 * being RadioButtons in the same order as fragmentlist. The fragments are created once in
 * initFragment and served to the pager from that list by the inner adapter.
 */
package com.garvanix.office;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvanix.office.fragment.ClockOnNewFm;
import com.garvanix.office.fragment.StatisticFm;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import quadaVan.GlobalParameter;

/*
 * 考勤插件界面
 */
public class ClockOnHomeActivity extends FragmentActivity implements android.view.View.OnClickListener {
	LinearLayout btn01ll,btn02ll;
	RadioGroup bottomTabGroup;
	ViewPager myViewPager;
	private MyFragmentAdpter myFragmentAdpter;
	/**
	 * List order is page order: index 0 is the clock-in fragment, 1 the statistics fragment.
	 */
	private ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clockon_home);
		GlobalParameter.setStatusBarTemeColor(this);
		initUI();
	}

	private void initUI(){
		((TextView)findViewById(R.id.title_name)).setText(R.string.kaoqin);
		bottomTabGroup = (RadioGroup) findViewById(R.id.tab_menu);
		myViewPager = (ViewPager) findViewById(R.id.my_viewpager);

		findViewById(R.id.title_left_button).setOnClickListener(this);
		bottomTabGroup.setOnCheckedChangeListener(myCheckedChangeListener);
		// Selecting a page checks the group child with the same index, which in turn fires the
		// checked listener; that only asks the pager to show the page it already shows.
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int page, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int page) {
				((RadioButton)bottomTabGroup.getChildAt(page)).setChecked(true);
			}

		});
		initFragment();
	}


	/**
	 * Only the two known radio ids move the pager; any other id is ignored.
	 */
	RadioGroup.OnCheckedChangeListener myCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.radio_button01:
					myViewPager.setCurrentItem(0);
					break;
				case R.id.radio_button02:
					myViewPager.setCurrentItem(1);
					break;
			}
		}
	};

	private void initFragment(){
		ClockOnNewFm clockOnFm = new ClockOnNewFm();
		fragmentlist.add(clockOnFm);

		StatisticFm statisticFm = new StatisticFm();
		fragmentlist.add(statisticFm);

		myFragmentAdpter = new MyFragmentAdpter(getSupportFragmentManager());
		myViewPager.setAdapter(myFragmentAdpter);
		myViewPager.setCurrentItem(0);
	}



//退回界面
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	/**
	 * Returns the same fragment instances from fragmentlist rather than creating new ones for each
	 * position.
	 */
	private class MyFragmentAdpter extends FragmentPagerAdapter{
		public MyFragmentAdpter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentlist.get(position);
		}
		@Override
		public int getCount() {
			return fragmentlist.size();
		}

	}


}
