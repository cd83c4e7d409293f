/*
 * Shows one user's attendance calendar for a month and the punch records of a tapped day. The
 * month arrives as a yyyyMM string in the launching intent. Day records are read from a JSON array
 * string cached in the application object and parsed into datas. setList maps each day's color to
 * a cell state and pushes the states into every pager calendar view. clickDate fills the list and
 * its header from the tapped day's record. changeMonth starts a background server request, and the
 * handler stores the reply in the application, re-parses it and redraws, so initData must always
 * run before setList.
 */
package com.garvanix.office;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.welbefen.client.AppApplication;
import com.welbefen.client.AppConstants;
import com.welbefen.client.widget.RoundImageView;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvanix.office.adapter.MyAdapter;
import com.garvanix.office.fragment.StatisticFm;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import quadaVan.AnalysisData;
import quadaVan.GlobalParameter;
import quadaVan.MyDialog;
import quadaVan.ServersDataEx;
import quadaVan.view.calendar.DateUtil;
import quadaVan.view.calendar.doim.CalendarViewBuilder;
import quadaVan.view.calendar.doim.CustomDate;
import quadaVan.view.calendar.widget.CalendarView;
import quadaVan.view.calendar.widget.CalendarViewPagerLisenter;
import quadaVan.view.calendar.widget.CustomViewPagerAdapter;

/**
 * 考勤日历
 */
public class ClockMonthAc extends Activity implements android.view.View.OnClickListener ,CalendarView.CallBack {
    Context context;

    /**
     * Shows the yyyy-MM month title, or the full date plus weekday after clickDate.
     */
    TextView textView01;//显示 月份 日期 星期会

    MyAdapter myAdapter;
    ListView listView;
    View listEmptyView;//空数据的界面

    /**
     * Holds the last parsed server reply; the handler reads its flag and data string.
     */
    AnalysisData aData;
    /**
     * Holds one parsed record per list element; clickDate reads the record for day d at index d -
     * 1, so the order of the cached array decides which day a record belongs to.
     */
    ArrayList<AnalysisData> datas;//存放全部打卡数据
    /**
     * Holds the tapped day's punch records; after the first tap the same list is handed to
     * MyAdapter, so clearing it also empties the adapter's data.
     */
    ArrayList<AnalysisData> kaoQinDatas;//存放某天打卡数据
    Dialog dialog;//数据加载的提示Dialog
    MXCurrentUser user;//用户信息对象，获取头像和名字
    Handler handler;
    AppApplication myApp;
    TextView name;//用户姓名
    RoundImageView headIm;//用户头像
    /**
     * Year and month as yyyyMM: characters 0-3 are parsed as the year and 4-5 as the month, and
     * clickDate compares a tapped date against it.
     */
    String showYearMonth;
    TextView workHours;//当日工时

    LinearLayout listHeaderll;

