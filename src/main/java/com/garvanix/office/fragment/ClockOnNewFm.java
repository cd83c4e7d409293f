/*
 * Runs an attendance clock-in screen: it loads today's records and site configurations from the
 * server, works out whether the device is inside a work area, and posts clock-in or update
 * records. getData and the posting methods run ServersDataEx on a background thread, and the reply
 * comes back to the local handler as message 32 (load) or 2 (post result); the handler parses the
 * JSON into aData and calls setList. setList fills the record list and ptConfigs, sets curConfig
 * and flag, then starts location() and a one-second timer. location() first tries to match the
 * connected Wi-Fi BSSID and otherwise starts an AMap location request; each result goes through
 * locationEnd to locationDidEnd, which posts a record when isPostData was set by a click. The
 * posting flag and the active handler live on the shared AppApplication object, so only one post
 * can be in flight at a time.
 */
package com.garvanix.office.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.welbefen.client.AppApplication;
import com.welbefen.client.AppConstants;
import com.welbefen.client.widget.RoundImageView;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.pulltorefresh.library.PullToRefreshBase;
import com.welbefen.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.welbefen.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvanix.office.ClockSettingActivity;
import com.garvanix.office.R;
import com.garvanix.office.adapter.MyAdapter;
import com.garvanix.office.servers.ClockServers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import quadaVan.AnalysisData;
import quadaVan.GlobalParameter;
import quadaVan.MyDialog;
import quadaVan.ServersDataEx;

/**
 * Fragment that handles its own clicks; as a Runnable its run method sends the formatted current
 * time to the handler as message 100 once per second.
 */
public class ClockOnNewFm extends Fragment implements OnClickListener, Runnable {
	
	TextView name, cur_day_text,time_text,location_result_text,memo_text,everydayWord,updateClockTv;
	LinearLayout clockon_btn;
	MyAdapter myAdapter;
	RoundImageView headIm;
	ListView listView;
	Context context;
	AppApplication myApp;
	String macAdress,curDay,adressMemmo;
	/**
	 * Clock value that startTime seeds from the server time and that the timer raises by one every
	 * 1000 ms; GlobalParameter.getStringTime turns it back into the time text used in posts and
	 * dialogs.
	 */
	int curDTime = 0;
	
	Dialog dialog;
	AnalysisData aData,curConfig;
	Button settingBtn;
	
	/**
	 * isInWorkArea is cleared at the start of every location() call and set only by a Wi-Fi BSSID
	 * match or by a distance check against a site config.
	 */
	Boolean isMorning = true,isInWorkArea = false;
	ArrayList<AnalysisData> datas,ptConfigs;
	PullToRefreshScrollView myPullView;
	View view, loadingView,clockBtnView;
	Handler handler;
	/**
	 * isFirstClock is true when today's record list is empty; isWifiClock marks that the work area
	 * was found by Wi-Fi, which sends type "A" instead of "B" and hides the re-locate link.
	 */
	Boolean isFirstClock,isVisibleToUser,isWifiClock;
	/**
	 * isPostData makes the next locationDidEnd call postData02; isAddDeviationPos sends the post
	 * as message 36 and stops the handler after a feedback toast; isShowWifiAlert keeps the
	 * Wi-Fi/GPS prompt to one showing until re-locate is pressed; isClockOverToday is true for a
	 * non-empty, even record count.
	 */
	Boolean isPostData = false,isAddDeviationPos = false,isShowWifiAlert = false,isClockOverToday = false;
	MXCurrentUser user;
	String longitude;
	String latitude;
	TextView reLocationText;

