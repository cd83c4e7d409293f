package com.garvanix.office.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.garvanix.office.R;
import com.garvanix.office.adapter.AniAdapter;
import com.garvanix.office.adapter.AutoScrollLayoutManager;
import com.garvanix.office.adapter.BaseAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.model.RenWu;
import com.garvanix.office.model.XinWen;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 备份用
 */
public class OfficeActivityBeiFen extends BaseActivity implements View.OnClickListener {

    /**
     * Not read or written anywhere in this class.
     */
    private static int maxWidth;

    private RecyclerView automatic;

    private Context context;

    private List<XinWen> dataList = new ArrayList<>();
    private RenWuAdapter adapter;
    private RecyclerView aniRecycler;

    /**
     * Duration in milliseconds of the notice scroll animation; the next notice page is queued
     * aniTime / 3 = 1000 ms after each animation ends.
     */
    private int aniTime = 3000;

    private Animation animation;
    private Animation animationSet;

    private ProgressBar progressBar;
    private TextView threeText;
    private TextView twoText;
    private TextView oneText;
    private TextView allText;
    private List<String> noticeList = new ArrayList<>();
    private WebView webView;

    private LinearLayout leave;


    @Override
    protected void initUI() {

        // Kept for the anonymous callbacks and listeners below, which need a Context and cannot
        // use "this".
        context = this;

        webView = (WebView) findViewById(R.id.office_webView);

        // Must run before getData() loads the local roll page into this WebView.
        initWebView(webView);

        automatic = (RecyclerView) findViewById(R.id.msg_automatic);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Horizontal strip of per-category counters.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        automatic.setLayoutManager(linearLayoutManager);
        automatic.setItemAnimator(new DefaultItemAnimator());

        //去掉边缘反光
        automatic.setOverScrollMode(View.OVER_SCROLL_NEVER);


        // Not given dataList here; RenWuAdapter reaches the activity through the adapter field, so
        // that field must hold this instance.
        adapter = new RenWuAdapter();
        automatic.setAdapter(adapter);


        noticeItem = (TextView) findViewById(R.id.imNoticeItem);
        noticeItem1 = (TextView) findViewById(R.id.imNoticeItem1);
        noticeItem2 = (TextView) findViewById(R.id.imNoticeItem2);


        // The duration and interpolator set here override whatever the msg_up_down resource
        // declares.
        animationSet = AnimationUtils.loadAnimation(context, R.anim.msg_up_down);
        animationSet.setDuration(aniTime);
        animationSet.setInterpolator(new LinearInterpolator());

        noticeLayout = (RelativeLayout) findViewById(R.id.imNotice);
        forNotice = (TextView) findViewById(R.id.imForNotice);

        renWuAutomatic = (LinearLayout) findViewById(R.id.renWuAutomatic);

        animationLinear = (LinearLayout) findViewById(R.id.imAnimation);

        all = (LinearLayout) findViewById(R.id.imAll);
        one = (LinearLayout) findViewById(R.id.imFirst);
        two = (LinearLayout) findViewById(R.id.imSecond);
        three = (LinearLayout) findViewById(R.id.imThird);
        four = (LinearLayout) findViewById(R.id.imFour);

        allText = (TextView) findViewById(R.id.imAllText);
        oneText = (TextView) findViewById(R.id.imFirstText);
        twoText = (TextView) findViewById(R.id.imSecondText);
        threeText = (TextView) findViewById(R.id.imThirdText);

        num1 = (TextView) findViewById(R.id.num_num);
        num2 = (TextView) findViewById(R.id.num_num2);
        num3 = (TextView) findViewById(R.id.num_num1);
        num4 = (TextView) findViewById(R.id.num_num3);

        line1 = (TextView) findViewById(R.id.imOneLine);
        line2 = (TextView) findViewById(R.id.imOneLine1);
        line3 = (TextView) findViewById(R.id.imOneLine2);
        line4 = (TextView) findViewById(R.id.imOneLine3);
        line5 = (TextView) findViewById(R.id.imOneLine4);

        pic1 = (ImageView) findViewById(R.id.pic1);
        pic2 = (ImageView) findViewById(R.id.pic2);
        pic3 = (ImageView) findViewById(R.id.pic3);
        pic4 = (ImageView) findViewById(R.id.pic4);
        pic5 = (ImageView) findViewById(R.id.pic5);

        all.setOnClickListener(this);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);


