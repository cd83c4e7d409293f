/*
 * Runs the office home screen. It shows a grid of module shortcuts, a horizontal row of
 * per-category task counters, a task list below them, a rotating notice panel and a notice
 * carousel in a WebView. onResume starts hidden(), which polls the login flag every 600 ms on a
 * Timer; once the user is logged in it runs myGetData on the UI thread. myGetData loads the
 * carousel page and pushes the notice JSON into it, then reads the category counts into counters
 * and badge strings, and finally calls checkRole, which rebuilds the grid for the user's roles.
 * Tapping a counter calls getRenWuList, and a request sequence number makes sure only the latest
 * response fills the list.
 */
package com.garvanix.office.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.garvanix.office.R;
import com.garvanix.office.adapter.AniAdapter;
import com.garvanix.office.adapter.AutoScrollLayoutManager;
import com.garvanix.office.adapter.BaseAdapter;
import com.garvanix.office.adapter.OfficeAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.model.RenWu;
import com.garvanix.office.model.XinWen;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import quadaVan.AnalysisData;

/**
 * Also serves as the click listener for the title bar; onClick handles the cancel button and the
 * title handle.
 */
public class OfficeActivityNew extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in initUI and used by every callback and by the timer task; the timer
     * checks it for null before calling into the login check.
     */
    private Context context;

    /**
     * Counter entries parsed from the XIAOXI response; a fresh list is created on each myGetData
     * and handed to the counter adapter.
     */
    private List<XinWen> dataList = new ArrayList<>();
    private RecyclerView automatic;
    private RenWuAdapter adapter;

    /**
     * Show one page of three entries from noticeList at a time; the handler advances the page
     * after each animation.
     */
    private TextView noticeItem, noticeItem1, noticeItem2;
    private LinearLayout renWuAutomatic, animationLinear;
    private RecyclerView aniRecycler;
    //动画时间
    private int aniTime = 3000;
    /**
     * Replaced with an empty list on each myGetData; the handler reads it in pages of three.
     */
    private List<String> noticeList = new ArrayList<>();
    /**
     * Last parsed notice array, read later by the delayed runnable that calls the page's init
     * function.
     */
    private JSONArray jsonArray;
    private WebView webView;
    /**
     * Current notice page index kept as text; reset to "0" whenever data is reloaded.
     */
    private String tmp = "0";
    int ppp = -1;
    private List<XinWen> aniList = new ArrayList<>();
    private AniAdapter aniAdapter;
    private Animation animationSet;

    /**
     * Last task list received for each type key, stored after every accepted getRenWuList
     * response, including null or empty ones.
     */
    private Map<String, List<RenWu>> map = new HashMap<>();

    /**
     * Maps a counter's display name back to the raw category key from the server. For example, a
     * key containing "领导批示时报" is shown as "批示时报", and this map turns a tap on it back into the
     * full key.
     */
    private Map<String, String> nameKeys = new HashMap<>();

    /**
     * Rises by one on each getRenWuList call; a response whose captured number no longer matches
     * it is dropped.
     */
    private int renWuRequest;
    private ProgressBar progressBar;

    GridView gridView;
    /**
     * Grid cell data built by setModuleDataList; the grid click listener reads it by position.
     */
    public ArrayList<AnalysisData> arrayList;
    OfficeAdapter homeAdapter;
    private BroadcastReceiver broadcastReceiver;
    private HomeScreenBackListener backListener;
    Timer timer;
    TimerTask timerTask;

    /**
     * Badge texts: "" for zero or less, "99+" above 99. numStr01 holds the total of all categories
     * except 部领导预约, and numStr03 holds the 部领导预约 count. numStr02 is filled for 公文 but
     * initModataList does not read it.
     */
    String numStr01 = "";
    String numStr02 = "";
    String numStr03 = "";

    /**
     * Routes by the cell's label text rather than by position, so the reordering done by checkRole
     * cannot send a tap to the wrong screen. Rapid repeat taps are ignored, and a null label
     * becomes "", which matches no branch.
     */
    AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (MyUtil.isFastDoubleClick()) {
                return;
            }
            String txt = arrayList.get(position).getGridVText01();
            if (txt == null) txt = "";
            Intent intent = new Intent(context, RenWuListActivity.class);
            // Both the pending-task and 公文 cells open the same list screen and differ only in the
            // "type" extra.
            if (txt.equals(DaiBanStr)) {
                intent.putExtra("type", "全部");
                startActivity(intent);
            }
            //公文
            else if (txt.equals(GongWenStr)) {
                intent.putExtra("type", "公文");
                startActivity(intent);
            } else if (txt.equals(YuYueStr)) {
                Intent intent1 = new Intent(context, YuYueActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing YuYueActivity in the back stack and
                // clears the activities above it.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
            } else if (txt.equals(WaiChuStr)) {
                Intent intent1 = new Intent(context, WaiChuActivity.class);
                startActivity(intent1);
            } else if (txt.equals(TongZhiStr)) {
                Intent intent1 = new Intent(context, NoticeListActivity.class);
                startActivity(intent1);
            } else if (txt.equals(LeaderPlanStr)) {
                Intent intent1 = new Intent(context, LeaderPlanListActivity.class);
                startActivity(intent1);
            } else if (txt.equals(TuiSongMsgStr)) {
                Intent intent1 = new Intent(context, MsgListActivity.class);
                startActivity(intent1);
            } else if (txt.equals(QrTuiSongStr)) {
                Intent intent1 = new Intent(context, AddMeetingInfo.class);
                startActivity(intent1);
            } else if (txt.equals(GroupSendingStr)) {
                Intent intent1 = new Intent(context, AddGroupSendingActivity.class);
                startActivity(intent1);
            } else if (txt.equals(RegularAssessmentStr)) {
                Intent intent1 = new Intent(context, RegularAssessmentLoginActivity.class);
                startActivity(intent1);
            }
        }
    };

    /**
     * Each label is both the text shown in the grid and the key the click listener compares
     * against, so changing one string changes both.
     */
    private final String DaiBanStr = "待办任务";
    private final String GongWenStr = "公文";
    private final String YuYueStr = "汇报预约";
    private final String WaiChuStr = "外出报告";
    private final String TongZhiStr = "通知公告";
    private final String LeaderPlanStr = "领导日程安排";
    private final String TuiSongMsgStr = "推送消息";
    private final String QrTuiSongStr = "会议通知";
    private final String GroupSendingStr = "群发通知";
    private final String RegularAssessmentStr = "平时考核";


    /**
     * Default module order. It is paired by index with modulePicsArray and with the badge strings,
     * and every insert or remove in checkRole touches all three lists at the same position to keep
     * them aligned.
     */
    private String[] moduleNamesArray = new String[]{
            DaiBanStr, YuYueStr, RegularAssessmentStr
    };
    private String[] moduleUnReadNumsArray;
    private Integer[] modulePicsArray = new Integer[]{
            R.mipmap.alljob, R.mipmap.imyuyue, R.mipmap.imgongwen
    };
    private ArrayList<String> moduleNames = new ArrayList<>();
    private ArrayList<String> moduleUnReadNums = new ArrayList<>();
    private ArrayList<Integer> modulePics = new ArrayList<>();
    /**
     * Number of ticks of the login poll; incremented on the Timer thread and reset to 0 after
     * login or after the 600-tick limit.
     */
    int count = 0;


    /**
     * Wires the counter RecyclerView as a horizontal list backed by RenWuAdapter, the
     * auto-scrolling aniRecycler, and the notice animation. The try block sets the title, opens
     * the drawer when the title is tapped, and builds a receiver that restarts the login poll when
     * it fires.
     */
    @Override
    protected void initUI() {
        context = this;
        webView = (WebView) findViewById(R.id.office_webView);
        this.initWebView(webView);
        gridView = (GridView) findViewById(R.id.gridView01);
        gridView.setOnItemClickListener(listViewClickListener);
        arrayList = new ArrayList<>();
        automatic = (RecyclerView) findViewById(R.id.msg_automatic);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        automatic.setLayoutManager(manager);
        automatic.setItemAnimator(new DefaultItemAnimator());
        automatic.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new RenWuAdapter();
        automatic.setAdapter(adapter);
        noticeItem = (TextView) findViewById(R.id.imNoticeItem);
        noticeItem1 = (TextView) findViewById(R.id.imNoticeItem1);
        noticeItem2 = (TextView) findViewById(R.id.imNoticeItem2);
        animationSet = AnimationUtils.loadAnimation(context, R.anim.msg_up_down);
        // The 3000 ms duration and the linear interpolator replace whatever the animation resource
        // defines.
        animationSet.setDuration(aniTime);
        animationSet.setInterpolator(new LinearInterpolator());
        renWuAutomatic = (LinearLayout) findViewById(R.id.renWuAutomatic);
        animationLinear = (LinearLayout) findViewById(R.id.imAnimation);
        aniRecycler = (RecyclerView) findViewById(R.id.imAniRecycler);
        AutoScrollLayoutManager manager1 = new AutoScrollLayoutManager(context);
        aniRecycler.setLayoutManager(manager1);
        aniAdapter = new AniAdapter(context, aniList);
        aniRecycler.setAdapter(aniAdapter);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
        try {
            TextView textView = (TextView) findViewById(R.id.title);
            textView.setText("办公");
            findViewById(R.id.title_handle_layout).setOnClickListener(this);
            // The network label is filled with the app name only when the MX API reports a current
            // user.
            MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
            if (currentUser != null) {
                MXVariableTextView currentNetwork = (MXVariableTextView) findViewById(R.id.current_network);
                currentNetwork.setText(getResources().getString(R.string.app_name));
            }
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    hidden();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during construction, so it runs on the main thread's looper. A message with what 1
     * carries a page index: the handler installs an end listener and starts the animation. When
     * the animation ends, the listener shows the next page and posts the next message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    final int num = (int) msg.obj;
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                Message msg = new Message();
                                msg.what = 1;
                                int cc = num + 1;
                                // Page count is ceil(size / 3). With 7 notices: 7 / 3 = 2.33, so
                                // there are 3 pages (0 to 2). From page 2, cc is 3, which is
                                // greater than 2, so the index wraps to 0.
                                double pos = (double) noticeList.size();
                                double isDouble = pos / 3;
                                if (cc > (int) Math.ceil(isDouble) - 1) {
                                    msg.obj = 0;
                                } else {
                                    msg.obj = cc;
                                }
                                tmp = String.valueOf(msg.obj);
                                int positon = Integer.parseInt(tmp);
                                // Page p shows entries 3p, 3p+1 and 3p+2; when the list runs
                                // short, the else branches wrap back toward the start. With 7
                                // notices on page 2: item 0 is index 6. Item 1 gets (6+2-7-1) % 3
                                // = 0, and item 2 gets (6+3-7-1) % 3 = 1.
                                if (noticeList.size() >= (positon * 3 + 1)) {
                                    noticeItem.setClickable(true);
                                    noticeItem.setText(noticeList.get(positon * 3));
                                } else {
                                    noticeItem.setClickable(true);
                                    noticeItem.setText(noticeList.get((positon * 3 + 1 - noticeList.size() - 1) % 3));
                                }
                                if (noticeList.size() >= (positon * 3 + 2)) {
                                    noticeItem1.setClickable(true);
                                    noticeItem1.setText(noticeList.get(positon * 3 + 1));
                                } else {
                                    noticeItem1.setClickable(true);
                                    noticeItem1.setText(noticeList.get((positon * 3 + 2 - noticeList.size() - 1) % 3));
                                }
                                if (noticeList.size() >= positon * 3 + 3) {
                                    noticeItem2.setClickable(true);
                                    noticeItem2.setText(noticeList.get(positon * 3 + 2));
                                } else {
                                    noticeItem2.setClickable(true);
                                    noticeItem2.setText(noticeList.get((positon * 3 + 3 - noticeList.size() - 1) % 3));
                                }
                                // The next page is posted aniTime / 3 = 1000 ms later, and only
                                // while notices exist.
                                if (noticeList != null && noticeList.size() > 0) {
                                    handler.sendMessageDelayed(msg, aniTime / 3);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    animationLinear.startAnimation(animationSet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Removing every pending message and runnable stops the notice rotation and drops a pending
     * javascript:init post. The login timer is not affected.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void getData() {

    }

    /**
     * Cancelling the Timer ends its background thread along with any pending poll.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.office_new_layout;
    }

    /**
     * Restarts the login poll on every return to the screen, so the data reloads each time the
     * activity resumes with a logged-in user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //重置ppp
        ppp = -1;

        hidden();
    }

    //等待登录完成后加载数据，未登录时定期检查登录
    private void hidden() {
        // Any running poll is cancelled first, so only one Timer is active per call. The new task
        // runs at once and then every 600 ms on the Timer's own thread.
        if (timer != null)
            timer.cancel();
        timer = null;
        timerTask = null;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // count is changed on the Timer thread. myGetData touches views, so it is posted
                // to the UI thread with runOnUiThread.
                count++;
                if (AppApplication.IS_LOGIN) {
                    Log.d("MyTag：", "officeActivity IS_LOGIN count:" + count);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myGetData();
                        }
                    });
                    // After the first logged-in tick the poll stops, so each hidden() call loads
                    // the data at most once.
                    if (null != timerTask) {
                        timerTask.cancel();
                        timer.cancel();
                    }
                    timer = null;
                    timerTask = null;
                    count = 0;
                } else {
                    // With a 600 ms period, 600 ticks is about 360 s, after which polling stops.
                    // Past 60 ticks (about 36 s), every 60th tick asks ClientTabActivity to check
                    // the login and restarts the poll. count is not reset by that restart, so the
                    // 600-tick limit still applies.
                    if (count > 600) {
                        if (null != timerTask) {
                            timerTask.cancel();
                            timer.cancel();
                        }
                        count = 0;
                    } else if (count > 60) {
                        if (count % 60 == 0 && context != null) {
                            MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
                            ClientTabActivity.checkLogin(context, currentUser != null ? currentUser.getLoginName() : "");
                            hidden();
                        }
                    }
                }
            }
        };
        // An IllegalStateException from scheduling is caught and logged instead of crashing the
        // screen.
        try {
            timer.schedule(timerTask, 0, 600);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the three parallel lists to the defaults. The badge strings are read from numStr01
     * and numStr03 at call time, so this must run after the counts have been parsed.
     */
    private void initModataList() {
        moduleUnReadNumsArray = new String[]{
                numStr01, numStr03, "", ""
        };
        moduleNames.clear();
        moduleUnReadNums.clear();
        modulePics.clear();
        Collections.addAll(moduleNames, moduleNamesArray);
        Collections.addAll(moduleUnReadNums, moduleUnReadNumsArray);
        Collections.addAll(modulePics, modulePicsArray);

    }

    /**
     * Turns the parallel lists into AnalysisData cells by index. If the grid already has an
     * adapter, that adapter is released and given the new list; otherwise one is created. Because
     * this is called only from the ROLE_LIST success path, the grid is filled only after that
     * request returns a non-empty body.
     */
    private void setModuleDataList() {
        arrayList.clear();
        for (int i = 0; i < moduleNames.size(); i++) {
            AnalysisData homeData = new AnalysisData();
            homeData.setGridVText01(moduleNames.get(i));
            homeData.setGridVText02(moduleUnReadNums.get(i));
            homeData.setGridPicRecId(modulePics.get(i));
            arrayList.add(homeData);
        }
        if (gridView.getAdapter() != null) {
            homeAdapter.releaseMemory();
            homeAdapter.arrayList = arrayList;
            homeAdapter.notifyDataSetChanged();
        } else {
            homeAdapter = new OfficeAdapter(context, arrayList);
            gridView.setAdapter(homeAdapter);
        }
    }

    //获取当前用户角色列表
    private void checkRole() {
        // Two independent requests go out; their callbacks may finish in either order. Role checks
        // are plain substring matches on the raw response text.
        MyOKHttp http = MyOKHttp.getInstance(context);
        http.requestString(Config.ROLE_LIST, null, new OKHttpCallBack<String>() {
            @Override 
            public void onSucess(String string) {
                //重置权限
                AppApplication.CLICK = 0;

                // An empty body leaves the grid unchanged, but CLICK has already been reset to 0.
                if (!TextUtils.isEmpty(string)) {
                    AppApplication.ROLE_LIST = string;
                    initModataList();
                    //市部领导
                    if (string.contains(Config.BU_LingDao)) {
                        // Leaders get 外出报告 in place of 待办任务. The names go from [待办任务, 汇报预约, 平时考核]
                        // to [待办任务, 外出报告, 汇报预约, 平时考核] and then to [外出报告, 汇报预约, 平时考核]. The badges
                        // shift the same way, so 汇报预约 keeps numStr03.
                        AppApplication.CLICK = 1;
                        moduleNames.add(1, WaiChuStr);
                        moduleUnReadNums.add(1, "");
                        modulePics.add(1, R.mipmap.imwaichu);
                        moduleNames.remove(0);
                        moduleUnReadNums.remove(0);
                        modulePics.remove(0);
                    }
                    //通知公告
                    if (string.contains(Config.GongGao_Admin)) {
                        // Notice admins get an extra cell at the end, drawn with the same picture
                        // as the group-sending cell.
                        moduleNames.add(TongZhiStr);
                        moduleUnReadNums.add("");
                        modulePics.add(R.mipmap.group_sending_pic);
                    }
                    //群发通知
                    if (string.contains(Config.GroupSending_Admin)) {
                        moduleNames.add(GroupSendingStr);
                        moduleUnReadNums.add("");
                        modulePics.add(R.mipmap.group_sending_pic);
                    }
                    //会议通知
                    if (string.contains(Config.Meettig_Send_Admin)) {
                        moduleNames.add(QrTuiSongStr);
                        moduleUnReadNums.add("");
                        modulePics.add(R.drawable.meeting_send);
                    }
                    setModuleDataList();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
        //虚拟用户隐藏模块
        http.requestString(Config.ROLE_INFO, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String string) {
                // When the role info mentions the virtual user id, the whole module grid is
                // hidden.
                if (!TextUtils.isEmpty(string) && string.contains("virtualuser_app_userid")) {
                    gridView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                toast(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Title handle taps open the drawer held statically by ClientTabActivity; any exception
        // from opening it is logged.
        switch (v.getId()) {
            case R.id.toolbar_cancel:
                finish();
                break;
            case R.id.title_handle_layout:
                try {
                    ClientTabActivity.drawerLayout.openDrawer(Gravity.START);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Resets the notice state and loads the local carousel page, then requests notices and counts.
     */
    protected void myGetData() {
        noticeList = new ArrayList<>();
        tmp = "0";
        webView.loadUrl("file:///android_asset/roll/index.html");
        //公告轮播
        MyOKHttp http = MyOKHttp.getInstance(context);
        http.requestString(Config.NOTICE_LIST, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String string) {
                if (isNotEmpty(string)) {
                    try {
                        jsonArray = new JSONArray(string);
                        // The init call goes through handler 230 ms later, so onPause's
                        // removeCallbacksAndMessages also cancels it. JSONArray's string form is
                        // JSON text, so the page receives init([...]) with a literal array.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:init(" + jsonArray + ")");
                            }
                        }, 230);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });

        //待办信息列表
        dataList = new ArrayList<>();
        // The response is a JSON object mapping category names to integer counts. Each key becomes
        // one counter entry, whose shown number is capped at "99+".
        http.requestString(Config.XIAOXI, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String string) {
                if (!TextUtils.isEmpty(string)) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        // This local count hides the poll counter field of the same name.
                        int count = 0;
                        for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                            Integer integer;
                            String text = (String) iterator.next();
                            integer = jsonObject.getInt(text);
                            // The empty 办公 and 业务 branches still fall through to the running total
                            // and to the counter entry; they only skip any badge assignment.
                            if (text.equals("办公")) {
                            }
                            else if (text.equals("业务")) {
                            }
                            //汇报预约
                            else if (text.equals("部领导预约")) {
                                // Subtracting here and adding below nets to zero, so 部领导预约 is kept
                                // out of the total. For {"公文":5, "部领导预约":3, "办公":120}: count is
                                // 125, so numStr01 is "99+", numStr03 is "3" and numStr02 is "5".
                                count -= integer;
                                numStr03 = integer > 0 ? (integer > 99 ? "99+" : String.valueOf(integer)) : "";
                            }
                            else if (text.equals("公文")) {
                                numStr02 = integer > 0 ? (integer > 99 ? "99+" : String.valueOf(integer)) : "";
                            }
                            count += integer;

                            XinWen w = new XinWen();
                            w.setRecordName(integer > 99 ? "99+" : String.valueOf(integer));
                            // Names containing these phrases are shortened for display. If two
                            // keys shorten to the same name, the later one wins in nameKeys.
                            if (text.contains("领导批示时报"))
                                w.setDynamicName("批示时报");
                            else if (text.contains("部内请示件"))
                                w.setDynamicName("请示件");
                            else
                                w.setDynamicName(text);
                            dataList.add(w);
                            nameKeys.put(w.getDynamicName(), text);
                        }
                        numStr01 = count > 0 ? (count > 99 ? "99+" : String.valueOf(count)) : "";
                        adapter.refreshList(dataList);

                        //初始化模块
                        initModataList();
                        checkRole();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (!TextUtils.isEmpty(msg))
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getRenWuList(final String type) {
        // The sequence number is captured before the request goes out. The list container is
        // cleared and the spinner shown right away, so an old list never lingers under a new
        // selection.
        final int request = ++renWuRequest;
        progressBar.setVisibility(View.VISIBLE);
        renWuAutomatic.removeAllViews();
        String url;
        // "全部" uses the base list URL; any other type is appended as a path segment, e.g.
        // DAIBAN_LIST + "/公文".
        if (type.equals("全部")) {
            url = Config.DAIBAN_LIST;
        } else {
            url = Config.DAIBAN_LIST + "/" + type;
        }
        MyOKHttp http = MyOKHttp.getInstance(context);
        http.requestList(url, null, RenWu.class, new OKHttpCallBack<List<RenWu>>() {
            @Override
            public void onSucess(List<RenWu> renWus) {
                // If counter A and then counter B are tapped, A's response carries 1 while
                // renWuRequest is 2, so it is ignored. That keeps A's rows out of B's list and
                // leaves map untouched.
                if (request != renWuRequest) {
                    return;
                }
                if (renWus != null && renWus.size() > 0) {
                    try {
                        for (int i = 0; i < renWus.size(); i++) {
                            final RenWu temp = renWus.get(i);
                            View view = LayoutInflater.from(context).inflate(R.layout.renwu_inflate, null);
                            TextView imName = (TextView) view.findViewById(R.id.task_name);
                            TextView imType = (TextView) view.findViewById(R.id.task_type);
                            TextView imTm = (TextView) view.findViewById(R.id.task_time);
                            // Inside this loop, type is the Typeface and hides the String
                            // parameter. The font is loaded from assets once per row.
                            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/msyh.ttf");
                            imName.setText(temp.getTaskName());
                            imType.setText(temp.getSourceType());
                            imTm.setText(MyUtil.formatTime(temp.getCreateDate()));
                            imType.setTypeface(type);
                            imTm.setTypeface(type);
                            TextView taskType = (TextView) view.findViewById(R.id.taskType);
                            TextView taskName = (TextView) view.findViewById(R.id.taskName);
                            TextView sourceType = (TextView) view.findViewById(R.id.sourceType);
                            TextView deadlineDate = (TextView) view.findViewById(R.id.deadlineDate);
                            final TextView shouQuan = (TextView) view.findViewById(R.id.auditCode);
                            CardView imCopy = (CardView) view.findViewById(R.id.imCopy);
                            taskType.setText(MyUtil.handleString(temp.getTaskType()));
                            taskName.setText(MyUtil.handleString(temp.getTaskName()));
                            sourceType.setText(MyUtil.handleString(temp.getSourceType()));
                            deadlineDate.setText(MyUtil.formatTime(temp.getDeadlineDate()));
                            shouQuan.setText(MyUtil.handleString(temp.getAuditCode()));
                            // The copy button appears only when the audit code is non-empty after
                            // handleString; a tap puts the code on the clipboard with the label
                            // "auditCode".
                            if (!TextUtils.isEmpty(shouQuan.getText().toString())) {
                                imCopy.setVisibility(View.VISIBLE);
                                imCopy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("auditCode", shouQuan.getText().toString());
                                            c.setPrimaryClip(clip);
                                            Toast.makeText(context, "文本已经复制成功！", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                imCopy.setVisibility(View.GONE);
                            }
                            // Tapping a row opens the detail screen with the RenWu passed as the
                            // "data" extra.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, RwDetailActivity.class);
                                        intent.putExtra("data", temp);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            renWuAutomatic.addView(view);
                        }
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                // Outside the loop, type is the String parameter again, so the list is stored
                // under the requested type, even when it is null or empty.
                map.put(type, renWus);
            }

            @Override
            public void onFailure(String msg) {
                // On failure the container stays empty, because it was cleared before the request.
                progressBar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(msg))
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * pos is the tapped counter index; -1 means nothing has been tapped yet, and in that state the
     * first counter shows the selection marker.
     */
    private class RenWuAdapter extends BaseAdapter<XinWen> {
        private int pos = -1;

        /**
         * Stores the selected index and redraws through the activity's adapter field, which holds
         * this same instance.
         */
        public void refreshList(int pos) {
            this.pos = pos;
            adapter.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.num_inflate_new, viewGroup, false);
            return new NumHolder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, final int position, final XinWen data) {
            try {
                if (holder instanceof NumHolder) {
                    ((NumHolder) holder).num.setText(data.getRecordName());
                    ((NumHolder) holder).name.setText(data.getDynamicName());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "通知" opens the notice list directly. Any other name is turned back
                            // into its raw key through nameKeys, falling back to the name itself,
                            // then loads that task list and marks the counter as selected.
                            if (!TextUtils.isEmpty(data.getDynamicName())) {
                                if (data.getDynamicName().equals("通知")) {
                                    Intent intent = new Intent(context, NoticeListActivity.class);
                                    startActivity(intent);
                                } else {
                                    String key = nameKeys.get(data.getDynamicName());
                                    getRenWuList(key != null ? key : data.getDynamicName());
                                    adapter.refreshList(position);
                                }
                            }
                        }
                    });
                    // Selection is shown only by the visibility of df; the name colour is set to
                    // colorRw in both branches.
                    if (pos >= 0) {
                        if (position == pos) {

                            ((NumHolder) holder).name.setTextColor(MyUtil.getColor(context, R.color.colorRw));

                            ((NumHolder) holder).df.setVisibility(View.VISIBLE);
                        } else {
                            ((NumHolder) holder).name.setTextColor(MyUtil.getColor(context, R.color.colorRw));

                            ((NumHolder) holder).df.setVisibility(View.GONE);
                        }
                    } else {
                        if (position == 0) {

                            ((NumHolder) holder).df.setVisibility(View.VISIBLE);

                        } else {
                            ((NumHolder) holder).df.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds the count, name and selection-marker views of one counter cell.
         */
        private class NumHolder extends MyHolder {
            private TextView num, name, df;

            public NumHolder(View view) {
                super(view);
                num = (TextView) view.findViewById(R.id.num_num);
                name = (TextView) view.findViewById(R.id.num_name);
                df = (TextView) view.findViewById(R.id.imB);
            }
        }
    }


    //拦截back按下操作，将任务移至后台
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MyTag", "onKeyDown keyCode:" + keyCode + " getAction:" + event.getAction());
        // A back press is consumed on ACTION_DOWN, and the task that owns the tab activity is
        // moved to the background instead of this screen finishing. If no tab context is
        // available, the press is still consumed and nothing else happens.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (ClientTabActivity.getContext() != null && ClientTabActivity.getContext() instanceof Activity) {
                ((Activity) ClientTabActivity.getContext()).moveTaskToBack(true);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    public void setBackListener(HomeScreenBackListener backListener) {
        this.backListener = backListener;
    }

    public interface HomeScreenBackListener {
        public boolean onBack(Context context);
    }

}