    private ViewPager viewPager;
    private CalendarViewBuilder builder = new CalendarViewBuilder();
    private CalendarView views[];
    /**
     * Stays false until setList has finished once; changeMonth does nothing before then.
     */
    boolean isCalendarViewInit;//标识日历界面数据是否初始化好了
    CustomViewPagerAdapter<CalendarView> viewPagerAdapter;
    CalendarViewPagerLisenter calendarViewPagerLisenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_month_ly);
        GlobalParameter.setStatusBarTemeColor(this);
        initUI();
    }


    private void initUI(){
        context = this;
        myApp =(AppApplication) context.getApplicationContext();
        // user can be null; getData and setList both check it before using it.
        user = MXAPI.getInstance(context).currentUser();
        dialog = MyDialog.newProgressDialog(context);

        // The extra must be at least six digits in yyyyMM form, or substring or parseInt throws
        // and the activity fails to open.
        showYearMonth = getIntent().getStringExtra(StatisticFm.SHOW_MONTH);
        int year = Integer.parseInt(showYearMonth.substring(0, 4));
        int month = Integer.parseInt(showYearMonth.substring(4, 6));

        textView01 = (TextView)findViewById(R.id.text1);
        headIm = (RoundImageView)findViewById(R.id.head_pic);

        name = (TextView)findViewById(R.id.name_and_memo);
        workHours = (TextView)findViewById(R.id.work_hours);
        listView = (ListView)findViewById(R.id.listview);
        listEmptyView = findViewById(R.id.empty_text);

        LinearLayout headerView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.my_clock_month_list_header, null);
        listHeaderll = (LinearLayout) headerView.findViewById(R.id.list_headerll);

        // The header is added as not selectable, so it keeps shift rows apart from the punch rows
        // below it.
        listView.addHeaderView(headerView, null, false);
        textView01.setText(year+"-"+GlobalParameter.getTwoIntStr(month));
        // Parses whatever the application already caches; this must precede the setList call at
        // the end of initUI, which reads datas.size().
        initData();

        viewPager = (ViewPager) findViewById(R.id.viewpager2);

        // Builds 5 calendar views around the shown year and month, using today's day number and
        // this activity as callback for clicks and month changes.
        views = builder.createMassCalendarViews(this, 5, this, new CustomDate(year,month,GlobalParameter.getDay(GlobalParameter.getCurrentTime())));

        findViewById(R.id.title_left_button).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_name)).setText("打卡月历");

        System.out.println("views.length:"+views.length);

        // Created on the main thread, so replies posted by the request thread are handled here,
        // where views may be changed.
        handler = new Handler(){
            public void handleMessage(Message msg) {
                if (context == null)
                    return;
                // Every message, error or success, first dismisses the loading dialog that getData
                // showed.
                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
                switch (msg.what) {

                    // what 11 is handled as network unavailable; the value is set by the request
                    // class.
                    case 11:// 网络不可用的错误
                        GlobalParameter.showToast(context, getString(R.string.net_work_not_use));
                        break;

                    // getData builds its request with what 32, so server replies arrive in this
                    // branch.
                    case 32://服务器正常返回客户端
                        String returnValue = msg.obj.toString();
                        // A reply without a brace is treated as a server error and never reaches
                        // the JSON parser.
                        if (returnValue.contains("{")) {
                            try {
                                aData = JSON.parseObject(returnValue,
                                        AnalysisData.class);

                                if (aData.isFlag()) {// 服务器端处理成功
                                    // Caching the data string in the application lets initData
                                    // read it the same way as at startup before setList redraws
                                    // the calendar.
                                    myApp.setTmpStr(aData.getData());
                                    initData();
                                    setList();
                                } else {
                                    GlobalParameter.showToast(context, context.getString(R.string.contact_admin));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, getString(R.string.page_load_failed_tip), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            GlobalParameter.showToast(context, getString(R.string.server_error));
                        }
                        break;

                    default:
                        GlobalParameter.showToast(context, getString(R.string.server_error));//服务器数据异常
                        break;
                }
            };
        };
        setList();
    }

    //获取到数据，将String 转化为对象
    private void initData(){
        String tmpStr =  myApp.getTmpStr();
        // A null or empty cache is replaced by an empty JSON array, so datas ends up empty and
        // setList shows its no-data toast instead of throwing.
        if (tmpStr == null || tmpStr.isEmpty()){
            tmpStr = "[]";
        }
        JSONArray array = JSON.parseArray(tmpStr);

        if (datas == null)
            datas = new ArrayList<>();
        else
            datas.clear();
        for (int i = 0; i < array.size(); i++){
            // Each element is turned back into JSON text and parsed again so it becomes an
            // AnalysisData bean.
            AnalysisData dayData = JSON.parseObject(array.get(i).toString(), AnalysisData.class);
            datas.add(dayData);
        }
    }


    /**
     * 获取服务器端的数据
     * @param checkMonth yyyyMM
     */
    private void getData(String checkMonth){

        // Without a user there is no login name for the query, so the call stops before showing
        // the dialog.
        if(user ==null){
            GlobalParameter.showToast(context, "用户验证失败，请重新登录...");
            return;
        }
        dialog.show();
        // The path is relative; ServersDataEx receives only this path, the handler and the message
        // code.
        String url= "xdl/getMobileCheckStatis.do?userid="+ user.getLoginName() + "&curmonth="+checkMonth;
        final ServersDataEx request =new ServersDataEx(handler, 32, url);
        Handler mHandler = new  Handler();

        // The request runs on a new thread started 500 ms later from the main looper; its result
        // returns through handler as message 32.
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                Thread mThread = new Thread(request);
                mThread.start();
            }
        }, 500);
    }


    /**
     * 设置日历界面上的显示打卡状态
     */
    private void setList(){
        if(user != null){
            updateAvatar(user);
        }

        // With no records the states of the calendar views are left as they are, but the pager is
        // still set up below.
        if (datas.size() > 0) {
            ArrayList<CalendarView.State> list = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                AnalysisData dayData = datas.get(i);

                // Color mapping: "Orange" gives AB_NORMAL, "other" gives NOT_WORK_DAY, and null or
                // any other value gives CURRENT_MONTH_DAY; list index i matches datas index i.
                if (dayData.getColor() != null && dayData.getColor().equals("Orange")){//缺卡
                    list.add(CalendarView.State.AB_NORMAL);
                } else if (dayData.getColor() != null && dayData.getColor().equals("other")){//正常或者周末
                    list.add(CalendarView.State.NOT_WORK_DAY);
                } else {
                    list.add(CalendarView.State.CURRENT_MONTH_DAY);
                }
            }
            // Every pager view gets the same state list and the same shown month with today's day
            // number.
            for (CalendarView calendarView : views) {
                int year = Integer.parseInt(showYearMonth.substring(0, 4));
                int month = Integer.parseInt(showYearMonth.substring(4, 6));
                calendarView.setStates(list, new CustomDate(year, month, GlobalParameter.getDay(GlobalParameter.getCurrentTime())));
            }
        } else {
            GlobalParameter.showToast(context, "暂无数据，请联系管理员");
        }


        // The adapter and page listener are created only on the first call, opening at page 498;
        // later calls only swap in the views and notify the adapter.
        if (viewPagerAdapter == null){
            viewPagerAdapter = new CustomViewPagerAdapter<CalendarView>(views);
            calendarViewPagerLisenter = new CalendarViewPagerLisenter(viewPagerAdapter);
            viewPager.setAdapter(viewPagerAdapter);
            viewPager.setCurrentItem(498);
            viewPager.setOnPageChangeListener(calendarViewPagerLisenter);
        } else {
            viewPagerAdapter.setViews(views);
            viewPagerAdapter.notifyDataSetChanged();
        }
        isCalendarViewInit = true;
    }


    /**
     * 设置当前用户信息至界面上
     * @param user
     */
    private void updateAvatar(MXCurrentUser user) {
        String teamName;
        // The team name comes from the application's cached data; a missing object or an empty
        // name both fall back to the same default label.
        if (myApp.getaData() != null) {
            teamName = myApp.getaData().getTeamName();
        } else{
            teamName = "考勤01";
        }
        if (teamName == null || teamName.isEmpty())
            teamName = "考勤01";

        String kaoqinState = user.getName() +"\n考勤组:"+ teamName;
        // splitIndex is the length of the user's name: for a three-letter name it is 3, so span
        // 0-3 gets the name size and 3 to the end gets the gray, smaller group line.
        int splitIndex = kaoqinState.indexOf("\n");
        SpannableStringBuilder builder = new SpannableStringBuilder(kaoqinState);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.name_textsize));
        builder.setSpan(sizeSpan, 0, splitIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ForegroundColorSpan dColorSpan = new ForegroundColorSpan(Color.parseColor("#707070"));
        builder.setSpan(dColorSpan, splitIndex, kaoqinState.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan dSizeSpan = new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.kaoqin_state_text_size));
        builder.setSpan(dSizeSpan, splitIndex, kaoqinState.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        name.setText(builder);

        // Loads the avatar URL into the round image view with the shared options and first-display
        // animation listener.
        ImageLoader.getInstance()
                .displayImage(user.getAvatarUrl(),
                        headIm, AppConstants.USER_GESTURE_AVATAR_OPTIONS,
                        AppConstants.animateFirstListener);
    }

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
    public void onMesureCellHeight(int cellSpace) {
    }

    @Override
    public void changeDate(CustomDate date) {

    }

    /**
     * Runs when a calendar cell is tapped; rebuilds the list data, the shift header and the
     * work-hours line for that day.
     */
    @Override
    public void clickDate(CustomDate date) {
        if (textView01 != null) {
            if(datas != null && datas.size()>0 ){

                if (kaoQinDatas == null)
                    kaoQinDatas = new ArrayList<>();
                else
                    kaoQinDatas.clear();
                AnalysisData dayData = null;
                // A record is used only when datas has at least day entries and the tapped date's
                // yyyyMM equals showYearMonth: for day 5 that needs 5 or more records and reads
                // index 4; otherwise kaoQinDatas stays empty.
                if (datas.size() > date.day - 1
                        && showYearMonth.equals(date.year + GlobalParameter.getTwoIntStr(date.month))) {
                    dayData = datas.get(date.day - 1);
                    // getCheck holds a JSON array string of punch records; a null parse result
                    // leaves the list empty.
                    JSONArray array = JSON.parseArray(dayData.getCheck());
                    for(int j = 0; array != null && j< array.size(); j++){
                        AnalysisData dayData2 = JSON.parseObject(array.get(j).toString(), AnalysisData.class);
                        kaoQinDatas.add(dayData2);
                    }

                    JSONArray checktypeArr = JSON.parseArray(dayData.getChecktype());
                    Log.d("TAG", "set headerVIew top dayData.getChecktype():"+checktypeArr+" size:"+(checktypeArr != null ? checktypeArr.size() : -1));
                    listHeaderll.removeAllViews();//重新添加班次
                    // Each shift in the checktype array adds two rows: its type at one height,
                    // then its description in dark gray at another.
                    for (int j = 0; checktypeArr != null && j < checktypeArr.size(); j++){
                        AnalysisData hData = JSON.parseObject(checktypeArr.get(j).toString(), AnalysisData.class);
                        TextView tvType = new TextView(context);
                        tvType.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.text_height02)));
                        tvType.setGravity(Gravity.CENTER_VERTICAL);
                        tvType.setText(hData.getType());
                        listHeaderll.addView(tvType);

                        TextView tvMemo = new TextView(context);
                        tvMemo.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.text_height01)));
                        tvMemo.setTextColor(getResources().getColor(R.color.dark_gray));
                        tvMemo.setGravity(Gravity.CENTER_VERTICAL);
                        tvMemo.setText(hData.getDescription());
                        listHeaderll.addView(tvMemo);
                    }
                }


                // The first tap creates MyAdapter; later taps reuse it and replace its list before
                // notifying.
                if (listView == null || listView.getAdapter() == null) {
                    myAdapter = new MyAdapter(context, kaoQinDatas);
                    listView.setAdapter(myAdapter);
                } else {
                    myAdapter.arrayList = kaoQinDatas;
                    myAdapter.notifyDataSetChanged();
                }

                // The empty view is shown whenever the chosen day has no punch records.
                if (myAdapter == null || kaoQinDatas == null || kaoQinDatas.size() < 1) {
                    listEmptyView.setVisibility(View.VISIBLE);
                } else {
                    listEmptyView.setVisibility(View.GONE);
                }

                // Work hours are shown only when a matching record exists and its value is not
                // empty.
                if (dayData != null && dayData.getWorkTimes() != null && !dayData.getWorkTimes().isEmpty()) {
                    workHours.setVisibility(View.VISIBLE);
                    workHours.setText("今日工时总计："+dayData.getWorkTimes());
                } else {
                    workHours.setVisibility(View.GONE);
                }
            }
            textView01.setText(date.year+"-"+ GlobalParameter.getTwoIntStr(date.month) +"-"+ GlobalParameter.getTwoIntStr(date.day)
                    + " 星期"+ GlobalParameter.weeks[date.week]);
        }

    }

    @Override
    public void changeMonth(CustomDate date) {
        if (textView01 != null && isCalendarViewInit) {
            // showYearMonth is set before the request, so the reply and later taps are matched
            // against the new month.
            showYearMonth = date.year + GlobalParameter.getTwoIntStr(date.month);
            textView01.setText(date.year + "-"+ GlobalParameter.getTwoIntStr(date.month));

            // The request goes out only when GlobalParameter.isWithinLimits(90, 30) returns true;
            // otherwise the user gets a too-frequent toast and the calendar keeps its old states.
            if (GlobalParameter.isWithinLimits(90, 30))
                getData(showYearMonth);
            else
                GlobalParameter.showToast(context, getString(R.string.too_frequent));

            Log.d("TAG", "changeMonth getMonth:"+date.getMonth()+";getDay:"+date.getDay() +";DateUtil.getMonth():"+ DateUtil.getMonth());

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page session to Umeng analytics; onPause closes it.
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
        // Plays the slide-out animation each time the activity closes, from the back button or
        // elsewhere.
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);
    }

}