	String locErrorStr;
	ImageView scan_anim_im;
	Animation rotateAnim;
	/**
	 * Start time of the current location attempt, in milliseconds. locationEnd uses it to keep the
	 * spinner up for at least one second, and the timer uses it to space automatic re-locations; 0
	 * means no attempt has started, so no automatic re-location happens.
	 */
	long timeSince1970;
	/**
	 * flag 0 means a start-of-day clock and 1 an end-of-day clock (see the comment in postData02);
	 * setList sets it from the server's sxb field.
	 */
	int curClockState = 0,flag = 0;
	String curTime,sTime,xTime;
	/**
	 * Button clicks. Clocking and updating only set isPostData and start location(), so the post
	 * itself happens in locationDidEnd once a position (or Wi-Fi match) is known.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings:
			startActivity(new Intent(context, ClockSettingActivity.class));
			((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		// Tag 1 marks the next post as an update of the last record; postData02 and postData read
		// it and reset it to 0. The progress dialog is shown only when the clock button area is
		// hidden, because otherwise the spinner on that area already shows progress.
		case R.id.update_clock_text://更新打卡记录按钮
			if (clockBtnView == null || clockBtnView.getVisibility() == View.GONE) {
				dialog.show();
			}
			updateClockTv.setTag(1);
			isPostData = true;
			location();
			break;
		case R.id.clockon_btn_ll:
			isPostData = true;
			location();
			break;
		// Re-locate: stopping the running client and turning off the location cache makes the next
		// start produce a fresh fix instead of a cached one.
		case R.id.re_location_text:
			isPostData = false;
			if (memo_text != null) {
				if (memo_text.getVisibility() == TextView.INVISIBLE) {
					switchLocationAnim(false);
				}
			}
			if (locationClient != null&&locationClient.isStarted()) {
				locationClient.stopLocation();
				if (locationOption.isLocationCacheEnable()) {
					locationOption.setLocationCacheEnable(false);
				}
			}
			location();
			reLocClickCounts++;
			// Offer to submit the position for correction only after repeated clicks while still
			// outside the area. Example: the first click raises the count to 1 and nothing is
			// shown; a second click outside the area raises it to 2, shows the dialog and resets
			// the count to 0.
			if (!GlobalParameter.isWithinLimits(19, 1)&&reLocClickCounts>1&&!isInWorkArea) {
				final Object[] obj = MyDialog.returnLDialog(context,
						"提交当前位置信息", "定位不准确？提交当前位置的坐标信息，进行位置纠偏", null, "", "确定",
						false);
				((View) obj[0]).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isAddDeviationPos = true;
						postData02();
						((Dialog) obj[1]).dismiss();
					}
				});
				reLocClickCounts = 0;
			}
			isShowWifiAlert = false;
			
			break;
		case R.id.scan_anim_im:
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * memo_text being INVISIBLE is how the code marks a location attempt in progress, which is why
	 * callers check it before stopping the spinner. A start request while already INVISIBLE is
	 * ignored, so timeSince1970 is not moved forward by repeated calls.
	 */
	private void switchLocationAnim(Boolean isBegain){
		if(scan_anim_im == null || memo_text == null) return;
		if(isBegain){
			if(memo_text != null && memo_text.getVisibility() == TextView.INVISIBLE) return ;
			timeSince1970 = System.currentTimeMillis();
			scan_anim_im.setVisibility(View.VISIBLE);
			memo_text.setVisibility(TextView.INVISIBLE);
			time_text.setText("定位中...");
			if(rotateAnim == null){
				rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_self);
				rotateAnim.setInterpolator(new LinearInterpolator());
			}
			scan_anim_im.startAnimation(rotateAnim);
		}else{
			memo_text.setVisibility(TextView.VISIBLE);
			if(scan_anim_im.getAnimation() != null)
				scan_anim_im.getAnimation().cancel();
			scan_anim_im.clearAnimation();
			scan_anim_im.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	/**
	 * Inflates the layout; initUI needs the view field set first because all lookups go through
	 * it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.clockon_page_new_lt, container, false);
		initUI();
		return view;
	}

	/**
	 * Order matters here: the handler must be created and registered with the application before
	 * getData runs, so the message 32 reply reaches this fragment. Cached clock data is reused
	 * only when it belongs to the logged-in user and its time differs from now by less than 120,
	 * as measured by GlobalParameter.getTimeDif; otherwise the data is fetched and the loading
	 * view is shown.
	 */
	private void initUI() {
		context = getActivity();
		myApp = (AppApplication) context.getApplicationContext();
		user = MXAPI.getInstance(context).currentUser();
		dialog = MyDialog.newProgressDialog(context);
		myPullView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_v);
		listView = (ListView) view.findViewById(R.id.listview);
		headIm = (RoundImageView) view.findViewById(R.id.head_pic);
		name = (TextView) view.findViewById(R.id.name_and_memo);
		cur_day_text = (TextView) view.findViewById(R.id.cur_day_text);
		everydayWord = (TextView) view.findViewById(R.id.everyday_word);
		updateClockTv = (TextView) view.findViewById(R.id.update_clock_text);
		settingBtn = (Button) view.findViewById(R.id.settings);
		everydayWord.setVisibility(View.GONE);
		headIm.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		updateClockTv.setOnClickListener(this);
		updateClockTv.setTag(0);

		myPullView.setPullToRefreshEnabled(false);
		myPullView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				System.out.println("TAG 这是c");
			}
		});
		handler = new Handler() {
			// Handles every server reply and the message 100 time text. Any JSON reply with a true
			// flag and a curdate is first stored on the application and forwarded as message 32 to
			// the application's clock handler when that handler is a different instance.
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null&&msg.obj.toString().contains("{")&&msg.obj.toString().contains("flag")) {
					AnalysisData data = JSON.parseObject(msg.obj.toString(), AnalysisData.class);
					if (data!=null&&data.isFlag()) {
						if (msg.what == 2) {
							// The keys saved after a successful post (message 2) are the same
							// CurrentDateNumb and CurrentUserId that setList reads to detect
							// another user clocking on this device today.
							GlobalParameter.saveLocalData(context, "CurrentDateNumb", GlobalParameter.getCurrentDateNumb(),"CurrentUserId", user.getLoginName());
						}
						if (data.getCurdate() != null) {
							myApp.setClockDatas(data);
							if (myApp != null && myApp.getClockHandler() != null && handler != myApp.getClockHandler()) {
								Message msg2 = myApp.getClockHandler().obtainMessage();
								msg2.what = 32;
								msg2.obj = msg.obj;
								myApp.getClockHandler().sendMessage(msg2);
							}
						}
					}
				}
				// When the fragment is no longer attached, only the posting flag is cleared, so
				// later posts are not blocked.
				if (context == null || !isAdded()) {
					myApp.setPostingData(false);
					return;
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Replies to a position-correction post end here, so they never update the list or
				// show the clock-done dialog.
				if(isAddDeviationPos){
					GlobalParameter.showToast(context,"位置纠偏信息，反馈成功！");
					isAddDeviationPos = false;
					myApp.setPostingData(false);
					return;
				}
				switchLocationAnim(false);
				// Message codes: 100 time text, 2 post result, 32 page data, -2 server error, 11
				// no network; any other code only clears the posting flag.
				switch (msg.what) {
				case 100:
					time_text.setText((String) msg.obj);
					break;
				case 2:
					
					String json0 = msg.obj.toString();
					if(json0.contains("{")){
						try{
							
							myApp.setPostingData(false);
							AnalysisData mData = JSON.parseObject(json0, AnalysisData.class);
							
							// A false flag on a post result is reported as too-frequent clocking
							// and leaves the list as it is.
							if (!mData.isFlag()) {
								GlobalParameter.showToast(context, getString(R.string.too_frequent));
								break;
							}
							showClockDone();
							// If the post reply carries no curdate, the page data is loaded again;
							// otherwise the reply itself is used as the new page data.
							if(mData.getCurdate() == null){
								getData();
							}else{
								aData = mData;
								setList();
							}
						}catch (Exception e) {
							e.printStackTrace();
							GlobalParameter.showToast(context,getString(R.string.page_load_failed_tip));
						}
					}else{
						GlobalParameter.showToast(context, getString(R.string.server_error));
					}
					break;
				case 32:
					
					String json = msg.obj.toString();
					if(json.contains("{")){
						try{
							aData = JSON.parseObject(json, AnalysisData.class);
							if (!aData.isFlag()) {
								GlobalParameter.showToast(context, getString(R.string.contact_admin));
							} else {
								myApp.setClockDatas(aData);
								setList();
							}
						}catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, getString(R.string.page_load_failed_tip), Toast.LENGTH_SHORT).show();
						}
					}else{
						GlobalParameter.showToast(context, getString(R.string.server_error));
					}
					break;
					
				case -2:
					myApp.setPostingData(false);
					GlobalParameter.showToast(context, getString(R.string.server_error));
					break;
					
				case 11:
					myApp.setPostingData(false);
					GlobalParameter.showToast(context, getString(R.string.net_work_not_use));
					break;
					
				default:
					myApp.setPostingData(false);
					break;
				}
			}
		};
		myApp.setClockHandler(handler);
		AnalysisData  myUser = null;
		// kqz is a nested JSON string holding the attendance group, whose userCode is compared
		// with the login name below.
		if(myApp != null&&myApp.getClockDatas() != null && myApp.getClockDatas().getKqz() != null)
			myUser = JSON.parseObject(myApp.getClockDatas().getKqz(), AnalysisData.class);
		if (myApp !=null && myApp.getClockDatas() != null && myApp.getClockDatas().getCurdate() != null 
				&& myUser != null && myUser.getUserCode() != null && user != null 
				&& myUser.getUserCode().equals(user.getLoginName()) &&
				Math.abs(GlobalParameter.getTimeDif(myApp.getClockDatas().getCurdate(),
				GlobalParameter.getCurrentTime())) < 120) {
			aData = myApp.getClockDatas();
			setList();
		} else {
			getData();
			visibleLoadingView(true);
		}
	}

	/**
	 * Fetches today's records and configs for the logged-in user; the reply arrives on the handler
	 * as message 32.
	 */
	private void getData() {
		if(user == null){
			GlobalParameter.showToast(context, "用户验证失败，请重新登录...");
			return;
		}
		String url = "xdl/getMobileCheckById.do?usercode=" + user.getLoginName();
		ServersDataEx myServerce = new ServersDataEx(handler,32,url);
		new Thread(myServerce).start();
	}
	
	
	
	/**
	 * Decides whether a post needs a confirmation dialog before calling postData. It needs
	 * curConfig, which setList or location() sets, and it sets curTime, sTime and xTime with
	 * defaults when the config times are empty.
	 */
	private void postData02(){
		curTime = curDay + " " + GlobalParameter.getStringTime(curDTime);
		sTime = (curConfig.getBegindate() != null&&!curConfig.getBegindate().isEmpty())?curConfig.getBegindate():"09:00:59";
		xTime = (curConfig.getEnddate() != null&&!curConfig.getEnddate().isEmpty())?curConfig.getEnddate():"17:30:00";
		if(isAddDeviationPos){
			postData("android 系统录入 增加偏差信息 型号:" + Build.MODEL + " android" + Build.VERSION.RELEASE);
			return;
		}
		if (user == null) {
			GlobalParameter.showToast(context, "用户验证失败，请重新登录...");
			if (memo_text != null) {
				if (memo_text.getVisibility() == TextView.INVISIBLE) {
					switchLocationAnim(false);
				}
			}
			return;
		}
		// flag is changed for updates below; the saved value is restored if the dialog is
		// dismissed without a post starting.
		final int tmpFlag = flag;
		Boolean useClockBtnPost = updateClockTv != null &&
				datas != null && datas.size() > 0
				&& Integer.parseInt(updateClockTv.getTag().toString()) == 1;//是否为更新最后一次打卡记录
		// An update targets the last record: with one record it is a start-of-day update (flag 0),
		// with more it is an end-of-day update (flag 1). Example: two records give flag 1.
		if (useClockBtnPost)//表示：更新打卡
			flag = (datas != null && datas.size() == 1) ? 0 : 1;//1为下班
			
		Boolean xBan = flag == 1 && GlobalParameter.compareStrData(
				curDay + " " + xTime,
				curTime);//true为早退
		// Lateness is only checked for the first clock of the day or for an update, so a second
		// start-of-day record is never titled late.
		Boolean dBan = flag == 0 && (isFirstClock || useClockBtnPost) &&
				GlobalParameter.compareStrData(
				curTime,
				curDay + " " + sTime);//true为迟到
		String title = !isInWorkArea ? "外勤" : (xBan?"早退":(dBan?"迟到":""));
		// Confirmation is needed for updates, for clocks outside the work area, and for late or
		// early clocks on a workday; an in-area, on-time clock is posted straight away.
		if(useClockBtnPost || !isInWorkArea || (aData != null && aData.getIswork() != null && aData.getIswork()
				&& (xBan || dBan))){
			if (memo_text != null) {
				if (memo_text.getVisibility() == TextView.INVISIBLE) {
					switchLocationAnim(false);
				}
			}
			// The remark field obj[3] is offered only for non-update dialogs; updates send a fixed
			// memo with the device model instead.
			final Boolean a = useClockBtnPost;
			//更新打卡提示是否确定更新
			final Object[] obj = MyDialog.returnLDialog(context, useClockBtnPost?("更新打卡 " + title):(dBan?"迟到打卡":(xBan?"早退打卡":"外勤打卡")),
					useClockBtnPost?"确定要更新此次打卡记录吗?":"", useClockBtnPost?null:"备注", "取消", "确定",
					false);
					((View) obj[0]).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							postData(a?"更新打卡- 型号:" + Build.MODEL + " android" + Build.VERSION.RELEASE:((EditText)obj[3]).getText().toString());
							((Dialog) obj[1]).dismiss();
							switchLocationAnim(true);
						}
					});
			
			((Dialog) obj[1]).setOnDismissListener(new DialogInterface.OnDismissListener() {
				// Restores the saved flag only when no post started, and always clears the update
				// tag so a later normal clock is not sent as an update.
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if (!myApp.getPostingData()) {
						flag = tmpFlag;
					}
					updateClockTv.setTag(0);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}else{
			postData("型号:" + Build.MODEL + " android" + Build.VERSION.RELEASE);
		}
	}

	private void postData(String memo02) {
		// Only one post at a time: while the application's posting flag is set, the call is
		// dropped and the update tag is cleared.
		if (myApp.getPostingData()) {
			if (updateClockTv != null)
				updateClockTv.setTag(0);
			return;
		}
		Log.d("TAG", "aData.getCurdate():"+aData.getCurdate());
		curTime = curDay + " " + GlobalParameter.getStringTime(curDTime);
		sTime = (curConfig.getBegindate() != null&&!curConfig.getBegindate().isEmpty())
				?curConfig.getBegindate():"09:00:59";
		xTime = (curConfig.getEnddate() != null&&!curConfig.getEnddate().isEmpty())
				?curConfig.getEnddate():"17:30:00";
		// The state letter depends on flag, isInWorkArea, whether today is a workday (getIswork)
		// and the time comparisons marked as late and early in postData02. Example: flag 0, in
		// area, workday and late gives "C", and otherwise "A"; outside the area the same cases
		// give "L" and "K". For flag 1 an in-area workday early leave gives "D", otherwise "B";
		// outside the area it is "N" or "M".
		String state = (flag == 0) ? 
				(isInWorkArea?((Boolean.TRUE.equals(aData.getIswork())&&(GlobalParameter.compareStrData(curTime,curDay+" "+sTime)))? "C" : "A"):
					((Boolean.TRUE.equals(aData.getIswork())&&(GlobalParameter.compareStrData(curTime,curDay+" "+sTime)))? "L" : "K")):
				(isInWorkArea?((Boolean.TRUE.equals(aData.getIswork())&&!(GlobalParameter.compareStrData(curTime,curDay+" "+xTime)))? "D" : "B"):
					((Boolean.TRUE.equals(aData.getIswork())&&!(GlobalParameter.compareStrData(curTime,curDay+" "+xTime)))? "N" : "M"));
		AnalysisData aData01 = new AnalysisData();
		aData01.setUserid(user.getLoginName());
		aData01.setMac(macAdress);
		aData01.setJd(longitude);
		aData01.setWd(latitude);
		aData01.setSite(adressMemmo);
		aData01.setState(state);
		aData01.setType(isWifiClock?"A":"B");// A为WI-FI 打卡地址对应的MAC值，B为GPS打卡点位置
		aData01.setIsrange(isInWorkArea?1:0);
		// A location error from the last attempt is appended to the memo after a semicolon.
		aData01.setDescription(locErrorStr!=null?(memo02+";"+locErrorStr):memo02);
		aData01.setIsAutoClock(0);
		int httpWhat = 34;//上传打卡
		if(updateClockTv != null&&datas!=null&&datas.size()>0 && Integer.parseInt(updateClockTv.getTag().toString()) == 1){
			aData01.setId(datas.get(datas.size()-1).getId());
			httpWhat = 35;//更新打卡
			updateClockTv.setTag(0);
		}
		// Position-correction posts override the update case: they always use 36 and send no
		// record id.
		if(isAddDeviationPos){
			httpWhat = 36;
			aData01.setId(null);
		}
		// A shared ServersDataEx instance is reused when one exists, with its handler, code and
		// payload replaced.
		ServersDataEx myServerce = ServersDataEx.getInstance();
		if(myServerce == null){
			 myServerce = new ServersDataEx(handler,httpWhat,aData01);
		}else{
			myServerce.setParms(handler,httpWhat,aData01);
		}
    	new Thread(myServerce).start();
    	// Set after the thread starts; the handler clears it in the 2, -2, 11 and default cases,
    	// after a correction reply and when the fragment is detached.
    	myApp.setPostingData(true);
	}

	/**
	 * Confirms a successful post with the clock type (from flag) and the current timer time in
	 * hours and minutes.
	 */
	private void showClockDone() {
		if (memo_text != null) {
			if (memo_text.getVisibility() == TextView.INVISIBLE) {
				switchLocationAnim(false);
			}
		}
		  String str = "";
		  if(flag == 0){
			  str = "上班";
		  }else{
			  str = "下班";
		  }
		  str += ":" + GlobalParameter.onlyHourMin("2 " + GlobalParameter.getStringTime(curDTime));
		  final Object[] obj = MyDialog.returnLDialog(context, "打卡成功", str, null, null, "确定",
					false);
					((View) obj[0]).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog) obj[1]).dismiss();
						}
					});
	}

	
	/**
	 * Rebuilds the page from aData: the day, today's records, the site configs, the start and end
	 * times, flag and the button states, then starts location and the timer. updateAvatar runs
	 * first because it stores the attendance group on the application, which is read below for
	 * issection, noonTime and IsAllowMutClock.
	 */
	private void setList() {
		visibleLoadingView(false);
		Boolean isAutoClock = false;//判断是否需要自动打卡
		if(user != null){
			updateAvatar(user);
		}
		curDay = GlobalParameter.removeTime(aData.getCurdate());
		cur_day_text.setText(curDay);
		// isMorning is true while the server time compares as not past 14:00:00 of the same day.
		isMorning = !GlobalParameter.compareStrData(aData.getCurdate(), curDay + " 14:00:00");
		if (datas == null) {
			datas = new ArrayList<AnalysisData>();
		} else {
			datas.clear();
		}
		if (aData.getData() != null && !aData.getData().equals("")&& !aData.getData().equals("[]")) {
			JSONArray MyDatas = JSON.parseArray(aData.getData());
			for (int i = 0; i < MyDatas.size(); i++) {
				AnalysisData dt = JSON.parseObject(
						MyDatas.get(i).toString(), AnalysisData.class);
				datas.add(dt);
			}
		}
		// Example: no records gives isFirstClock true and isClockOverToday false; two records give
		// false and true.
		isFirstClock = ((datas != null&&datas.size()>0)?false:true);
		isClockOverToday = datas != null&&datas.size()>0&&datas.size()%2 == 0;
		JSONArray ptDatas = JSON.parseArray(aData.getPtconfig());
		if (ptConfigs == null) {
			ptConfigs = new ArrayList<AnalysisData>();
		} else {
			ptConfigs.clear();
		}
		for (int i = 0; i < ptDatas.size(); i++) {
			AnalysisData dt = JSON.parseObject(
					ptDatas.get(i).toString(), AnalysisData.class);
			ptConfigs.add(dt);
		}
		// With no site configs the method stops here, so no location, no timer and no list update
		// happen.
		if(ptConfigs.size()<1){
			GlobalParameter.showToast(context, "获取数据失败,请联系管理员添加考勤组信息…");
			return ;
		}
		curConfig = ptConfigs.get(0);
		sTime = (curConfig.getBegindate() != null&&!curConfig.getBegindate().isEmpty())?curConfig.getBegindate():"9:00:59";
		xTime = (curConfig.getEnddate() != null&&!curConfig.getEnddate().isEmpty())?curConfig.getEnddate():"17:30:00";
		
		myApp.setSbTime(GlobalParameter.onlyHourMin(curDay+" "+sTime));
		myApp.setXbTime(GlobalParameter.onlyHourMin(curDay+" "+xTime));//上班时间、下班时间的设置
		// Any sxb value except "xban", including a missing one, means start of day (flag 0).
		Boolean sBan = (aData.getSxb() == null||!aData.getSxb().equals("xban"));
		flag = sBan?0:1;
		// Example: one record always shows the update link; three records show it only when sxb is
		// not "xban"; no records hide it.
		updateClockTv.setVisibility((datas.size() == 1 || (datas.size() > 0 && sBan))?View.VISIBLE:View.GONE);
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName()+"_ld",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String clockdate = settings.getString("CurrentDateNumb", "");
		String oldId = settings.getString("CurrentUserId", "");
		String isSbAutoStr = settings.getString("isSbAutoClock", "");
		Boolean dbExcuRecord = isSbAutoStr.equals("true");
		
		// Another login name recorded today on this device blocks clocking unless multiple users
		// are allowed; -101 from the group means the setting is missing and is treated as 0.
		Boolean clockIsShowUser = false;//今天本机是否已有其他用户打卡
		int allowMutClock = 0;
		if(myApp.getaData() != null && myApp.getaData().getIsAllowMutClock() != -101)
			allowMutClock = myApp.getaData().getIsAllowMutClock();
		if(allowMutClock != 1&&GlobalParameter.getCurrentDateNumb().equals(clockdate)&&user != null&&!oldId.isEmpty()&&!oldId.equals(user.getLoginName())){
			clockIsShowUser = true;
		}
		// When issection is below 1 the button hides after an even number of records, and an
		// automatic clock is considered on a workday with no records once the server time passes
		// noon (default 12:00:00), unless another user clocked today.
		if(myApp.getaData() != null&&myApp.getaData().getIssection()<1){
			if(isClockOverToday){//如果数据列表为双数则，隐藏打卡按钮
				setClockOnBtnVisible(false,sBan);
			}else{
				setClockOnBtnVisible(true,sBan);
			}
			String noonTime = myApp.getaData().getNoonTime();
			noonTime = (noonTime == null || noonTime.equals(""))?"12:00:00":noonTime;
			noonTime = curDay + " " + noonTime;
			if(Boolean.TRUE.equals(aData.getIswork())&&datas.size() == 0 &&GlobalParameter.compareStrData(aData.getCurdate(),noonTime)
					&&!clockIsShowUser)
				isAutoClock = true;
		}else{
			setClockOnBtnVisible(true,sBan);
		}
		// Location and the timer start only after curConfig and ptConfigs are filled, because both
		// use them.
		location();
		startClock(aData.getCurdate());
		// The adapter is created once and then fed the refilled list.
		if (listView == null||listView.getAdapter() == null) {
			myAdapter = new MyAdapter(context, datas);
			listView.setAdapter(myAdapter);
		} else {
			myAdapter.arrayList = datas;
			myAdapter.notifyDataSetChanged();
		}
		GlobalParameter.setAbsLvHeightBasedOnChildren(listView,1,2);
		// Closing the other-user notice stops the timer and finishes the activity.
		if(clockIsShowUser){
			Object[] objMobileClock = MyDialog.returnLDialog(context, "友情提示", oldId+"今天已经打过卡，无法给其他用户考勤", null, null,"确定", false);
			((Dialog)objMobileClock[1]).setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					stopClock();
					getActivity().finish();
				}
			});
		}
		// ClockServers is started when there are no records, no other user clocked, and either the
		// stored auto-clock setting is on or the noon rule above applies; setAddMissRecord is true
		// only for the noon rule.
		if(datas.size() == 0 && !clockIsShowUser && (dbExcuRecord||isAutoClock)){
			myApp.setAddMissRecord(isAutoClock);
			Intent serverIntent = new Intent(getActivity(), ClockServers.class);
			getActivity().startService(serverIntent);
			dialog.show();
		}
	}

	/**
	 * Restarts a one-second timer seeded from the server time string. Each tick advances curDTime
	 * on the timer thread and does UI work on the main thread; the check uses getActivity because
	 * ticks can arrive after the fragment is detached.
	 */
	private void startClock(final String timeStr) {
		stopClock();
		timer = new Timer();
		timerTask = new TimerTask() {
			int numb = GlobalParameter.getTimeNumb(timeStr);
			@Override
			public void run() {
				numb++;
				curDTime = numb;
				if(getActivity() == null){
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(memo_text != null&&memo_text.getVisibility() == TextView.VISIBLE) 
							time_text.setText(GlobalParameter.getStringTime(numb));
						double curTimeNumb = System.currentTimeMillis() - timeSince1970; 
						// Automatic re-location runs only while the fragment is resumed and
						// visible, no click-started post is pending and no post is in flight.
						Boolean isShowNew = isResumed()&&getUserVisibleHint();
						if(aData != null && aData.getIswork() != null){
							// Re-location interval in milliseconds: 53000 in the work area, 28000
							// outside it on a workday, 43000 outside it otherwise. Example:
							// outside on a workday, 30000 ms after the last start, location() runs
							// again and resets timeSince1970.
							int freay = isInWorkArea?53000:(aData.getIswork()?28000:43000);
							if(isShowNew &&timeSince1970 != 0&&!isPostData&&!myApp.getPostingData()&&curTimeNumb>freay)
								location();
						}
					}
				});
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	private void stopClock() {
		if (timerTask != null) {
			// Writes the ticking time back into the shared clock data, so a later initUI sees a
			// current curdate when it checks the 120 limit.
			if (myApp != null && myApp.getClockDatas() != null) {
				myApp.getClockDatas().setCurdate(curDay + " " + GlobalParameter.getStringTime(curDTime));
			}
			timerTask.cancel();
			timer.cancel();
			timer = null;
			timerTask = null;
		}
	}

	Timer timer;
	TimerTask timerTask;

	/**
	 * Parses the attendance group from kqz ("{}" when missing) and stores it on the application
	 * for setList. The name line gets the large size; the group line from the newline onward gets
	 * a grey colour and a smaller size. Example: "Ann\n考勤组:X" gives len 3.
	 */
	private void updateAvatar(MXCurrentUser user) {
		String dataStr = aData.getKqz() == null? "{}":aData.getKqz();
		AnalysisData mData = JSON.parseObject(dataStr, AnalysisData.class);
		myApp.setaData(mData);
		String teamName = (mData.getTeamName()!=null&&!mData.getTeamName().isEmpty())?mData.getTeamName():"考勤01";
		String nameStr = user.getName() + "\n考勤组:"+ teamName;
        int len = nameStr.indexOf("\n");
        SpannableStringBuilder style=new SpannableStringBuilder(nameStr);
        style.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.name_textsize)),0,len,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置字体大小
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#707070")),len,nameStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE); //设置字体颜色
        style.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.kaoqin_state_text_size)),len,nameStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置字体大小
		name.setText(style);
		ImageLoader.getInstance().displayImage(
				user.getAvatarUrl(), headIm,
				AppConstants.USER_GESTURE_AVATAR_OPTIONS,
				AppConstants.animateFirstListener);
	}

	/**
	 * The loading layout is inflated from its ViewStub on first use and only toggled afterwards.
	 */
	private void visibleLoadingView(boolean isvisble) {
		if (isvisble) {
			if (loadingView == null) {
				ViewStub loadingVStub = (ViewStub) view.findViewById(R.id.stubview_clock_new);
				loadingView = loadingVStub.inflate();
			}
			loadingView.setVisibility(View.VISIBLE);
		} else {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Re-registers so forwarded replies reach this fragment again; onPause clears the
		// registration.
		if (handler != null) {
			myApp.setClockHandler(handler);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Location updates stop while paused, and the listener is detached.
		myApp.setClockHandler(null);
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.unRegisterLocationListener(locationListener);
		}
	}
	
	@Override
	public void onDestroy() {
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName()+"_ld",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String isXbAutoStr = settings.getString("isXbAutoClock", "");
		Boolean isXbAutoClock = isXbAutoStr.equals("true");//获取设置是否存在下班自动打卡
		if(aData != null&&curDay != null&&curConfig != null){
			xTime = (curConfig.getEnddate() != null&&!curConfig.getEnddate().isEmpty())?curConfig.getEnddate():"17:30:00";
			String xTimeq = curDay + " " + xTime;
			Boolean xbankq = aData.getIswork() != null?aData.getIswork():false;
			
			// An end-of-day alarm is set only when the stored auto setting is on, today is a
			// workday, the record count is odd (a start without an end) and the end time compares
			// as later than the timer time; the time is also stored as xbTime.
			if(user != null&&isXbAutoClock&&xbankq&&datas != null&&datas.size()%2 == 1&&GlobalParameter.compareStrData(xTimeq,curDay+" "+GlobalParameter.getStringTime(curDTime))){
				Log.d("TAG", "ClockFm 设置下班定时任务: xTimeq:"+xTimeq);
				GlobalParameter.setAlarm(context, xTimeq,36, user.getLoginName());
				editor.putString("xbTime", xTimeq);
				editor.commit();
			}
		}
		super.onDestroy();
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		stopClock();
		myApp.setTmpStr(null);
		myApp.setaData(null);
		rotateAnim = null;
		if (locationClient != null) {
			locationClient.onDestroy();
		}
		locationClient = null;
		locationOption = null;
		locationListener = null;
		Log.d("TAG", "ClockOnNewFm onDestroy 执行");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * Inflates the clock button stub on first show and wires its views; the timer and location
	 * code check memo_text and time_text for null because they exist only after this.
	 */
	private void setClockOnBtnVisible(boolean isShow,Boolean sBan){
		if(isShow){
			if(clockBtnView == null){
				ViewStub vStub = (ViewStub) view.findViewById(R.id.stubview);
				clockBtnView = vStub.inflate();
				clockon_btn = (LinearLayout) clockBtnView.findViewById(R.id.clockon_btn_ll);
				memo_text = (TextView) clockBtnView.findViewById(R.id.memo_text);
				time_text = (TextView) clockBtnView.findViewById(R.id.time_text);
				location_result_text = (TextView) clockBtnView.findViewById(R.id.location_result_text);
				reLocationText = (TextView) clockBtnView.findViewById(R.id.re_location_text);
				scan_anim_im = (ImageView) clockBtnView.findViewById(R.id.scan_anim_im);
				clockon_btn.setOnClickListener(this);
				reLocationText.setOnClickListener(this);
				scan_anim_im.setOnClickListener(this);
			}
			clockBtnView.setVisibility(View.VISIBLE);
			if(curConfig != null){
				String timeStr = GlobalParameter.removeTime(aData.getCurdate()) + " " + (sBan?sTime:xTime);
				Boolean morMoLate = GlobalParameter.compareStrData(aData.getCurdate(),timeStr);
				// Orange when a start clock now would be late or an end clock early, going by the
				// curdate-versus-start or end time comparison; blue otherwise.
				clockon_btn.setBackgroundResource((sBan ? morMoLate: !morMoLate) ? R.drawable.circle_stoke_orange_back
								: R.drawable.circle_stoke_blue_back);
			}
			memo_text.setText(sBan?"上班打卡":"下班打卡");
		}else{
			if(clockBtnView != null){
				clockBtnView.setVisibility(View.GONE);
			}
		}
	}
	private void location(){
		switchLocationAnim(true);
		// Every attempt clears the previous result, so a failed attempt never keeps an earlier
		// in-area state.
		isInWorkArea = isWifiClock = false;
		locErrorStr = null;
		macAdress = null;
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager.isWifiEnabled()){
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
            String ssid = wifiInfo.getSSID();  
            String bssid = wifiInfo.getBSSID(); 
            if(bssid != null){
            	for(AnalysisData data:ptConfigs){
            		// A Wi-Fi match is case-insensitive on the BSSID, takes the first matching
            		// config and ends the attempt at once, without starting the location client.
            		if(data.getWIFIMac() != null&&data.getWIFIMac().toLowerCase().equals(bssid.toLowerCase())){
            			isWifiClock = isInWorkArea = true;
            			curConfig = data;
            			macAdress = bssid;
            			adressMemmo = data.getPtName();
            			locationEnd(true,ssid);
            			Log.d("TAG", "---这是 mac定位 curConfig.getPtName() :"+curConfig.getPtName());
            			return ;
            		}
            	}
            }
		}
		if (reLocationText != null) {
			reLocationText.setVisibility(View.VISIBLE);
		}
		// 初始化client
		if(locationClient == null){
			// The client, option and listener are created once and reused; the options and
			// listener are applied again on every call before starting.
			locationClient = new AMapLocationClient(context);
			locationOption = new AMapLocationClientOption();
			
			locationListener = new AMapLocationListener() {
				
				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					if (amapLocation == null) {
						locationEnd(false,"定位失败");
						return;
					}
					if (amapLocation.getErrorCode() == 0) {
						Double curLat = amapLocation.getLatitude();
						Double curLon = amapLocation.getLongitude();
						longitude = "" + curLon;
						latitude = "" + curLat;
						// The site text is the AOI name, else the street, else a fixed
						// no-description text; a matching config replaces it with the site name.
						adressMemmo = (amapLocation.getAoiName() != null&&!amapLocation.getAoiName().isEmpty())?amapLocation.getAoiName():((amapLocation.getStreet()!=null&&!amapLocation.getStreet().isEmpty())?amapLocation
								.getStreet():"无位置描述信息");// 当前经纬度声称的位置信息；
						// The first config whose stored coordinates lie within its stored
						// distance, in metres, becomes curConfig; the loop stops there.
						for(AnalysisData data:ptConfigs){
							if(data.getPtDistance()!= null&&(data.getPtLocationLat()!=null & (data.getPtLocationLng()!=null))){
								isInWorkArea = CoordinateConverter.calculateLineDistance(new DPoint(curLat,curLon), new DPoint(Double.parseDouble(data.getPtLocationLat()),Double.parseDouble(data.getPtLocationLng())))
										<=Double.parseDouble(data.getPtDistance());//判断距离(米)
							}
							if(isInWorkArea){
								adressMemmo = data.getPtName();
								curConfig = data;
								Log.d("TAG", "---这是 地理位置定位 curConfig.getPtName():"+curConfig.getPtName()+" isInWorkArea:"+isInWorkArea+
										" getAccuracy:"+amapLocation.getAccuracy());
								break;
							}
						}
						// Updates stop once inside an area; outside, the client keeps reporting
						// every 6000 ms and each fix runs locationEnd again.
						if (locationClient != null&&isInWorkArea) {
							locationClient.stopLocation();
							locationClient.unRegisterLocationListener(locationListener);
						}
						locationEnd(isInWorkArea,adressMemmo);
					} else {
						Log.e("TAG", "=======fail=========== code:"+amapLocation.getErrorCode()+";getErrorInfo:"+amapLocation.getErrorInfo());
						// The error code and text are kept in locErrorStr, which postData appends
						// to the next description.
						locErrorStr = amapLocation.getErrorCode()+","+amapLocation.getErrorInfo();
						// For codes 12, 13 and 10002 updates stop, and a permission or network
						// toast is shown while the fragment is visible.
						if (context != null && amapLocation.getErrorCode() == 13
								|| amapLocation.getErrorCode() == 10002
								|| amapLocation.getErrorCode() == 12) {
							if (isResumed()&& getUserVisibleHint()) {
								String errorStr = amapLocation.getErrorCode() == 12?"应用没有定位权限,请在\"设置-应用-权限\"中开启":"定位失败，应用没有定位权限或无网络连接";
								GlobalParameter.checkLocPermissions(getActivity());
								Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
							}
							if (locationClient != null) {
								locationClient.stopLocation();
								locationClient.unRegisterLocationListener(locationListener);
							}
						}
						isInWorkArea = false;
						locationEnd(isInWorkArea,"定位失败");
					}
				}
			};
		}
		//设置定位模式为高精度模式
		locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        // Requests a fix every 6000 ms with a 13000 ms network timeout.
        locationOption.setInterval(6000);
        locationOption.setHttpTimeOut(13000);
		//设置定位监听
		locationClient.setLocationListener(locationListener);
		//设置定位参数
		locationClient.setLocationOption(locationOption);
		//启动定位
		locationClient.startLocation();
	}
	//声明AMapLocationClient类对象
	private AMapLocationClient locationClient = null;
	//声明AMapLocationClientOption对象
	private AMapLocationClientOption locationOption = null;
	
	private AMapLocationListener locationListener;
	
	/**
	 * Keeps the spinner visible for at least one second. Example: a result 300 ms after the start
	 * is delivered 700 ms later; a result after 1500 ms is delivered at once.
	 */
	private void locationEnd(final Boolean isSuc,final String adressName){
		double drTime = System.currentTimeMillis() - timeSince1970;
		if(drTime>0&&drTime<1000)
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				
				@Override
				public void run() {
					locationDidEnd(isSuc, adressName);
				}
			}, (long) (1000-drTime));
		else
			locationDidEnd(isSuc, adressName);
	}
	
	/**
	 * Finishes an attempt: posts if a click asked for it, otherwise only stops the spinner, then
	 * updates the result text and icon. Nothing happens once the fragment is detached.
	 */
	private void locationDidEnd(Boolean isSuc,String adressName){
		if(!isAdded())return;
		if (isPostData) {
			postData02();
			isPostData = false;
		} else {
			if (memo_text != null) {
				if (memo_text.getVisibility() == TextView.INVISIBLE) {
					switchLocationAnim(false);
				}
			}
		}
		if (location_result_text != null) {
			Drawable drawable = getResources().getDrawable(
					isSuc ? R.drawable.done_pic : R.drawable.error_pic);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			location_result_text.setCompoundDrawables(drawable, null, null, null);
			String locStr = "已进入" + (isWifiClock ? "Wi-Fi" : "") + "考勤范围："
					+ adressName;
			if (!isSuc)
				locStr = "当前不在考勤范围";
			location_result_text.setText(locStr);
			if (reLocationText != null) {
				// The re-locate link hides only after a Wi-Fi match.
				reLocationText.setVisibility(((isWifiClock && isSuc)) ? View.GONE
						: View.VISIBLE);
			}
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
        Boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // On failure, and only once until re-locate is pressed, the user is asked to turn on Wi-Fi
        // or, when Wi-Fi is already on, GPS.
        if (context!=null&&!isSuc&&!isShowWifiAlert&&(!mWifi.isWifiEnabled()||!isGPS)) {
            final Object[] obj = MyDialog.returnLDialog(context, "打开"+(mWifi.isWifiEnabled()?"GPS":"wifi")+"提高定位精准度",
                    "打开wifi模块（不用连上，只需要打开即可）可以提高定位精准度\n  小提示:开启GPS可以进一步提高精准度", null, "", mWifi.isWifiEnabled()?"打开GPS":"确定", false);
            ((View) obj[0]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With Wi-Fi on, the button opens the location settings (request code 23);
                    // otherwise it turns Wi-Fi on directly.
                    if (mWifi.isWifiEnabled()) {
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(i, 23);
                    } else {
                        mWifi.setWifiEnabled(true);
                    }
                    ((Dialog) obj[1]).dismiss();
                }
            });
            isShowWifiAlert = true;
            if (!mWifi.isWifiEnabled()) {
                reLocClickCounts = 0;
            }
        }
	}
	
	/**
	 * Count of re-locate clicks since the last correction offer; the Wi-Fi prompt resets it when
	 * Wi-Fi is off.
	 */
	int reLocClickCounts = 0;

	@Override
	public void run() {
		try {
			// Loops until the thread is interrupted, each pass sending one time string as message
			// 100.
			while (true) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
				String dt = sDateFormat.format(new Date());
				handler.sendMessage(handler.obtainMessage(100, dt));
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Waits 1500 ms in the background, then ends the pull-to-refresh indicator.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			return new String[] { "bushi", "fwf" };
		}

		@Override
		protected void onPostExecute(String[] result) {

			myPullView.setRefreshing(false);

			super.onPostExecute(result);
		}
	}

}
