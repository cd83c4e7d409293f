/*
 * Lets the user grade each person in an assessment project by picking a grade radio button, saves
 * each pick to the server, and then submits the whole project. onResume raises Config.PAGE_SIZE to
 * 2000 and starts two requests: getHeaderData for the quota numbers and getStanderData for the
 * grade options. Once the grades arrive, a refresh runs getDataList, which loads the people
 * through setList into the adapter. Each radio change calls postData, which on success reloads the
 * header, updates isAEnable and rebinds the rows so the first grade option turns on or off. Every
 * request swaps the shared static MyOKHttp.BASE_URL to the assessment URL and restores it right
 * after the call returns.
 */
package com.garvanix.office.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.garvanix.office.R;
import com.garvanix.office.adapter.BaseAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.DividerGridItemDecoration;
import com.garvanix.office.model.AssessmentEntity;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quadaVan.GlobalParameter;
import quadaVan.MyDialog;

/**
 * 文件说明：人员测评
 */

public class AssessmentPeopleActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private AssessmentPeopleAdapter adapter;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    /**
     * One-based page index. onRefresh resets it to 1 and onLoadMore increments it, and setList
     * reads it to decide between replacing and appending rows.
     */
    private int page = 1;
    /**
     * Rows shown by the adapter. Page 1 starts from a new list, which is handed to the adapter
     * through refreshList, so the adapter must not keep its own reference to an older list.
     */
    private List<AssessmentEntity> dataList = new ArrayList<>();
    /**
     * The page most recently parsed from the server, before setList merges it into dataList.
     */
    private List<AssessmentEntity> dataListCurent = new ArrayList<>();
    /**
     * Grade options from getStanderData, trimmed to at most four. A RadioButton's position in this
     * list is also its view id, which is how onCheckedChanged maps a check back to an item code.
     */
    private List<AssessmentEntity> gradeList = new ArrayList<>();
    private CardView submit;
    /**
     * Holds the Config.PAGE_SIZE value seen in initUI, so onPause can undo the 2000 that onResume
     * sets.
     */
    private int tmpPageSize;
    private RelativeLayout no_result;
    private LinearLayout imNoData;

    /**
     * Empty until an intent extra supplies it; onClick refuses to submit while it is still empty.
     */
    String projectId = "";
    TextView goodNumbsTv;
    TextView goodYearNumbsTv;
    TextView projectTv;
    Context context;
    Dialog dialog;
    String projectName;
    /**
     * Intent extra keys. The name is read only when the id key is present.
     */
    public static String ProjectId = "projectId";
    public static String ProjectName = "projectName";

    /**
     * Read by setRaidBtnEnable for the first grade option of each row; getHeaderData sets it from
     * currentYearA.
     */
    private Boolean isAEnable = true;//全年好等次人数不足时置false，A 选项不可点击
    private Boolean isShowMemo = false;//是否已提示过全年好等次人数上限

    @Override
    protected void initUI() {
        // Builds the views and the list. Pull-to-refresh and load-more both start disabled, so the
        // first refresh only happens when getStanderData calls startRefresh.
        context = this;
        // A single progress dialog is shared by every request in this screen; each callback
        // dismisses it only if it is still showing.
        dialog = MyDialog.newProgressDialog(context);
        twinklingRefreshLayout = findViewById(R.id.normal_twinkling);
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        no_result = findViewById(R.id.no_result);
        imNoData = findViewById(R.id.imNoData);

        projectTv = findViewById(R.id.memo_text);
        goodNumbsTv = findViewById(R.id.people_num_text);
        goodYearNumbsTv = findViewById(R.id.people_year_num_text);
        projectTv.setVisibility(View.GONE);
        submit = findViewById(R.id.submit_cv);
        findViewById(R.id.close_cv).setOnClickListener(this);
        //提交
        submit.setOnClickListener(this);

        recyclerView = findViewById(R.id.normal_twinkling_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Divider between rows, drawn in the grey colour resource.
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context, 0,
                MyUtil.getColorValue(context, R.color.grey)));
        adapter = new AssessmentPeopleAdapter(context, dataList);
        recyclerView.setAdapter(adapter);
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Page 1 makes getDataList and setList replace the list instead of appending to
                // it.
                page = 1;
                getDataList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                getDataList();
            }
        });
        // Load-more is switched back on by setList only when a full page comes back.
        twinklingRefreshLayout.setEnableRefresh(false);
        twinklingRefreshLayout.setEnableLoadmore(false);
        tmpPageSize = Config.PAGE_SIZE;
        //接收传参
        Bundle bundle = getIntent().getExtras();
        // projectName is read only inside this check, so a name without an id is ignored.
        if (bundle != null && bundle.containsKey(ProjectId)) {
            projectId = bundle.getString(ProjectId);
            projectName = bundle.getString(ProjectName);
        }

        // The project title line stays hidden when no name was passed.
        if (!TextUtils.isEmpty(projectName)) {
            projectTv.setText(projectName);
            projectTv.setVisibility(View.VISIBLE);
        } else {
            projectTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.assessment_people_ly;
    }

    /**
     * Left empty; loading starts from onResume so that it repeats every time the screen comes
     * back.
     */
    @Override
    protected void getData() {
    }

    /**
     * 开始/结束刷新
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 ends the refresh animation; setList posts it 100 ms after page 1 is shown.
            // Message 1288 starts a refresh. The null check covers a message that arrives before
            // initUI has set the layout.
            switch (msg.what) {
                case 1288:
                    twinklingRefreshLayout.startRefresh();
                    break;
                case 1:
                    if (twinklingRefreshLayout != null) {
                        twinklingRefreshLayout.finishRefreshing();
                    }
                    break;
            }
        }
    };

    /**
     * 获取列表的数据
     */
    private void getDataList() {
        // Page 1 starts from a fresh list, so rows from an earlier load cannot mix with the new
        // ones.
        if (page == 1) {
            dataList = new ArrayList<>();
        }
        MyOKHttp httpAgent = MyOKHttp.getInstance(context);
        Map<String, Object> parms = new HashMap<>();
        parms.put("projectId", projectId);
        // The project name is sent empty here, while getHeaderData sends the real name.
        parms.put("projectName", "");
        parms.put("page", page);
        parms.put("rows", Config.PAGE_SIZE);
        // Points the shared client at the assessment server for this one call; the original base
        // URL is put back after requestJsonString returns.
        String tmp = MyOKHttp.BASE_URL;
        MyOKHttp.BASE_URL = Config.assessmentBaseUrl;
        httpAgent.requestJsonString(Config.GET_REVIEW_RANK_PERSONS, parms, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String data) {
                try {
                    // The refresh is ended before parsing, so the spinner stops even if the parse
                    // below throws.
                    twinklingRefreshLayout.finishRefreshing();
                    Log.d("Mytag", "onSucess:" + data);
                    if (!TextUtils.isEmpty(data)) {
                        // Bodies without "{" are treated as non-JSON and dropped without a
                        // message.
                        if (data.contains("{")) {
                            JSONObject returnObj = JSON.parseObject(data);
                            // A missing or false result leaves the list as it was. With fastjson a
                            // missing key gives null, and unboxing it throws into the catch below.
                            boolean result = returnObj.getBoolean("result");
                            if (result) {
                                // People are read from resultdata.rows and mapped onto
                                // AssessmentEntity.
                                dataListCurent = JSONArray.parseArray(returnObj.getJSONObject("resultdata")
                                        .getString("rows"), AssessmentEntity.class);
                                setList(dataListCurent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error_msg) {
                Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                twinklingRefreshLayout.finishRefreshing();
            }
        });
        MyOKHttp.BASE_URL = tmp;
    }

    /**
     * 数据返回-列表的数据
     *
     * @param dataListGet
     */
    private void setList(List<AssessmentEntity> dataListGet) {
        // A null page becomes an empty list, so the size checks below need no null guard.
        if (dataListGet == null) {
            dataListGet = new ArrayList<>();
        }
        // On page 1 the list is cleared and the empty placeholder is switched on or off; later
        // pages only append.
        if (page == 1) {
            dataList.clear();
            if (dataListGet == null || dataListGet.size() < 1) {
                no_result.setVisibility(View.VISIBLE);
                imNoData.setVisibility(View.VISIBLE);
                twinklingRefreshLayout.setVisibility(View.GONE);
            } else {
                no_result.setVisibility(View.GONE);
                imNoData.setVisibility(View.GONE);
                twinklingRefreshLayout.setVisibility(View.VISIBLE);
            }
            dataList.addAll(dataListGet);
            adapter.refreshList(dataList);
            // Ends the refresh spinner shortly after the first page is bound.
            handler.sendEmptyMessageDelayed(1, 100);
        } else {
            dataList.addAll(dataListGet);
            adapter.refreshList(dataList);
        }
        // State "6" is the value onClick sends on submit, so a first row in that state hides the
        // whole submit bar. An empty page leaves the bar unchanged.
        if (dataListGet != null && dataListGet.size() > 0) {
            if ("6".equals(dataListGet.get(0).getState())) {
                findViewById(R.id.submit_ll).setVisibility(View.GONE);
            } else {
                findViewById(R.id.submit_ll).setVisibility(View.VISIBLE);
            }
        }

        // A page shorter than PAGE_SIZE is the last one. With PAGE_SIZE at 2000 and 35 people, for
        // example, load-more turns off after the first page.
        if (dataListGet.size() < Config.PAGE_SIZE) {
            //设置参数-不能上拉（没数据了）（必须要写，否则自动回复上拉）
            twinklingRefreshLayout.setEnableLoadmore(false);
        } else {
            twinklingRefreshLayout.setEnableLoadmore(true);
        }
    }

    /**
     * 获取头部数据
     */
    private void getHeaderData() {
        // Fetches the quota numbers for the header and uses them to decide whether the first grade
        // may still be chosen.
        MyOKHttp httpAgent = MyOKHttp.getInstance(context);
        Map<String, Object> parms = new HashMap<>();
        parms.put("projectId", projectId);
        parms.put("projectName", projectName);
        parms.put("page", page);
        parms.put("rows", Config.PAGE_SIZE);
        String tmp = MyOKHttp.BASE_URL;
        MyOKHttp.BASE_URL = Config.assessmentBaseUrl;
        httpAgent.requestJsonString(Config.GET_REVIEW_RANK_NUMS, parms, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String data) {
                Log.d("MyTag", "onSucess:" + data);
                try {
                    // Dismisses the dialog shown at the end of this method; postData's dialog also
                    // stays up until this point.
                    if (context != null && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (!TextUtils.isEmpty(data)) {
                        if (data.contains("{")) {
                            JSONObject returnObj = JSON.parseObject(data);
                            boolean result = returnObj.getBoolean("result");
                            if (result) {
                                // Kept in a field because postData sends its counts and onClick
                                // checks currentYearA before submit.
                                dataEntity = JSON.parseObject(returnObj.getString("resultdata"),
                                        AssessmentEntity.class);
                                setTextStyle(goodNumbsTv, goodYearNumbsTv, dataEntity);
                                // A yearly count below 1 locks the first option. Any count of 1 or
                                // more unlocks it and resets isShowMemo, so the alert can appear
                                // again if the quota runs out later.
                                if (dataEntity != null && dataEntity.getCurrentYearA() < 1) {
                                    isAEnable = false;
                                } else {
                                    isAEnable = true;
                                    isShowMemo = false;
                                }
                                //本测评周期建议好等次人数为负数时，提示超过人数上限
                                if (dataEntity != null && dataEntity.getCurrentA() < 0) {
                                    // Shown on every header load while currentA is negative,
                                    // unlike the yearly alert below, which shows only once.
                                    String dialogmsg = "测评周期" + dataEntity.getPeriodValue() + "建议好等次人数超过人数上限";
                                    MyDialog.returnLDialog(context, "提示", dialogmsg, null, "", "确定", true);
                                }
                                //刷新A选项是否可选
                                if (dataList != null && dataList.size() > 0 && !"6".equals(dataList.get(0).getState())) {
                                    //全年好等次人数已到达或超过上限时提示一次
                                    if (dataEntity != null && dataEntity.getCurrentYearA() < 1) {
                                        // The wording depends on the sign. A count of 0 gives the
                                        // reached-limit text and a count of -2 gives the
                                        // exceeded-limit text.
                                        String dialogmsg = "全年测算好等次人数";
                                        if (dataEntity.getCurrentYearA() < 0) {
                                            dialogmsg += "超过人数上限";
                                        } else {
                                            dialogmsg += "到达人数上限";
                                        }
                                        if (!isShowMemo) {
                                            MyDialog.returnLDialog(context, "提示", dialogmsg, null, "", "确定", true);
                                            isShowMemo = true;
                                        }
                                    }
                                    Log.d("MyTag", "getHeaderData: refreshList");
                                    adapter.refreshList(dataList);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error_msg) {
                Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                if (context != null && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // The dialog is shown after the request is issued, and the callbacks above dismiss it.
        MyOKHttp.BASE_URL = tmp;
        dialog.show();
    }

    /**
     * 字体变色
     */
    public static void setTextStyle(TextView goodNumbsTv, TextView goodYearNumbsTv, AssessmentEntity dataEntity) {
        // Builds "label：N" for both counts and styles only the number. For currentA 3, goodStr is
        // "：3"; indexOf finds the colon, +1 skips it and the end is index + length, so only "3"
        // gets the spans. A value of -2 styles "-2". The labels contain no full-width colon, so
        // indexOf always hits the appended part.
        String goodStr = "：" + dataEntity.getCurrentA();
        String goodAllStr = "：" + dataEntity.getCurrentYearA();
        String allgoodNumbs = "本测评周期建议好等次人数" + goodStr;
        String allgoodYearNumbs = "全年测算好等次人次上限" + goodAllStr;
        SpannableStringBuilder sp = new SpannableStringBuilder(allgoodNumbs);
        SpannableStringBuilder sp2 = new SpannableStringBuilder(allgoodYearNumbs);
        // 设置字体颜色
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#5a5af5")),
                allgoodNumbs.indexOf(goodStr) + 1,
                (allgoodNumbs.indexOf(goodStr) + goodStr.length()),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The same colour on the yearly number. EXCLUSIVE_INCLUSIVE means text typed at the end of
        // the span would also take the style.
        sp2.setSpan(new ForegroundColorSpan(Color.parseColor("#5a5af5")),
                allgoodYearNumbs.indexOf(goodAllStr) + 1,
                (allgoodYearNumbs.indexOf(goodAllStr) + goodAllStr.length()),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // AbsoluteSizeSpan with a plain int is in pixels, so 50 is not scaled with screen density.
        sp.setSpan(new AbsoluteSizeSpan(50),
                allgoodNumbs.indexOf(goodStr) + 1,
                (allgoodNumbs.indexOf(goodStr) + goodStr.length()),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sp2.setSpan(new AbsoluteSizeSpan(50),
                allgoodYearNumbs.indexOf(goodAllStr) + 1,
                (allgoodYearNumbs.indexOf(goodAllStr) + goodAllStr.length()),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new UnderlineSpan(),
                allgoodNumbs.indexOf(goodStr) + 1,
                (allgoodNumbs.indexOf(goodStr) + goodStr.length()),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sp2.setSpan(new UnderlineSpan(),
                allgoodYearNumbs.indexOf(goodAllStr) + 1,
                (allgoodYearNumbs.indexOf(goodAllStr) + goodAllStr.length()),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        goodNumbsTv.setText(sp);
        goodYearNumbsTv.setText(sp2);

    }

    /**
     * 获取测评等次标准
     */
    private void getStanderData() {
        // Loads the grade options. Only after they arrive does it start the refresh that loads the
        // people, because bindHolder builds the radio buttons from gradeList.
        dialog.show();
        MyOKHttp httpAgent = MyOKHttp.getInstance(context);
        Map<String, Object> parms = new HashMap<>();
        parms.put("result_grade", "");
        String tmp = MyOKHttp.BASE_URL;
        MyOKHttp.BASE_URL = Config.assessmentBaseUrl;
        httpAgent.requestJsonString(Config.GET_RESULT_GRADE, parms, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String data) {
                Log.d("MyTag", "onSucess:" + data);
                if (context != null && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    if (!TextUtils.isEmpty(data)) {
                        if (data.contains("{")) {
                            JSONObject returnObj = JSON.parseObject(data);
                            boolean result = returnObj.getBoolean("result");
                            if (result) {
                                gradeList = JSON.parseArray(returnObj.getString("resultdata"),
                                        AssessmentEntity.class);
                                // Only the first four grades become radio buttons; any further
                                // entries are discarded.
                                if (gradeList != null && gradeList.size() > 4) {
                                    gradeList = gradeList.subList(0, 4);
                                }

                                // startRefresh triggers onRefresh, which sets page to 1 and calls
                                // getDataList. The return skips the generic error toast below.
                                twinklingRefreshLayout.startRefresh();
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the body is empty, not JSON, has a false result, or fails to parse.
                GlobalParameter.showToast(context, getString(R.string.server_error));
            }

            @Override
            public void onFailure(String error_msg) {
                Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                if (context != null && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        MyOKHttp.BASE_URL = tmp;
    }

    /**
     * Null until the first header response; postData refuses to save without it.
     */
    AssessmentEntity dataEntity;

    /**
     * 保存单个人员的测评等次
     */
    private void postData(String resultId, String grade) {
        // The dialog opens before the null check, so the else branch below has to dismiss it.
        dialog.show();
        if (dataEntity != null) {
            MyOKHttp httpAgent = MyOKHttp.getInstance(context);
            Map<String, Object> parms = new HashMap<>();
            parms.put("resultId", resultId);
            parms.put("resultGrade", grade);
            // The current quota counts from the last header load are sent with each single grade.
            parms.put("currentYearA", dataEntity.getCurrentYearA());
            parms.put("currentA", dataEntity.getCurrentA());
            String tmp = MyOKHttp.BASE_URL;
            MyOKHttp.BASE_URL = Config.assessmentBaseUrl;
            httpAgent.requestJsonString(Config.SAVE_REVIEW_RANK, parms, new OKHttpCallBack<String>() {
                @Override
                public void onSucess(String data) {
                    Log.d("MyTag", "onSucess:" + data);
                    try {
                        if (!TextUtils.isEmpty(data)) {
                            if (data.contains("{")) {
                                JSONObject returnObj = JSON.parseObject(data);
                                boolean result = returnObj.getBoolean("result");
                                if (result) {
                                    // On success the header is reloaded. That reload shows the
                                    // dialog again and dismisses it when the new numbers arrive,
                                    // so the dialog stays until isAEnable is updated.
                                    getHeaderData();
                                    return;
                                }
                                // On a false result, the server's message is shown, or the generic
                                // error when the message is empty.
                                if (context != null && dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                GlobalParameter.showToast(context,
                                        TextUtils.isEmpty(returnObj.getString("message")) ? getString(R.string.server_error) : returnObj.getString("message"));
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (context != null && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    GlobalParameter.showToast(context, getString(R.string.server_error));
                }

                @Override
                public void onFailure(String error_msg) {
                    Log.d("MyTag", "onFailure:" + error_msg);
                    Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                    if (context != null && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            MyOKHttp.BASE_URL = tmp;
        } else {
            // Without header numbers nothing is sent, but the grade already written into the row
            // stays in the list.
            dialog.dismiss();
            GlobalParameter.showToast(context, "未获取到等次人数上限信息...");
        }
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.close_cv:
                finish();
                break;
            case R.id.submit_cv:
                // Ignores a second tap that comes too soon, so two confirm dialogs cannot open.
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                if (TextUtils.isEmpty(projectId)) {
                    GlobalParameter.showToast(context, "未获取到测评项目id");
                    return;
                }

                // Every row must have a grade before submit. An empty list passes this loop.
                for (int i = 0; dataList != null && i < dataList.size(); i++) {
                    if (TextUtils.isEmpty(dataList.get(i).getResultGrade())) {
                        GlobalParameter.showToast(context,
                                "请对所有人员进行测评后再提交");
                        return;
                    }
                }

                // Only a negative yearly count blocks submit; a count of exactly 0 is allowed.
                if (dataEntity != null && dataEntity.getCurrentYearA() < 0) {
                    GlobalParameter.showToast(context, "全年测算好等次人数超过人数上限");
                    return;
                }

                // returnLDialog returns its confirm view in slot 0 and the dialog in slot 1; the
                // submit request runs only from that confirm button.
                Object[] objs = MyDialog.returnLDialog(context,
                        "确认提交",
                        "提交后不能更改,是否确认提交",
                        null,
                        "",
                        "确定",
                        true);
                ((View) objs[0]).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View arg0) {
                        ((android.app.Dialog) objs[1]).dismiss();
                        // 去提交
                        MyOKHttp httpAgent = MyOKHttp.getInstance(context);
                        Map<String, Object> parms = new HashMap<>();
                        parms.put("projectId", projectId);
                        // State "6" marks the project as submitted, which setList and
                        // setRaidBtnEnable later read to lock the screen.
                        parms.put("state", "6");
                        String tmp = MyOKHttp.BASE_URL;
                        MyOKHttp.BASE_URL = Config.assessmentBaseUrl;
                        httpAgent.requestJsonString(Config.SUBMIT_REVIEW_RANK_STATE, parms, new OKHttpCallBack<String>() {
                            @Override
                            public void onSucess(String data) {
                                try {
                                    if (context != null && dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if (!TextUtils.isEmpty(data)) {
                                        if (data.contains("{")) {
                                            JSONObject returnObj = JSON.parseObject(data);
                                            boolean result = returnObj.getBoolean("result");
                                            if (result) {
                                                GlobalParameter.showToast(context,
                                                        TextUtils.isEmpty(returnObj.getString("message")) ? "提交成功" : returnObj.getString("message"));
                                                // A successful submit closes the screen after the
                                                // toast.
                                                finish();
                                                return;
                                            } else {
                                                // A false result shows the server message only when
                                                // one is present; otherwise nothing is shown.
                                                if (!TextUtils.isEmpty(returnObj.getString("message"))) {
                                                    GlobalParameter.showToast(context,
                                                            returnObj.getString("message"));
                                                }
                                                return;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                GlobalParameter.showToast(context, getString(R.string.server_error));
                            }

                            @Override
                            public void onFailure(String error_msg) {
                                Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                                if (context != null && dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        MyOKHttp.BASE_URL = tmp;
                        // Shown after the request is issued; both callbacks dismiss it.
                        dialog.show();
                    }
                });
                break;
            case R.id.toolbar_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page size is raised so that one request returns every person in the project. setList
        // compares against the same value, so load-more stays off. The header and grade requests
        // then run at the same time and share the dialog.
        Config.PAGE_SIZE = 2000;
        getHeaderData();
        getStanderData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the page size taken in initUI so other screens keep their normal paging.
        Config.PAGE_SIZE = tmpPageSize;
    }

    /**
     * 动态生成radiobutton
     *
     * @param value
     * @param index
     * @param isCheck
     */
    private void setRaidBtnAttribute(RadioButton radioButton, String value, int index, Boolean isCheck) {
        // Styles a new button and gives it its position in gradeList as view id; onCheckedChanged
        // relies on that id to find the grade.
        if (radioButton == null) {
            return;
        }
        radioButton.setTextColor(getResources().getColor(R.color.black_common_text));
        radioButton.setId(index);
        radioButton.setText(value);
        radioButton.setChecked(isCheck);
        radioButton.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The start margin is 10 pixels, not dp.
        rp.setMarginStart(10);
        radioButton.setLayoutParams(rp);//这里用线性布局的Params属性

    }

    /**
     * 设置动态生成的RadioButton是否可选
     *
     * @param radioButton
     * @param dataEntity
     * @param index
     */
    private void setRaidBtnEnable(RadioButton radioButton, AssessmentEntity dataEntity, int index) {
        // A submitted row disables every button. Otherwise only the button at index 0 follows
        // isAEnable, and the others keep whatever enabled state they had.
        if ("6".equals(dataEntity.getState())) {
            radioButton.setEnabled(false);
        } else {
            if (index == 0) {
                if (isAEnable) {
                    radioButton.setEnabled(true);
                } else {
                    Log.d("MyTag", "index =0 isAEnable:" + isAEnable);
                    radioButton.setEnabled(false);
                }
            }
        }

    }

    /**
     * 人员测评列表的Adapter
     */

    private class AssessmentPeopleAdapter extends BaseAdapter<AssessmentEntity> {

        /**
         * Context used to inflate rows and to create the radio buttons.
         */
        private Context mContext;

        public AssessmentPeopleAdapter(Context context, List<AssessmentEntity> dataList) {

            this.mContext = context;

            // Seeds the adapter with the activity's starting list; later data comes in through
            // refreshList.
            addData(dataList);

        }

        @Override

        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {

            // Inflated without attaching, so the RecyclerView controls when the row is added.
            View view = LayoutInflater.from(mContext).inflate(R.layout.assessment_people_row, parent, false);

            return new AssessmentPeopleHolder(view);

        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position, AssessmentEntity data) {

            if (holder instanceof AssessmentPeopleHolder) {

                try {
                    ((AssessmentPeopleHolder) holder).nameTv.setText(data.getPersonName());
                    if (((AssessmentPeopleHolder) holder).radioGroup != null) {
                        //先移除监听再清除选中，避免触发提交
                        ((AssessmentPeopleHolder) holder).radioGroup.setOnCheckedChangeListener(null);
                        ((AssessmentPeopleHolder) holder).radioGroup.clearCheck();
                        // A holder with no buttons is new, so buttons are created from gradeList.
                        // A recycled holder reuses its buttons by index, which assumes gradeList
                        // has not changed size since they were built.
                        if (((AssessmentPeopleHolder) holder).radioGroup.getChildCount() < 1) {
                            //动态创建RadioButton
                            int j = 0;
                            Boolean isCheck;
                            for (AssessmentEntity entity : gradeList) {
                                // Each button is checked when its item code equals the row's saved
                                // grade; a row with no grade starts with nothing checked.
                                RadioButton radioButton = new RadioButton(mContext);
                                //radio默认选中
                                if (!TextUtils.isEmpty(data.getResultGrade()) && entity.getItemCode().equals(data.getResultGrade())) {
                                    isCheck = true;
                                } else {
                                    isCheck = false;
                                }
                                // The loop counter j becomes both the view id and the index passed
                                // to setRaidBtnEnable.
                                setRaidBtnAttribute(radioButton, entity.getItemName(), j, isCheck);
                                //设置动态生成的RadioButton是否可选
                                setRaidBtnEnable(radioButton, data, j);
                                ((AssessmentPeopleHolder) holder).radioGroup.addView(radioButton);
                                j++;
                            }


                        } else {
                            // Recycled rows only update the checked and enabled state. The
                            // listener is attached after all setChecked calls, so restoring a
                            // row's state never posts a save.
                            Log.d("MyTag", "gradeList1:" + gradeList.size() + " position:" + position);
                            for (int k = 0; k < gradeList.size(); k++) {
                                AssessmentEntity entity = gradeList.get(k);
                                Boolean isCheck;
                                //radio默认选中
                                if (!TextUtils.isEmpty(data.getResultGrade()) && entity.getItemCode().equals(data.getResultGrade())) {
                                    isCheck = true;
                                } else {
                                    isCheck = false;
                                }
                                RadioButton radioButton = (RadioButton) ((AssessmentPeopleHolder) holder).
                                        radioGroup.getChildAt(k);
                                // getChildAt(k) follows the order in which buttons were added,
                                // which matches gradeList order.
                                radioButton.setChecked(isCheck);
                                //设置动态生成的RadioButton是否可选
                                setRaidBtnEnable(radioButton, data, k);
                            }
                        }
                        //设置RadioGroup的选择监听
                        ((AssessmentPeopleHolder) holder).radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @SuppressLint("ResourceType")
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                //RadioButton的id即为其在gradeList中的下标
                                if (group.getCheckedRadioButtonId() < gradeList.size()) {
                                    Log.d("MyTag", "onCheckedChanged position:" + position);
                                    // The grade is written into the row entity first, so the
                                    // rebind after getHeaderData shows it checked. postData then
                                    // saves it with the row's resultId.
                                    data.setResultGrade(gradeList.get(group.getCheckedRadioButtonId()).getItemCode());
                                    //post 请求 修改数据
                                    postData(data.getResultId(), data.getResultGrade());
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    // A failure while binding is only printed, so the row can be left partly
                    // filled.
                    e.printStackTrace();
                }

            }

        }

        /**
         * Holds one person's row: the name text and the radio group that bindHolder fills.
         */
        public class AssessmentPeopleHolder extends BaseAdapter.MyHolder {

            private TextView nameTv;

            //周期和期数
            private TextView titleTv;

            private RadioGroup radioGroup;

            public AssessmentPeopleHolder(View view) {

                super(view);

                //姓名

                nameTv = view.findViewById(R.id.tv_one);

                // bindHolder treats a missing group as a row without grade buttons and sets only
                // the name.
                radioGroup = view.findViewById(R.id.radioGroup);

            }

        }
    }
}