        viewFlipper = (ViewFlipper) findViewById(R.id.imViewFlipper);

        aniRecycler = (RecyclerView) findViewById(R.id.imAniRecycler);


        // aniList is assigned at declaration, and field initializers run before initUI(), so the
        // list is non-null here.
        AutoScrollLayoutManager linearLayoutManager1 = new AutoScrollLayoutManager(context);
        aniRecycler.setLayoutManager(linearLayoutManager1);


        aniAdapter = new AniAdapter(context, aniList);
        aniRecycler.setAdapter(aniAdapter);

        progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
        // Played on a tab's icon each time that tab is clicked.
        animation = AnimationUtils.loadAnimation(context, R.anim.microtobig);

        leave = (LinearLayout) findViewById(R.id.other_leave);
        leave.setOnClickListener(this);

        nestedScrollView = (NestedScrollView) findViewById(R.id.renWuPart);

        otherPart = (LinearLayout) findViewById(R.id.otherPart);
        renWuRelative = (RelativeLayout) findViewById(R.id.renWuRelative);

        // Any failure while setting up the title bar or the receiver is logged, and the rest of
        // the screen still works.
        try {
            TextView titleNameTextView = (TextView) findViewById(R.id.title);
            titleNameTextView.setText("办公");
            findViewById(R.id.title_handle_layout).setOnClickListener(this);
            if (MXAPI.getInstance(this).currentUser() != null) {
                MXVariableTextView title = (MXVariableTextView) findViewById(R.id.current_network);

                title.setText(this.getResources().getString(R.string.app_name));
            }


            // Re-checks the user's role on every broadcast it receives.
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

    @Override
    public void onPause() {
        super.onPause();
        // Drops every pending message and posted runnable: the notice rotation, the delayed
        // WebView init and the delayed list reveal. Any of them still queued when the screen
        // pauses never runs.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every return to the screen.
        ppp = -1;
        ojbk = false;

        // The role is fetched again on each resume, so the otherPart section follows role changes
        // made elsewhere.
        hidden();
    }

    /**
     * Shows otherPart only when the role list text contains Config.BU_LingDao. An empty response
     * leaves the current visibility unchanged.
     */
    private void hidden() {
        MyOKHttp.getInstance(context).requestString(Config.ROLE_LIST, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    if (s.contains(Config.BU_LingDao)) {
                        otherPart.setVisibility(View.VISIBLE);
                    } else {
                        otherPart.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String s) {
                // A failed role request leaves otherPart as it was and only shows the message.
                toast(s);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each tab fetches from the network on its first click and sets its flag. Later clicks
        // rebuild from the map cache only. If the first request failed, nothing is cached under
        // that name and the list comes back empty.
        switch (v.getId()) {
            case R.id.imAll:
                //全部
                pic1.setAnimation(animation);
                pic1.startAnimation(animation);


                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
                line5.setVisibility(View.GONE);

                if (!fetched1) {
                    getRenWuList("全部");
                    fetched1 = true;
                } else {
                    setRenWuData("全部");
                }

                break;
            // imFirst loads "办公" and highlights pic3/line3. imSecond loads "公文" with pic2/line2.
            // The icons and underlines do not follow the view order.
            case R.id.imFirst:

                pic3.setAnimation(animation);
                pic3.startAnimation(animation);


                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.VISIBLE);
                line4.setVisibility(View.GONE);
                line5.setVisibility(View.GONE);

                if (!fetched2) {
                    getRenWuList("办公");
                    fetched2 = true;
                } else {
                    setRenWuData("办公");
                }

                break;
            case R.id.imSecond:

                pic2.setAnimation(animation);
                pic2.startAnimation(animation);


                line1.setVisibility(View.GONE);
                line2.setVisibility(View.VISIBLE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
                line5.setVisibility(View.GONE);

                if (!fetched3) {
                    getRenWuList("公文");
                    fetched3 = true;
                } else {
                    setRenWuData("公文");
                }

                break;
            case R.id.imThird:
                pic4.setAnimation(animation);
                pic4.startAnimation(animation);


                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.VISIBLE);
                line5.setVisibility(View.GONE);

                if (!fetched4) {
                    getRenWuList("业务");
                    fetched4 = true;
                } else {
                    setRenWuData("业务");
                }

                break;
            // Like the other tabs, this one fetches "其它" on its first click and then uses the cache.
            case R.id.imFour:

                pic5.setAnimation(animation);
                pic5.startAnimation(animation);

                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
                line5.setVisibility(View.VISIBLE);
                if (!fetched5) {
                    getRenWuList("其它");
                    fetched5 = true;
                } else {
                    setRenWuData("其它");
                }

                break;
            case R.id.other_leave:
                startActivity(new Intent(context, WaiChuActivity.class));
                break;
            case R.id.toolbar_cancel:
                finish();
                break;
            case R.id.title_handle_layout:
                try {
                    // Opens the drawer held statically by ClientTabActivity. A failure is logged
                    // and the click does nothing.
                    ClientTabActivity.drawerLayout.openDrawer(Gravity.START);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }


    }

    private boolean fetched1, fetched2, fetched3, fetched4, fetched5;
    private LinearLayout all;
    private LinearLayout one;
    private LinearLayout two;
    private LinearLayout three;
    private LinearLayout four;

    private TextView num1;
    private TextView num2;
    private TextView num3;
    private TextView num4;

    private TextView line1;
    private TextView line2;
    private TextView line3;
    private TextView line4;
    private TextView line5;

    private ImageView pic1;
    private ImageView pic2;
    private ImageView pic3;
    private ImageView pic4;
    private ImageView pic5;

    private ViewFlipper viewFlipper;
    private AniAdapter aniAdapter;
    private LinearLayout renWuAutomatic;

    private BroadcastReceiver broadcastReceiver;

    private RelativeLayout noticeLayout;
    private TextView forNotice;

    private LinearLayout animationLinear;

    private LinearLayout otherPart;
    private RelativeLayout renWuRelative;

    private NestedScrollView nestedScrollView;

    private JSONArray jsonArray;

    @Override
    protected void getData() {

        noticeList = new ArrayList<>();

        // The notice page index restarts at 0 each time the data is reloaded.
        tmp = "0";

        webView.loadUrl("file:///android_asset/roll/index.html");


        MyOKHttp.getInstance(context).requestString(Config.NOTICE_LIST, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String s) {
                if (isNotEmpty(s)) {
                    try {

                        jsonArray = new JSONArray(s);

                        // Delayed 800 ms so the page loaded just above has time to define init
                        // before it is called.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // JSONArray's string form is JSON text, so the page receives a
                                // JavaScript array literal.
                                webView.loadUrl("javascript:init(" + jsonArray + ")");

                            }
                        }, 800);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });

        // Selects the "全部" tab programmatically, which triggers its first fetch.
        all.performClick();

        // Replaced before the request, so the list holds only the entries from this response.
        dataList = new ArrayList<>();
        MyOKHttp.getInstance(context).requestString(Config.XIAOXI, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {

                        JSONObject jsonObject = new JSONObject(s);
                        // Each key is a category name and each value is its pending count.
                        Iterator<String> keys = jsonObject.keys();

                        int num = 0;

                        while (keys.hasNext()) {

                            String key = keys.next();

                            // getInt throws if a value is not numeric. The loop then stops:
                            // entries already added stay in dataList, and num1 keeps its old text.
                            Integer integer = jsonObject.getInt(key);

                            if (key.equals("公文")) {
                                num2.setText(String.valueOf(integer));
                            } else if (key.equals("办公")) {
                                num3.setText(String.valueOf(integer));
                            } else if (key.equals("业务")) {
                                num4.setText(String.valueOf(integer));
                            }

                            // The total sums the raw counts, including categories with no counter
                            // of their own. Example: 80 + 30 = 110, shown as "99+".
                            num = num + integer;

                            XinWen xinWen = new XinWen();

                            // Counts above 99 are shown as "99+", e.g. 150 becomes "99+" and 42
                            // stays "42".
                            xinWen.setRecordName(integer > 99 ? "99+" : String.valueOf(integer));

                            // Long category names are shortened for display. Any other key is
                            // shown as it stands.
                            if (key.contains("领导批示时报")) {
                                xinWen.setDynamicName("批示时报");
                            } else if (key.contains("部内请示件")) {
                                xinWen.setDynamicName("请示件");
                            } else {
                                xinWen.setDynamicName(key);
                            }

                            dataList.add(xinWen);
                            nameKeys.put(xinWen.getDynamicName(), key);

                        }

                        num1.setText(num > 99 ? "99+" : String.valueOf(num));
                        adapter.refreshList(dataList);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(String s) {
                if (!TextUtils.isEmpty(s)) {
                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    //任务列表
    private void getRenWuList(final String dynamicName) {
        final int request = ++renWuRequest;

        // The old rows are cleared right away, so the list is empty while the request runs.
        progressBar.setVisibility(View.VISIBLE);

        renWuAutomatic.removeAllViews();

        // "全部" uses the base list URL. Any other name is appended as a path segment, e.g. "公文"
        // requests DAIBAN_LIST + "/公文".
        MyOKHttp.getInstance(context).requestList(dynamicName.equals("全部") ? Config.DAIBAN_LIST : Config.DAIBAN_LIST + "/" + dynamicName, null, RenWu.class, new OKHttpCallBack<List<RenWu>>() {
            @Override
            public void onSucess(List<RenWu> list) {

                if (request != renWuRequest) {
                    map.put(dynamicName, list);
                    return;
                }

                // With no tasks, only the progress bar is hidden and the container stays empty.
                if (list == null || list.size() <= 0) {
                    progressBar.setVisibility(View.GONE);
                } else {

                    try {
                        for (int i = 0; i < list.size(); i++) {

                            final RenWu renWu = list.get(i);

                            View renwuInflate = LayoutInflater.from(context).inflate(R.layout.renwu_inflate, null);

                            TextView name = (TextView) renwuInflate.findViewById(R.id.task_name);
                            TextView type = (TextView) renwuInflate.findViewById(R.id.task_type);
                            TextView renWuTime = (TextView) renwuInflate.findViewById(R.id.task_time);

                            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/msyh.ttf");

                            name.setText(renWu.getTaskName());
                            type.setText(renWu.getSourceType());
                            renWuTime.setText(MyUtil.formatTime(renWu.getCreateDate()));

                            type.setTypeface(font);
                            renWuTime.setTypeface(font);


                            TextView taskTypeTextView = (TextView) renwuInflate.findViewById(R.id.taskType);
                            TextView taskNameTextView = (TextView) renwuInflate.findViewById(R.id.taskName);
                            TextView sourceTypeTextView = (TextView) renwuInflate.findViewById(R.id.sourceType);
                            TextView deadlineDateTextView = (TextView) renwuInflate.findViewById(R.id.deadlineDate);
                            final TextView auditCodeTextView = (TextView) renwuInflate.findViewById(R.id.auditCode);

                            CardView imCopy = (CardView) renwuInflate.findViewById(R.id.imCopy);


                            taskTypeTextView.setText(MyUtil.handleString(renWu.getTaskType()));
                            taskNameTextView.setText(MyUtil.handleString(renWu.getTaskName()));
                            sourceTypeTextView.setText(MyUtil.handleString(renWu.getSourceType()));
                            deadlineDateTextView.setText(MyUtil.formatTime(renWu.getDeadlineDate()));
                            auditCodeTextView.setText(MyUtil.handleString(renWu.getAuditCode()));


                            // The copy button appears only when the audit code is non-empty after
                            // handleString.
                            if (!TextUtils.isEmpty(auditCodeTextView.getText().toString())) {
                                imCopy.setVisibility(View.VISIBLE);
                                imCopy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            ClipboardManager c = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
                                            // Copies the text shown in the row, not a value
                                            // re-read from renWu.
                                            c.setPrimaryClip(ClipData.newPlainText("auditCode", auditCodeTextView.getText().toString()));
                                            Toast.makeText(context, "文本已经复制成功！", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                imCopy.setVisibility(View.GONE);
                            }

                            renwuInflate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, RwDetailActivity.class);
                                        // RenWu must be Serializable or Parcelable for this
                                        // putExtra overload to compile.
                                        intent.putExtra("data", renWu);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            // If an exception stops the loop, the rows added so far stay, and
                            // finally still hides the progress bar.
                            renWuAutomatic.addView(renwuInflate);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        progressBar.setVisibility(View.GONE);
                    }


                }

                // Cached even when the list is null or empty, so later clicks on this tab show an
                // empty list rather than fetching again.
                map.put(dynamicName, list);


            }

            @Override
            public void onFailure(String s) {
                // Failure caches nothing for this name.
                progressBar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(s)) {
                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    //用缓存的任务列表刷新界面
    private void setRenWuData(String dynamicName) {
        renWuRequest++;
        try {
            progressBar.setVisibility(View.VISIBLE);

            renWuAutomatic.removeAllViews();
            // Hidden while it is rebuilt and shown again only after the delay below. A cache miss
            // still ends with an empty, visible container.
            renWuAutomatic.setVisibility(View.GONE);

            if (map != null && map.containsKey(dynamicName)) {
                List<RenWu> list = map.get(dynamicName);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {

                        final RenWu renWu = list.get(i);

                        View renwuInflate = LayoutInflater.from(context).inflate(R.layout.renwu_inflate, null);

                        TextView name = (TextView) renwuInflate.findViewById(R.id.task_name);
                        TextView type = (TextView) renwuInflate.findViewById(R.id.task_type);
                        TextView renWuTime = (TextView) renwuInflate.findViewById(R.id.task_time);

                        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/msyh.ttf");

                        name.setText(renWu.getTaskName());
                        type.setText(renWu.getSourceType());
                        renWuTime.setText(MyUtil.formatTime(renWu.getCreateDate()));

                        type.setTypeface(font);
                        renWuTime.setTypeface(font);


                        TextView taskTypeTextView = (TextView) renwuInflate.findViewById(R.id.taskType);
                        TextView taskNameTextView = (TextView) renwuInflate.findViewById(R.id.taskName);
                        TextView sourceTypeTextView = (TextView) renwuInflate.findViewById(R.id.sourceType);
                        TextView deadlineDateTextView = (TextView) renwuInflate.findViewById(R.id.deadlineDate);
                        final TextView auditCodeTextView = (TextView) renwuInflate.findViewById(R.id.auditCode);

                        CardView imCopy = (CardView) renwuInflate.findViewById(R.id.imCopy);


                        taskTypeTextView.setText(MyUtil.handleString(renWu.getTaskType()));
                        taskNameTextView.setText(MyUtil.handleString(renWu.getTaskName()));
                        sourceTypeTextView.setText(MyUtil.handleString(renWu.getSourceType()));
                        deadlineDateTextView.setText(MyUtil.formatTime(renWu.getDeadlineDate()));
                        auditCodeTextView.setText(MyUtil.handleString(renWu.getAuditCode()));


                        if (!TextUtils.isEmpty(auditCodeTextView.getText().toString())) {
                            imCopy.setVisibility(View.VISIBLE);
                            imCopy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ClipboardManager c = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
                                        c.setPrimaryClip(ClipData.newPlainText("auditCode", auditCodeTextView.getText().toString()));
                                        Toast.makeText(context, "文本已经复制成功！", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            imCopy.setVisibility(View.GONE);
                        }

                        renwuInflate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(context, RwDetailActivity.class);
                                    intent.putExtra("data", renWu);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        renWuAutomatic.addView(renwuInflate);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                //延迟显示列表并隐藏进度条
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                renWuAutomatic.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }, 600);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.module_module;
    }

    /**
     * Shows the per-category counters. pos is the tapped position, and -1 means nothing has been
     * tapped yet.
     */
    private class RenWuAdapter extends BaseAdapter<XinWen> {

        private int pos = -1;

        /**
         * Notifies through the activity's adapter field, which holds this instance.
         */
        public void refreshList(int i) {
            pos = i;
            adapter.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {

            View inflate = LayoutInflater.from(context).inflate(R.layout.num_inflate_new, parent, false);

            return new NumHolder(inflate);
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
                            // "通知" opens the notice list screen. Any other name loads its tasks
                            // and marks the tapped counter as selected.
                            if (!TextUtils.isEmpty(data.getDynamicName())) {
                                if (data.getDynamicName().equals("通知")) {
                                    Intent intent = new Intent(context, NoticeListActivity.class);
                                    startActivity(intent);
                                } else {
                                    // This loads the tasks directly, without the map cache used by
                                    // the tab clicks.
                                    String key = nameKeys.get(data.getDynamicName());
                                    getRenWuList(key != null ? key : data.getDynamicName());
                                    adapter.refreshList(position);
                                }
                            }
                        }
                    });


                    // Once a counter has been tapped, only that position shows the df marker.
                    // Before any tap, position 0 shows it.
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

        private class NumHolder extends MyHolder {

            TextView num;
            TextView name;
            TextView df;

            public NumHolder(View itemView) {
                super(itemView);
                num = (TextView) itemView.findViewById(R.id.num_num);
                name = (TextView) itemView.findViewById(R.id.num_name);
                df = (TextView) itemView.findViewById(R.id.imB);
            }

        }

    }

    private List<XinWen> aniList = new ArrayList<>();

    /**
     * Created on the thread that builds the activity, so its messages and posted runnables run on
     * the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 1 carries the page index of notices just shown, three notices per page.
            if (msg.what == 1) {

                try {
                    final int num = (Integer) msg.obj;

                    // Set again on every message, replacing the previous listener, so only the
                    // latest page index is used.
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            try {
                                Message message = new Message();
                                message.what = 1;

                                int i = num + 1;

                                double v1 = noticeList.size() * 1D;

                                // Number of pages, e.g. 7 notices gives ceil(7 / 3.0) = 3 pages,
                                // indices 0 to 2. After the last page it wraps to 0.
                                double ceil = Math.ceil(v1 / 3);

                                try {
                                    if (i > ((int) ceil - 1)) {
                                        i = 0;
                                        message.obj = i;
                                    } else {
                                        message.obj = i;
                                    }
                                    // The current page index is stored as text and parsed back for
                                    // each slot below.
                                    tmp = String.valueOf(message.obj);

                                    // Slot 0 shows item page*3 when it exists. A short last page
                                    // fills its missing slots from the start of the list. Example:
                                    // with 7 notices on page 2, the slots show items 6, 0 and 1.
                                    if (noticeList.size() >= Integer.parseInt(tmp) * 3 + 1) {
                                        noticeItem.setClickable(true);
                                        noticeItem.setText(noticeList.get(Integer.parseInt(tmp) * 3));
                                    } else {

                                        noticeItem.setClickable(true);

                                        noticeItem.setText(noticeList.get((Integer.parseInt(tmp) * 3 + 1 - noticeList.size() - 1) % 3));

                                    }

                                    //第二个视图

                                    if (noticeList.size() >= Integer.parseInt(tmp) * 3 + 2) {
                                        noticeItem1.setClickable(true);
                                        noticeItem1.setText(noticeList.get(Integer.parseInt(tmp) * 3 + 1));
                                    } else {

                                        noticeItem1.setClickable(true);

                                        noticeItem1.setText(noticeList.get((Integer.parseInt(tmp) * 3 + 2 - noticeList.size() - 1) % 3));

                                    }

                                    //第三个视图


                                    if (noticeList.size() >= Integer.parseInt(tmp) * 3 + 3) {
                                        noticeItem2.setClickable(true);
                                        noticeItem2.setText(noticeList.get(Integer.parseInt(tmp) * 3 + 2));
                                    } else {

                                        noticeItem2.setClickable(true);

                                        noticeItem2.setText(noticeList.get((Integer.parseInt(tmp) * 3 + 3 - noticeList.size() - 1) % 3));

                                    }


                                    // The rotation continues only while there are notices. The
                                    // next page is queued aniTime / 3 ms after this animation
                                    // ends.
                                    if (noticeList != null && noticeList.size() > 0) {
                                        handler.sendMessageDelayed(message, aniTime / 3);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    // Starting the animation is what eventually queues the next page from
                    // onAnimationEnd.
                    animationLinear.startAnimation(animationSet);


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    };

    /**
     * Index of the notice page currently shown, kept as text.
     */
    private String tmp = "0";

    private TextView noticeItem;
    private TextView noticeItem1;
    private TextView noticeItem2;


    private int junFen = 3;

    private int msgSize = 0;

    /**
     * Task lists cached by category name, filled by getRenWuList and read by setRenWuData.
     */
    private Map<String, List<RenWu>> map = new HashMap<>();

    private Map<String, String> nameKeys = new HashMap<>();

    private int renWuRequest;


    int ppp = -1;
    private boolean ojbk = false;

}
