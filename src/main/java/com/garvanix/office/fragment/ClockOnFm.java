/*
 * Runs an attendance clock-in screen. The flow starts when the server's check record for the
 * current user arrives and `setList` parses it: it reads today's clock records and the
 * attendance-point configs, picks the morning or evening slot, and starts a one-second clock
 * seeded from the server time. Tapping the clock button locates the device, first by matching the
 * connected Wi-Fi BSSID and otherwise through the AMap location client. When locating finishes,
 * `locationDidEnd` shows the result and, for a tap, posts a record whose state letter depends on
 * slot, area and time. The main-thread `handler` routes background-thread replies by message code,
 * and shared fields such as `flag`, `curConfig`, `isInWorkArea` and `curDTime` carry state between
 * these steps.
 */
package com.garvanix.office.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.welbefen.client.AppConstants;
import com.welbefen.client.widget.RoundImageView;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.pulltorefresh.library.PullToRefreshBase;
import com.welbefen.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvanix.office.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import quadaVan.AnalysisData;
import quadaVan.GlobalParameter;
import quadaVan.MyDialog;
import quadaVan.ServersDataEx;
import quadaVan.tool.LocationTool;

/**
 * Doubles as a click listener for the head picture and clock button, and as a Runnable whose loop
 * posts the formatted wall-clock time as message 100.
 */
public class ClockOnFm extends Fragment implements View.OnClickListener,Runnable {

	View view;
	Context context;
	TextView memo_text,time_text,location_result_text,flag_01,flag_02,name,everydayWord;
	PullToRefreshScrollView myPullView;
	Handler handler;
	AnalysisData aData,aPData;
	MXCurrentUser user;
	ArrayList<AnalysisData> datas;
	Boolean isMorning=true;
	/**
	 * True from a clock-button tap until the clock reply is handled. `locationDidEnd` only posts a
	 * record while it is set.
	 */
	Boolean isPostData=false;
	/**
	 * `flag` counts today's records from the server: 0 for none, 1 for one, 2 for two or more.
	 * `postData` treats 0 as the morning check-in and anything else as the evening check-out.
	 */
	int curClockState=0,flag=0;

	RoundImageView headIm;
	ImageView scan_anim_im;
	TextView clockon_time_text_01,clockon_time_text_02,location_text_01,location_text_02,kaoqin_state_text_01,kaoqin_state_text_02;
	ArrayList<TextView> flags,clockon_time_texts,location_texts,kaoqin_state_texts;

	ArrayList<AnalysisData> ptConfigs;
	/**
	 * Attendance point used for time comparisons. `setList` sets it to the last parsed config, and
	 * `location` replaces it with whichever point matched by Wi-Fi or distance.
	 */
	AnalysisData curConfig;

	/**
	 * Filled by `location` and sent by `postData`. The Wi-Fi path sets only `macAdress` and
	 * `adressMemmo`, and the GPS path sets only the coordinates and `adressMemmo`.
	 */
	String longitude,latitude,adressMemmo,macAdress;

	Boolean isInWorkArea,isWifiClock;
	LinearLayout clockon_btn;

	Thread newThread;

	Timer timer;
	TimerTask timerTask;

	/**
	 * Wall-clock millis of the last clock-button tap. The timeout in `startClock` and the
	 * two-second minimum in `locationEnd` both measure from it.
	 */
	long timeSince1970;

	/**
	 * Server-relative time of day in seconds, advanced by the timer. For example, 30600 formats as
	 * 08:30:00.
	 */
	int curDTime;

