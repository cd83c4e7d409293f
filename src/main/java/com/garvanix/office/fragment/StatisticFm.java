/*
 * Shows the signed-in user's attendance statistics for one month as a grid, with a spinner that
 * picks the current month or an earlier one. getData starts a ServersDataEx request on a plain
 * thread, and the reply comes back through the fragment's Handler. The Handler parses the reply
 * with fastjson into aData, and setList expands it into eleven labelled rows for MyAdapter.
 * curMonth stays fixed at the month the view was built, while showYearMonth follows the spinner
 * and is handed to ClockMonthAc. dataList stays null until the first successful load, which is
 * triggered when the fragment becomes visible.
 */
package com.garvanix.office.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.client.AppApplication;
import com.welbefen.client.AppConstants;
import com.welbefen.client.widget.RoundImageView;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.pulltorefresh.library.PullToRefreshBase;
import com.welbefen.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvanix.office.ClockMonthAc;
import com.garvanix.office.R;

import java.util.ArrayList;

import quadaVan.AnalysisData;
import quadaVan.GlobalParameter;
import quadaVan.MyDialog;
import quadaVan.ServersDataEx;
import quadaVan.ZuJian;

public class StatisticFm extends Fragment implements View.OnClickListener {
	PullToRefreshScrollView myPullView;
	Handler handler;
	Context context;
	AppApplication myApp;
	ArrayList<AnalysisData> dataList;
	RoundImageView headIm;
	TextView name, average_hours;
	Dialog dialog;
	MyAdapter myAdapter;
	GridView grid_view;
	MXCurrentUser user;
	String curMonth, showYearMonth;
	/**
	 * Intent extra key under which onClick passes the selected yyyyMM month to ClockMonthAc.
	 */
	public static String SHOW_MONTH = "SHOW_YEAR_MONTH";
	View view, loadingView;
	Spinner mySpinner;
	Button button;
	/**
	 * aData holds the last parsed reply; it stays null until a reply parses, and onClick tests for
	 * that.
	 */
	AnalysisData aData, aPData;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.look_month_btn) {
			// The raw data of the last reply goes through the application object instead of the
			// Intent; "[]" is sent when nothing has loaded yet.
			myApp.setTmpStr(aData == null ? "[]" : aData.getData());
			Intent intent = new Intent(context, ClockMonthAc.class);
			intent.putExtra(SHOW_MONTH, showYearMonth);
			startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.statistic_page_ly, container, false);
		initUI();
		return view;
	}

	private void initUI() {
		context = getActivity();
		myApp = (AppApplication) context.getApplicationContext();
		dialog = MyDialog.newProgressDialog(context);
		user = MXAPI.getInstance(context).currentUser();
		myPullView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_v);
		headIm = (RoundImageView) view.findViewById(R.id.head_pic);
		name = (TextView) view.findViewById(R.id.name_and_memo);
		mySpinner = (Spinner) view.findViewById(R.id.spinner01);
		average_hours = (TextView) view.findViewById(R.id.average_hours);
		button = (Button) view.findViewById(R.id.look_month_btn);
		grid_view = (GridView) view.findViewById(R.id.grid_view);
		button.setOnClickListener(this);
		myPullView.setPullToRefreshEnabled(false);// 屏蔽下拉刷新功能
		myPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getData(curMonth);
				System.out.println("TAG 这是a44444");
			}
		});
		// Created on the UI thread, so replies posted from the request thread run here; the
		// isAdded check drops replies that arrive after the fragment has been detached.
		handler = new Handler() {// 默认handler
			public void handleMessage(Message msg) {
				if (context != null && isAdded()) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// Every reply, including errors, dismisses the progress dialog and hides the
					// loading view.
					visibleLoadingView(false);
					switch (msg.what) {
					// Code 11 only produces the network-unavailable toast.
					case 11:
						GlobalParameter.showToast(context,
								getString(R.string.net_work_not_use));
						break;
					// 32 is the code getData passes to ServersDataEx, so this branch handles the
					// statistics reply; text without "{" is treated as a server error.
					case 32:
						String dataStr = msg.obj.toString();
						if (dataStr.contains("{")) {
							try {
								aData = JSON.parseObject(dataStr,
										AnalysisData.class);
								// A parsed reply whose flag is false shows the
								// contact-administrator toast and leaves the grid unchanged.
								if (!aData.isFlag()) {
									GlobalParameter.showToast(context,
											getString(R.string.contact_admin));
									return;
								}
								setList();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context,
										getString(R.string.page_load_failed_tip),
										Toast.LENGTH_SHORT).show();
								return;
							}
						} else {
							GlobalParameter.showToast(context,
									getString(R.string.server_error));
						}
						break;
					default:
						GlobalParameter.showToast(context,
								getString(R.string.server_error));
						break;
					}
				}
			}
		};
		visibleLoadingView(true);
		// The first six characters of the date number are taken as year (4 digits) and month (2
		// digits).
		curMonth = GlobalParameter.getCurrentDateNumb().substring(0, 6);
		int year = Integer.parseInt((showYearMonth = curMonth).substring(0, 4));
		int month = Integer.parseInt(curMonth.substring(4, 6));
		// Holds the current month plus one entry per earlier month, back to the same month of the
		// previous year. In March it gets four entries: March, February, January and then December
		// of the previous year.
		final String[] finalSpData = new String[month + 1];
		for (int i = 0; i < finalSpData.length; i++) {
			finalSpData[i] = year + "年" + month + "月";
			// January wraps to December of the year before.
			if (month == 1) {
				month = 12;
				year--;
			} else
				month--;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.s_view_spinner_first_tv_layout, finalSpData) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				// Each drop-down row is inflated fresh and checked only when it is the spinner's
				// current selection.
				View view = View.inflate(getContext(),
						R.layout.s_view_spinner_item_layout, null);
				TextView label_tv = (TextView) view
						.findViewById(R.id.spinner_item_label);
				ImageView iview = (ImageView) view
						.findViewById(R.id.spinner_item_checked_image);
				label_tv.setText(finalSpData[position]);
				if (mySpinner.getSelectedItemPosition() == position)
					iview.setImageResource(R.drawable.check_selected);
				else
					iview.setImageResource(R.drawable.check_unselect);
				return view;
			}
		};
		mySpinner.setAdapter(adapter);
		mySpinner.setSelection(0, true);// 必须放在Adapter设置之后
		mySpinner.setOnItemSelectedListener(mySelectChangeListener);
	}

	AdapterView.OnItemSelectedListener mySelectChangeListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View itemView, int position,
				long id) {
			// Counts back position months from curMonth with the same January wrap as the label
			// list. For example, position 2 from March gives January, and showYearMonth becomes
			// the year followed by "01".
			int year = Integer.parseInt(curMonth.substring(0, 4));
			int month = Integer.parseInt(curMonth.substring(4, 6));
			for (int i = 0; i < position; i++) {
				if (month == 1) {
					month = 12;
					year--;
				} else
					month--;
			}
			showYearMonth = year + GlobalParameter.getTwoIntStr(month);
			// Requests are sent only while GlobalParameter.isWithinLimits(60, 11) returns true;
			// otherwise the user gets the too-frequent toast.
			if (GlobalParameter.isWithinLimits(60, 11)) {
				// Until setList has built dataList, selection callbacks send no request, so the
				// first load comes only from setUserVisibleHint.
				if (dataList != null)
					getData(showYearMonth);
			} else {
				GlobalParameter.showToast(context,
						getString(R.string.too_frequent));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private void getData(String str) {
		if (user == null) {
			GlobalParameter.showToast(context, "用户验证失败，请重新登录...");
			return;
		}
		dialog.show();
		// The relative path carries the login name and the yyyyMM month.
		String url = "xdl/getMobileCheckStatis.do?userid=" + user.getLoginName()
				+ "&curmonth=" + str;
		ServersDataEx severData = new ServersDataEx(handler, 32, url);
		new Thread(severData).start();
	}

	private void setList() {
		if (user != null) {
			updateAvatar(user);
		}
		// text and text2 are parallel arrays of eleven labels and values; their order also sets
		// each row's orderNumb.
		String[] text = new String[] { "出勤天数", "正常打卡", "外勤打卡", "早退", "缺卡", "迟到",
				"旷工", "休息", "出差", "外出", "请假" };
		String[] text2 = new String[] { aData.getCqts(), aData.getZcts(),
				aData.getWqdkcs(), aData.getZtcs(), aData.getQkts(),
				aData.getSbcd(), aData.getQgts(), aData.getXxts(),
				aData.getChuChaiDays(), aData.getWaiChuDays(),
				aData.getQingJiaDays() };
		String temp;
		if (dataList == null)
			dataList = new ArrayList<AnalysisData>();
		else
			dataList.clear();
		for (int i = 0; i < text.length; i++) {
			AnalysisData data = new AnalysisData();
			// Rows 0, 1 and 7 to 10 get the day unit; rows 2 to 6 (field clock-ins, early leave,
			// missed clock-ins, late, absent) get the count unit.
			temp = (i < 2 || i > 6) ? "天" : "次";
			data.setOrderNumb(i);
			data.setAttStatusName(text[i]);
			data.setRecordDate(text2[i] + temp);
			dataList.add(data);
		}
		// A missing or empty average hides the line entirely rather than showing an empty label.
		if (aData.getAverWorkTimes() == null
				|| aData.getAverWorkTimes().isEmpty())
			average_hours.setVisibility(View.GONE);// 将控件从布局中去掉
		else {
			average_hours.setVisibility(View.VISIBLE);// 恢复控件在布局中的位置
			average_hours.setText("本月平均工时：" + aData.getAverWorkTimes());
		}
		// After the first load the existing adapter is pointed at the refilled list, so the grid
		// is never given a second adapter.
		if (grid_view != null && grid_view.getAdapter() != null) {
			// 如果已经把Adapter加载到了GridView,那么直接显示在GridView(ListView)即可,
			myAdapter.arrayList = dataList;
			myAdapter.notifyDataSetChanged();// 去刷新显示你现在传递过来的adapter
		} else {// 否则，如果没有放到GridView,重新创建Adapter来加入到GridView
			myAdapter = new MyAdapter(context, dataList);
			grid_view.setAdapter(myAdapter);
		}
		// Runs after every data change, so the helper sees the current rows.
		GlobalParameter.setAbsLvHeightBasedOnChildren(grid_view, 2,
				(int) getResources().getDimension(R.dimen.activity_vertical_margin) + 2);
	}

	private void updateAvatar(MXCurrentUser user) {
		// Falls back to the default group name when the application has no data or the name is
		// null or empty.
		String teamName = myApp.getaData() != null ? myApp.getaData()
				.getTeamName() : "考勤01";
		if (teamName == null || teamName.isEmpty()) {
			teamName = "考勤01";
		}
		String str = user.getName() + "\n" + "考勤组:" + teamName;
		// The first newline splits the two-line text. Before it, the name gets the larger size;
		// from it onward, the group line gets grey and the smaller size.
		int index = str.indexOf("\n");
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(str);

		// 设置第一个值的字号
		strBuilder.setSpan(
				new AbsoluteSizeSpan(
						(int) getResources().getDimension(
								R.dimen.name_textsize)), 0, index,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 设置第二个值的颜色为灰色
		strBuilder.setSpan(new ForegroundColorSpan(Color
				.parseColor("#707070")), index, str.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		// 设置第二个值的字号
		strBuilder.setSpan(
				new AbsoluteSizeSpan((int) getResources().getDimension(
						R.dimen.kaoqin_state_text_size)), index, str.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		name.setText(strBuilder);
		// The avatar is loaded asynchronously by the shared ImageLoader with the app-wide avatar
		// options.
		ImageLoader.getInstance().displayImage(user.getAvatarUrl(), headIm,
				AppConstants.USER_GESTURE_AVATAR_OPTIONS,
				AppConstants.animateFirstListener);
	}

	private void visibleLoadingView(final boolean loading) {
		if (loading) {
			// A ViewStub can be inflated only once, so the inflated view is cached and only its
			// visibility toggles afterwards.
			if (loadingView == null) {
				loadingView = ((ViewStub) view.findViewById(R.id.stubview))
						.inflate();
			}
			loadingView.setVisibility(View.VISIBLE);
		} else {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Grid adapter over the rows built by setList; setList may swap arrayList and then call
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater;
		public ArrayList<AnalysisData> arrayList;
		public AnalysisData data;
		String tmp;

		public MyAdapter(Context context, ArrayList<AnalysisData> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
			this.layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return arrayList.size();
		}

		public Object getItem(int position) {
			return arrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZuJian viewHolder = null;
			// Views are built once per recycled row, and the ZuJian tag caches their lookups.
			if (convertView == null) {
				viewHolder = new ZuJian();
				convertView = layoutInflater.inflate(
						R.layout.clock_statistic_row, null);
				viewHolder.view01 = convertView.findViewById(R.id.line_view);
				viewHolder.textview01 = (TextView) convertView
						.findViewById(R.id.memo_text);
				viewHolder.textview02 = (TextView) convertView
						.findViewById(R.id.numb_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ZuJian) convertView.getTag();
			}
			// Only the first two rows (attendance days and normal clock-ins) use the title colour;
			// all other rows use light orange.
			int resid = arrayList.get(position).getOrderNumb() < 2 ? R.color.menu_title_back
					: R.color.light_orange;//需要改颜色时，在这里随两个特殊位置来改
			viewHolder.view01.setBackgroundColor(getResources().getColor(resid));
			// A null name or value shows the placeholder text instead.
			tmp = arrayList.get(position).getAttStatusName() == null ? "暂无"
					: arrayList.get(position).getAttStatusName();
			viewHolder.textview01.setText(tmp);

			tmp = arrayList.get(position).getRecordDate() != null ? arrayList
					.get(position).getRecordDate() : "暂无";
			viewHolder.textview02.setText(tmp);

			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads the current month the first time the page becomes visible with nothing loaded;
		// later visits keep the shown data.
		if (isVisibleToUser && dataList == null) {
			getData(curMonth);
		}
	}

	/**
	 * Waits 1.5 seconds in the background, then ends the pull-to-refresh indicator on the UI
	 * thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			String[] mStrings = { "bushi", "fwf" };
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 刷新完成
			myPullView.setRefreshing(false);
			super.onPostExecute(result);
		}
	}
}