	/**
	 * Millis at `onPause`, so that `onResume` can add the paused seconds back to `curDTime`.
	 */
	long pauseTime;


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.clockon_btn_ll:
				// Marks this location run as a real clock-in, so the post happens once locating
				// ends.
				isPostData=true;
				switchLocationAnim(true);
				// Must be set before `location()`, because a Wi-Fi match calls `locationEnd`
				// synchronously and measures elapsed time from this value.
				timeSince1970=System.currentTimeMillis();
				location();
				break;
			case R.id.head_pic:
				MXWebActivity.loadUrl(context, "file:///android_asset/test.html");
				break;
		}
	}

	View clockBtnView;

	/**
	 * Toggles between the spinning scan image with "locating" text and the normal memo. Other
	 * methods test `memo_text` for INVISIBLE to detect that a locating run is in progress.
	 */
	private void switchLocationAnim(boolean isAnim){
		if(scan_anim_im==null){
			return;
		}
		if(isAnim){
			scan_anim_im.setVisibility(View.VISIBLE);
			memo_text.setVisibility(View.INVISIBLE);
			time_text.setText("定位中...");
			Animation rotate = AnimationUtils.loadAnimation(context,R.anim.rotate_self);
			LinearInterpolator lin = new LinearInterpolator();
			rotate.setInterpolator(lin);
			scan_anim_im.startAnimation(rotate);
		}else{
			memo_text.setVisibility(View.VISIBLE);
			scan_anim_im.clearAnimation();
			scan_anim_im.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// `initUI` finishes by calling `getData`, so the server request starts as soon as the view
		// is built.
		view=inflater.inflate(R.layout.clockon_page_ly, container, false);
		initUI();
		return view;
	}

	/**
	 * Collects each pair of row views into index-aligned lists. Index 0 is the check-in row and
	 * index 1 the check-out row, as used by `waitClock` and `showClockInfo`.
	 */
	private void initUI() {
		context=getActivity();
		user= MXAPI.getInstance(context).currentUser();
		myPullView=(PullToRefreshScrollView)view.findViewById(R.id.pull_refresh_v);
		flag_01=(TextView)view.findViewById(R.id.flag);
		flag_02=(TextView)view.findViewById(R.id.flag_02);
		headIm=(RoundImageView)view.findViewById(R.id.head_pic);
		headIm.setOnClickListener(this);
		name=(TextView)view.findViewById(R.id.name_and_memo);
		everydayWord=(TextView)view.findViewById(R.id.everyday_word);

		clockon_time_text_01=(TextView)view.findViewById(R.id.clockon_time_text);
		clockon_time_text_02=(TextView)view.findViewById(R.id.clockon_time_text_02);
		location_text_01=(TextView)view.findViewById(R.id.location_text);
		location_text_02=(TextView)view.findViewById(R.id.location_text_02);
		kaoqin_state_text_01=(TextView)view.findViewById(R.id.kaoqin_state_text);
		kaoqin_state_text_02=(TextView)view.findViewById(R.id.kaoqin_state_text_02);


		flags=new ArrayList<>();
		flags.add(flag_01);
		flags.add(flag_02);
		clockon_time_texts=new ArrayList<>();
		clockon_time_texts.add(clockon_time_text_01);
		clockon_time_texts.add(clockon_time_text_02);
		location_texts=new ArrayList<>();
		location_texts.add(location_text_01);
		location_texts.add(location_text_02);
		kaoqin_state_texts=new ArrayList<>();
		kaoqin_state_texts.add(kaoqin_state_text_01);
		kaoqin_state_texts.add(kaoqin_state_text_02);

		// Pull is disabled here, so the refresh listener below only fires if pulling is enabled
		// elsewhere.
		myPullView.setPullToRefreshEnabled(false);
		myPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				GetDataTask getDataTask = new GetDataTask();
				// Execute the AsyncTask
				getDataTask.execute();
				System.out.println("TAG 这是c");
			}
		});

		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Replies can arrive after the fragment detaches, and `getString` needs an
				// attached fragment, so such messages are dropped.
				if(context==null || !isAdded()){
					return;
				}
				switch (msg.what){
					case 11:
						GlobalParameter.showToast(context, getString(R.string.net_work_not_use));
						break;
					case 32:
						String getJson=msg.obj.toString();
						// A reply without "{" is treated as a server error rather than parsed. A
						// parsed reply with a false flag shows the network toast and stops before
						// `setList`.
						if (getJson.contains("{")){
							try {
								aData = JSON.parseObject(getJson, AnalysisData.class);
								if(!aData.isFlag()){
									GlobalParameter.showToast(context,getString(R.string.net_work_not_use));
									return;
								}
								setList();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context,getString(R.string.page_load_failed_tip),Toast.LENGTH_SHORT).show();
							}
						}else{
							GlobalParameter.showToast(context, getString(R.string.server_error));
						}
						break;
					case 2://打卡识别结果

						String resultStr=msg.obj.toString();
						if (resultStr.contains("{")){
							try {
								// Only a tap-driven post shows the success dialog. It then clears
								// the flag and refetches, so `setList` redraws with the new
								// record.
								if(isPostData){
									showClockDone();
									isPostData=false;
									getData();
								}
							} catch (Exception e) {
								e.printStackTrace();
								GlobalParameter.showToast(context, getString(R.string.page_load_failed_tip));
							}
						}else{
							GlobalParameter.showToast(context, getString(R.string.server_error));
						}
						break;
					case 100:
						time_text.setText((String) msg.obj);
						break;
					default:
						GlobalParameter.showToast(context, getString(R.string.server_error));
						break;
				}
			}
		};
		getData();
	}

	/**
	 * Sends the user's login name as a query parameter on a background thread, passing the handler
	 * and code 32 so that case 32 above parses the reply.
	 */
	private void getData() {
		if(user==null){
			GlobalParameter.showToast(context, "用户验证失败，请重新登录...");
			return;
		}
		String url="xdl/getMobileCheckById.do?usercode="+user.getLoginName();
				ServersDataEx  severD=new ServersDataEx(
				handler,
				32,
				url
		);
		new Thread(severD).start();
	}
	/**
	 * Outside the attendance area, the user must confirm a dialog and the text typed into its
	 * EditText becomes the description. Inside the area, the post goes out at once with an empty
	 * description.
	 */
	private void postData02(){
		if(user==null){
			GlobalParameter.showToast(context, "用户验证失败，请重新登录...");
			return;
		}
		if(!isInWorkArea){//当前不在考勤范围内，请填写备注
			final Object[] obj= MyDialog.returnLDialog(context,"外勤打卡","","备注","取消","确定",false);
			((View)obj[0]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Dialog)obj[1]).dismiss();
					postData(((EditText) obj[3]).getText().toString());
				}
			});
		}else{
			postData("");
		}
	}
	private void postData(String desStr){
		Log.d("TAG", "aData.getCurdate():"+aData.getCurdate());
		String timeStr=GlobalParameter.removeTime(aData.getCurdate());
		// Joins the server's date part with the local clock seconds. For example, a server date of
		// 2024-05-06 and `curDTime` 30615 give "2024-05-06 08:30:15", which is compared with the
		// configured begin or end time.
		String datetime=timeStr+" "+getStringTime(curDTime);
		String state="";
		// Picks one of eight state letters: C or A for check-in inside the area and L or K outside
		// it, then B or D for check-out inside and M or N outside. The boolean from
		// `compareStrData` decides within each pair.
		if(flag==0){//上班签到
			if(isInWorkArea){
				if(GlobalParameter.compareStrData(datetime,timeStr+" "+curConfig.getBegindate())){
					state="C";
				}else{
					state="A";
				}
			}else{
				if(GlobalParameter.compareStrData(datetime,timeStr+" "+curConfig.getBegindate())){
					state="L";
				}else{
					state="K";
				}
			}
		}else{//下班签到
			if(isInWorkArea){
				if(GlobalParameter.compareStrData(datetime,timeStr+" "+curConfig.getEnddate())){
					state="B";
				}else{
					state="D";
				}
			}else{
				if(GlobalParameter.compareStrData(datetime,timeStr+" "+curConfig.getEnddate())){
					state="M";
				}else{
					state="N";
				}
			}
		}
		aPData=null;
		aPData=new AnalysisData();
		aPData.setUserid(user.getLoginName());
		aPData.setMac(macAdress);
		aPData.setJd(longitude);
		aPData.setWd(latitude);
		aPData.setSite(adressMemmo);
		aPData.setState(state);
		// Type "A" marks a Wi-Fi clock and "B" a location clock, the same letter that
		// `showClockInfo` reads back to pick the row icon.
		aPData.setType(isWifiClock?"A":"B");
		aPData.setDescription(desStr);
		ServersDataEx  severD=new ServersDataEx(
				handler,
				34,
				aPData
		);
		new Thread(severD).start();
	}
	/**
	 * Formats the local clock time with a dummy date prefix so that `onlyHourMin` receives a
	 * date-time shaped string.
	 */
	private void showClockDone(){
		String importStr=flag==0?"上班":"下班";
		String tipStr=importStr+":"+GlobalParameter.onlyHourMin("2 "+getStringTime(curDTime));
		final Object[] obj=MyDialog.returnLDialog(context,"打卡成功",tipStr,null,null,"确定",false);
		((View)obj[0]).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Dialog)obj[1]).dismiss();
			}
		});
	}

	/**
	 * Only waits 1.5 seconds and then ends the refresh indicator. The returned array is not read.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			return new String[] {"bushi","fwf"};
		}
		@Override
		protected void onPostExecute(String[] result) {
			myPullView.setRefreshing(false);
			super.onPostExecute(result);
		}
	}
	/**
	 * Requires `aData` to have been parsed by handler case 32, because it reads the current date,
	 * records and configs from it.
	 */
	private void setList(){
		if(user!=null){
			updateAvatar(user);
		}
		String todayDate=GlobalParameter.removeTime(aData.getCurdate());
		// Set from a comparison against 14:00 on the server's date. The switch below decides by
		// `flag`, not by this field.
		isMorning=!GlobalParameter.compareStrData(aData.getCurdate(),todayDate+" 14:00:00");//当前小于下午2.00
		//记录
		if(aData.getData()==null || aData.getData().equals("") || aData.getData().equals("[]")){
			//今日未打卡
		}else{
			// Each array element is re-serialised and parsed again as AnalysisData, so `datas`
			// keeps the server's order: index 0 is the first clock of the day.
			JSONArray jay= JSON.parseArray(aData.getData());
			datas=new ArrayList<>();
			for(int i=0;i<jay.size();i++){
				AnalysisData dd= JSON.parseObject(jay.get(i).toString(),AnalysisData.class);
				datas.add(dd);
			}
			if(datas.size()==1){
				flag=1;//已打上班卡
			}else if(datas.size()>1){
				flag=2;//已打上班下班卡
			}
		}
		//考勤点:考勤组
		JSONArray jay= JSON.parseArray(aData.getPtconfig());
		// The loop leaves `curConfig` pointing at the last config. With an empty array it keeps
		// its earlier value, which is null on first load, so the method stops with a toast.
		ptConfigs=new ArrayList<>();
		for(int i=0;i<jay.size();i++){
			AnalysisData dd= JSON.parseObject(jay.get(i).toString(),AnalysisData.class);
			ptConfigs.add(dd);
			curConfig=dd;
		}
		if(curConfig==null){
			GlobalParameter.showToast(context,"获取数据失败,请联系管理员添加考勤组信息…");
			return;
		}
		// With no records, the check-in row is highlighted and the check-out row greyed. With one
		// record, the first row shows its details and the second waits. With two, both show
		// details, the button is hidden and no clock or location is started.
		switch (flag){
			case 0://上午未打卡
				curClockState=0;//未打卡
				waitClock(0,true);//设置第一次打卡
				waitClock(1,false);//设置未打卡
				setClockOnBtnVisible(true,true);
				startClock(aData.getCurdate());
				location();

				break;
			case 1://打了上班卡
				curClockState=1;//已打上班卡
				showClockInfo(0);//显示剩余部分的详情
				waitClock(1,true);//设置第二次打卡
				setClockOnBtnVisible(true,false);
				startClock(aData.getCurdate());
				location();
				break;
			case 2://已打上班下班卡
				curClockState=2;//已打上班下班卡
				setClockOnBtnVisible(false,true);
				showClockInfo(0);//显示详情
				showClockInfo(1);//显示详情
				break;
		}
	}
	/**
	 * Resets one row to its waiting look: fixed schedule text, location and state hidden, and a
	 * blue or grey dot.
	 */
	private void waitClock(int index,boolean isLight){
		clockon_time_texts.get(index).setText(index==0?"上班时间08:30":"下班时间17:30");
		location_texts.get(index).setVisibility(View.INVISIBLE);
		kaoqin_state_texts.get(index).setVisibility(View.INVISIBLE);
		flags.get(index).setBackgroundResource(isLight ?R.drawable.circle_blue_back:R.drawable.circle_gray_back);
	}
	//显示打卡信息
	private void showClockInfo(int index){
		// Needs `datas` to hold at least `index`+1 records. The state label comes from the
		// `kaoQinStates` lookup, and only the label "正常" gets the blue badge.
		String stateStr= GlobalParameter.kaoQinStates.get(datas.get(index).getRecordState());
		String achStr="打卡时间"+GlobalParameter.onlyHourMin(datas.get(index).getRecordDate())+(index==0?"(上班时间08:30)":"(下班时间17:30)");
		clockon_time_texts.get(index).setText(achStr);
		location_texts.get(index).setVisibility(View.VISIBLE);
		kaoqin_state_texts.get(index).setVisibility(View.VISIBLE);
		flags.get(index).setBackgroundResource(R.drawable.circle_gray_back);
		location_texts.get(index).setText(datas.get(index).getSite());
		Drawable pic=getResources().getDrawable(datas.get(index).getRecordType().equals("A")?R.drawable.wifi_pic:R.drawable.mx_task_icon_location);

		location_texts.get(index).setCompoundDrawablesWithIntrinsicBounds(pic, null, null, null);


		kaoqin_state_texts.get(index).setText(stateStr);
		kaoqin_state_texts.get(index).setBackgroundResource(stateStr.equals("正常") ? R.drawable.half_circle_blue_back : R.drawable.half_circle_yellow_back);
	}
	/**
	 * Cancels any running timer first, so repeated calls from `setList` or `onResume` never leave
	 * two timers ticking.
	 */
	private void startClock(final String startdate){
		stopClock();
		timer=new Timer();
		timerTask=new TimerTask() {
			// Seeded once from the start date's time of day and then incremented on the UI thread
			// every second. `curDTime` mirrors it for `postData` and `showClockDone`.
			int numb=getTimeNumb(startdate);
			@Override
			public void run() {
				if(getActivity()==null){
					return;
				}

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						curDTime=++numb;
						if(memo_text!=null && memo_text.getVisibility()==View.VISIBLE){
							time_text.setText(getStringTime(numb));
						}
						// While the scan animation runs (memo INVISIBLE), a run longer than 32
						// seconds since the tap ends as a failed location, and AMap locating is
						// stopped.
						double timeV=System.currentTimeMillis()-timeSince1970;
						if(locationClient!=null && memo_text!=null && memo_text.getVisibility()==View.INVISIBLE){
							if(timeV>32000){//定位超时
								locationEnd(false,"");
								locationClient.stopLocation();
							}
						}
					}
				});
			}
		};
		// First tick runs immediately with a one-second period, so the display advances to seed+1
		// right away.
		timer.schedule(timerTask,0,1000);
	}
	/**
	 * Cancels both the task and its Timer but keeps `timerTask` non-null, which `onResume` relies
	 * on to know the clock had been running.
	 */
	private void stopClock(){
		if(timerTask!=null){
			timerTask.cancel();
			timer.cancel();
			Log.d("TAG", "timer.cancel() 执行。。。。。");
		}
	}
	/**
	 * Splits a second count into zero-padded hours, minutes and seconds. For example, 30690
	 * becomes 8 h, 31 m and 30 s, giving "08:31:30".
	 */
	private String getStringTime(int cnt){
		int hour=cnt/3600;
		int min=cnt%3600/60;
		int sec=cnt%60;
		return String.format(Locale.CHINA, "%02d:%02d:%02d", hour,min,sec);
	}
	/**
	 * Reverse of `getStringTime`: "08:31:30" gives 8*3600+31*60+30 = 30690. The seconds field must
	 * be present or indexing `tArr[2]` fails.
	 */
	private int getTimeNumb(String timeStr){
		// Gives a bare time a date part so that splitting on the space always puts the time at
		// index 1.
		if(!timeStr.contains(" ")){
			timeStr="2017-03-03 "+timeStr;
		}
		String[] timeArr=timeStr.split(" ");
		String[] tArr=timeArr[1].split(":");
		return Integer.parseInt(tArr[0])*3600+	Integer.parseInt(tArr[1])*60+Integer.parseInt(tArr[2]);
	}

	/**
	 * Builds a two-line label: the name line sized with `name_textsize`, and the line from the
	 * newline onward grey and sized with `kaoqin_state_text_size`.
	 */
	private void updateAvatar(MXCurrentUser ccUser) {
		String str=ccUser.getName()+"\n考勤组:考勤01";
		// The newline's index is the boundary between the two spans. For a two-character name it
		// is 2, so the first span covers characters 0 to 1.
		int indexN=str.indexOf("\n");
		SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
		AbsoluteSizeSpan ass0 = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.name_textsize));
		spannableString.setSpan(ass0, 0, indexN, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#707070"));
		spannableString.setSpan(fcs, indexN, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.kaoqin_state_text_size));
		spannableString.setSpan(ass, indexN, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		name.setText(spannableString);

		ImageLoader.getInstance().displayImage(ccUser.getAvatarUrl(),
				headIm, AppConstants.USER_AVATAR_OPTIONS,AppConstants.animateFirstListener);
	}

	/**
	 * 			停止计时
	 * */
	@Override
	public void onPause() {
		// Stops the timer but remembers when, detaches the location listener, and drops pending
		// time messages so nothing writes to the view while paused.
		super.onPause();
		stopClock();
		pauseTime=System.currentTimeMillis();
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
		}
		handler.removeMessages(100);
	}
	@Override
	public void onResume() {
		super.onResume();
		if (locationClient != null) {
			locationClient.setLocationListener(locationListener);
		}
		if (timerTask != null) {
			// Reseeds the clock with the paused time added. For example, `curDTime` 30600 after a
			// 90-second pause restarts from "08:31:30", which is 30690 seconds.
			startClock(getStringTime(curDTime+(int)((System.currentTimeMillis()-pauseTime)/1000)));
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the AMap client and nulls it, so a later `location()` call would build a new
		// client and listener.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}


	/**
	 * The `isMorning` parameter hides the field of the same name. Callers pass it to choose begin
	 * versus end time and the button label.
	 */
	private void setClockOnBtnVisible(boolean isVisible,boolean isMorning){
		if(isVisible){
			// A ViewStub can be inflated only once, so the inflated view and its children are
			// cached in fields and reused on later calls.
			if(clockBtnView==null){
				clockBtnView=((ViewStub)view.findViewById(R.id.stubview)).inflate();
				clockon_btn=(LinearLayout) clockBtnView.findViewById(R.id.clockon_btn_ll);
				memo_text=(TextView) clockBtnView.findViewById(R.id.memo_text);
				time_text=(TextView) clockBtnView.findViewById(R.id.time_text);
				location_result_text=(TextView) clockBtnView.findViewById(R.id.location_result_text);
				scan_anim_im=(ImageView)clockBtnView.findViewById(R.id.scan_anim_im);
				clockon_btn.setOnClickListener(this);
				scan_anim_im.setOnClickListener(this);
			}
			clockBtnView.setVisibility(View.VISIBLE);
			Boolean isCurBeforeL01=GlobalParameter.compareStrData(aData.getCurdate(),GlobalParameter.removeTime(aData.getCurdate())+" "+ (isMorning?curConfig.getBegindate():curConfig.getEnddate()));
			// For the morning slot, a true comparison gives an orange ring and false a blue one.
			// For the evening slot the mapping is reversed.
			clockon_btn.setBackgroundResource(isMorning?(isCurBeforeL01?R.drawable.circle_stoke_orange_back:R.drawable.circle_stoke_blue_back):(!isCurBeforeL01?R.drawable.circle_stoke_orange_back:R.drawable.circle_stoke_blue_back));
			memo_text.setText(isMorning?"上班打卡":"下班打卡");

		}else{
			if(clockBtnView!=null){
				clockBtnView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 			定位
	 * */
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private AMapLocationListener locationListener = null;
	/**
	 * Resets both area flags on each call, so the result depends only on this run. A Wi-Fi match
	 * returns before AMap is ever started.
	 */
	private void location(){

		// 先按已连接 Wi-Fi 的 BSSID 匹配考勤点
		isWifiClock=isInWorkArea=false;
		WifiManager mWifiManager= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo;
		if(mWifiManager.isWifiEnabled()){
			wifiInfo = mWifiManager.getConnectionInfo();
			String name = wifiInfo.getSSID();
			String netMac = wifiInfo.getBSSID();
			String localMac=wifiInfo.getMacAddress();

			Log.d("TAG", "---netName:"+name);
			Log.d("TAG", "---netMac:"+netMac);
			Log.d("TAG", "---localMac:"+localMac);

			// The BSSID match ignores case, configs without a Wi-Fi MAC are skipped, and the first
			// matching point wins and becomes `curConfig`.
			if(netMac!=null){
				for(AnalysisData dStr:ptConfigs){
					if(dStr.getWIFIMac()==null)
						continue;
					String a=dStr.getWIFIMac().toLowerCase();
					String b=netMac.toLowerCase();
					if(a.equals(b)){
						isWifiClock=true;
						isInWorkArea=true;
						curConfig=dStr;
						macAdress=netMac;
						adressMemmo=dStr.getPtName();
						locationEnd(true,name);
						Log.d("TAG", "---这是 mac定位 curConfig.getPtName() :"+curConfig.getPtName());
						return;
					}
				}
			}
		}

		// The client, option and listener are created once and reused. Later calls only restart
		// locating.
		if(locationClient == null){
			locationClient = new AMapLocationClient(context);
			locationOption = new AMapLocationClientOption();
			//设置定位监听
			locationListener=new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					if (amapLocation == null) {
						return;
					}
					// Error code 0 is AMap's success code. Any other code shows a failure toast
					// and reports out of area.
					if (amapLocation.getErrorCode() == 0) {
						JSONObject location = new JSONObject();
						try {
							location.put("longitude",amapLocation.getLongitude());
							location.put("latitude",amapLocation.getLatitude());
							location.put("accuracy",amapLocation.getAccuracy());
							String locAoi=amapLocation.getAoiName();//获得地址名称
							String poiNameB=amapLocation.getPoiName();//获得地址名称
							String providerStr=amapLocation.getProvider();//获取定位输入类型
							if(providerStr.equalsIgnoreCase("gps")){
								double speed=amapLocation.getSpeed();//速度 米/秒
								location.put("speed", speed);
							}
						} catch (Exception e) {}
						Log.d("TAG",
								"getPtLocationLng:" + amapLocation.getLongitude()+
										";getPtLocationLat:"+amapLocation.getLatitude()+
										";getAccuracy:"+amapLocation.getAccuracy()+
										";getAoiName:"+amapLocation.getAoiName()+
										";getPoiName:"+amapLocation.getPoiName()+
										";getLocationDetail:"+amapLocation.getLocationDetail()+
										";getStreet:"+amapLocation.getStreet()+
										";getDistrict:"+amapLocation.getDistrict()+
										";getAddress:"+amapLocation.getAddress()+
										";海拔getAltitude："+amapLocation.getAltitude());
						for(AnalysisData dStr:ptConfigs){
							try {
								// Checks each point's radius around its configured latitude and
								// longitude. A point missing any of these fields makes
								// `parseDouble` throw NullPointerException and is skipped.
								isInWorkArea=LocationTool.isInAreaDistance(amapLocation.getLatitude(),
										amapLocation.getLongitude(),
										Double.parseDouble(dStr.getPtDistance()),
										Double.parseDouble(dStr.getPtLocationLat()),
										Double.parseDouble(dStr.getPtLocationLng()));
							} catch (NullPointerException e) {
								e.printStackTrace();
								continue;
							}
							// Stops at the first point in range, so that point and the device
							// coordinates go into the post.
							if(isInWorkArea){
								isWifiClock=false;
								longitude=amapLocation.getLongitude()+"";
								latitude=amapLocation.getLatitude()+"";
								adressMemmo=amapLocation.getAoiName();
								curConfig=dStr;
								Log.d("TAG", "---这是 地理位置定位 curConfig.getPtName() :"+curConfig.getPtName());

								break;
							}
						}

						// Out of range, the device coordinates and area name are still recorded,
						// so an out-of-area post carries them.
						if(!isInWorkArea){
							isWifiClock=false;
							longitude=amapLocation.getLongitude()+"";
							latitude=amapLocation.getLatitude()+"";
							adressMemmo=amapLocation.getAoiName();
						}
						locationEnd(isInWorkArea,adressMemmo);
						// With a 3-second interval the client keeps locating until stopped; both
						// the success and failure branches stop it here.
						locationClient.stopLocation();
					} else {
						Log.e("TAG", "=======fail===========" +
								" code:"+ amapLocation.getErrorCode()
								+";getErrorInfo:"+amapLocation.getErrorInfo());
						//定位失败
						Toast.makeText(context,"定位失败",Toast.LENGTH_SHORT).show();
						isInWorkArea=false;
						locationEnd(isInWorkArea,"");
						locationClient.stopLocation();
					}
				}
			};

			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			locationOption.setNeedAddress(true);
			locationOption.setInterval(3000);
			locationOption.setHttpTimeOut(30000);
			locationOption.setLocationCacheEnable(true);
			locationClient.setLocationListener(locationListener);
			locationClient.setLocationOption(locationOption);
		}
		locationClient.startLocation();
	}
	/**
	 * Makes the result appear no sooner than two seconds after the tap. For example, a result at
	 * 500 ms is delayed 1500 ms. Before any tap `timeSince1970` is 0, so the result shows at once.
	 */
	private void locationEnd(final Boolean bol,final String adressName){
		double timev=System.currentTimeMillis()-timeSince1970;
		if(timev<2000){//2秒后显示
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					locationDidEnd(bol,adressName);
				}
			}, (long) (2000-timev));
		}else{
			locationDidEnd(bol,adressName);
		}
	}
	/**
	 * Only ends the animation and posts when the memo is INVISIBLE, which means a tap-started run
	 * is in progress. Otherwise it just updates the result text.
	 */
	private void locationDidEnd(Boolean bol,String adressName){
		if(location_result_text==null || !isAdded()){
			return;
		}
		if(memo_text!=null && memo_text.getVisibility()==View.INVISIBLE){
			switchLocationAnim(false);
			if(isPostData){
				postData02();
			}
		}
		Drawable pic=getResources().getDrawable(bol?R.drawable.done_pic:R.drawable.error_pic);
		pic.setBounds(0, 0, pic.getMinimumWidth(),pic.getMinimumHeight());
		location_result_text.setCompoundDrawables(pic, null, null, null);
		// The Wi-Fi tag is added only for BSSID matches. A false `bol` replaces the whole message
		// with the out-of-area text.
		String str="已进入"+(isWifiClock?"Wi-Fi":"")+"考勤范围："+adressName;
		String strF=bol?str:"当前不在考勤范围内";
		location_result_text.setText(strF);
	}

	@Override
	public void run() {
		// Loops until interrupted, posting one message 100 per second, which the handler writes
		// into `time_text`.
		while (true) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy年MM月dd日 HH:mm:ss");
			String date = sDateFormat.format(new Date());
			handler.sendMessage(handler.obtainMessage(100, date));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}


}
