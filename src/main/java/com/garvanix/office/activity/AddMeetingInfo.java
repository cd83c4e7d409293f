/*
 * Runs a screen that gathers QR-code payloads, turns each one into per-recipient message rows, and
 * submits those rows as one batch to the server. On creation, initUI loads the current account's
 * department ids. A scan goes through requsetPermission, CaptureActivity and onActivityResult,
 * then to getDataNew, which validates the payload and marks its index in recordArray. getUserNames
 * then resolves person names and appends one row per user entry to dataList. MsgAdapter.bindHolder
 * composes each row's text and stores it back on the row, and the submit button posts every row
 * once all indexes are marked. dataList, recordArray, departmentIds and the shared progress dialog
 * are state that the callbacks and the adapter read and change.
 */
package com.garvanix.office.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.activity.CaptureActivity;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.garvanix.office.R;
import com.garvanix.office.adapter.BaseAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.DividerGridItemDecoration;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

import quadaVan.GlobalParameter;
import quadaVan.MyDialog;

/**
 * Acts as its own click listener for the title buttons, the scan button and the submit button, and
 * each click is routed by view id in onClick.
 */
public class AddMeetingInfo extends Activity implements View.OnClickListener {
    TextView tvResult;
    Button titleRightBtn, submitBtn;
    Context context;
    Dialog dialog;
    /**
     * quilty, scalePam, isAddMask and maskStr are only assigned from the launching Intent in
     * initUI, with defaults of 86, 0.5, 0 and null when the extras are absent.
     */
    int quilty;
    double scalePam;
    int isAddMask;
    String maskStr;
    /**
     * Has one slot per QR index of the current topic, where 1 means scanned and 0 means pending.
     * It stays null until a scan with a positive count arrives, and it is reset to null when the
     * last row is deleted. A null array passes the submit check because the loop there never runs.
     */
    int[] recordArray;

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private MsgAdapter adapter;
    /**
     * Holds one JSONObject per recipient across all accepted scans and is handed to the adapter on
     * every refresh. bindHolder writes "messageContent" into these same objects, which submit then
     * reads.
     */
    List<JSONObject> dataList = new ArrayList<>();

    /**
     * Replaced with a fresh list in initUI and filled later by the department request callback,
     * and submit uses only its first entry.
     */
    private List<String> departmentIds = new ArrayList<>();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_button:
                Log.d("MyTag：", "onclick:title_right_button");
                GlobalParameter.onDisplaySettingButton(tvResult);
                break;
            case R.id.title_left_button:
                finish();
                break;
            case R.id.open_scan_btn:
                requsetPermission();
                break;
            case R.id.my_sure_btn:
                // Taps that MyUtil.isFastDoubleClick reports as a rapid repeat are ignored, so a
                // double tap cannot post the batch twice.
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                // Department ids arrive asynchronously from initUI. Until that request succeeds
                // with at least one id, submission stops here.
                final int ordersCount = departmentIds.size();
                if (ordersCount < 1) {
                    GlobalParameter.showToast(context, "无法获取当前登录账号所在部门！");
                    return;
                }
                if (dataList == null || dataList.size() < 1) {
                    GlobalParameter.showToast(context, "请扫描二维码获取数据！");
                    return;
                }
                // Any 0 slot blocks submission. For example, with a count of 3 and only indexes 1
                // and 3 scanned, the array is [1,0,1], the loop breaks at slot 1 and a snackbar is
                // shown.
                boolean isAllSacnned = true;
                for (int j = 0; recordArray != null && j < recordArray.length; j++) {
                    if (recordArray[j] == 0) {
                        isAllSacnned = false;
                        break;
                    }
                }
                if (!isAllSacnned) {
                    Snackbar.make(findViewById(R.id.my_coordinator), "当前议题未扫描完成，请完成后提交", Snackbar.LENGTH_LONG).show();
                    return;
                }
                MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                // Each row becomes one request object carrying departmentIds.get(0), the row's "t"
                // and "u", its composed text, and a fixed pushState of "2".
                JSONArray data = new JSONArray();
                for (int i = 0; i < dataList.size(); i++) {
                    JSONObject item = dataList.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("departmentId", departmentIds.get(0));
                    jsonObject.put("messageName", item.getString("t"));
                    jsonObject.put("personNo", item.getString("u"));
                    // messageContent is written by MsgAdapter.bindHolder, so each row is bound here
                    // too: a row whose card was never drawn has no text yet.
                    adapter.bindHolder(adapter.createHolder(recyclerView, 0), i, item);
                    jsonObject.put("messageContent", item.getString("messageContent"));
                    jsonObject.put("pushState", "2");
                    data.add(jsonObject);
                }
                // The array is sent as a raw JSON string. The dialog is shown after the call is
                // queued, and both callbacks dismiss it only if it is still showing.
                myOKHttp.requestStringArray(Config.BATCH_ADD_PUSH_MSG, data.toJSONString(), new OKHttpCallBack<String>() {
                    @Override
                    public void onSucess(String result) {
                        if (context != null && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d("MyTag：", "BATCH_ADD_PUSH_MSG:" + result);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                                // The reply is read as an object with a boolean "result" and a
                                // "message". On true, an indefinite snackbar is shown whose action
                                // opens MsgListActivity and finishes this screen. On false, the
                                // message is toasted. Parse errors are only printed.
                                if (jsonObject.getBoolean("result")) {
                                    Snackbar.make(findViewById(R.id.my_coordinator), jsonObject.getString("message"), Snackbar.LENGTH_INDEFINITE).setAction("关闭", v -> {
                                        startActivity(new Intent(context, MsgListActivity.class));
                                        finish();
                                    }).show();
                                } else {
                                    GlobalParameter.showToast(context, jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (context != null && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            GlobalParameter.showToast(context, msg);
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * The soft keyboard is kept hidden, the layout and status-bar colour are applied, and initUI
     * must run after setContentView because it looks up views from that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.add_meeting_info_ly);
        GlobalParameter.setStatusBarTemeColor(this);
        initUI();
    }

    private void initUI() {
        // context is assigned first because the dialog, the recycler setup and every later
        // callback use it.
        context = this;
        dialog = MyDialog.newProgressDialog(context);
        ((TextView) findViewById(R.id.title_name)).setText("提交会议信息");
        findViewById(R.id.title_left_button).setOnClickListener(this);

        // The extras fall back to 0.5, 86 and 0 when missing, and maskStr stays null.
        scalePam = getIntent().getDoubleExtra("SCALE_PAM", 0.5);
        quilty = getIntent().getIntExtra("QUALITY", 86);
        isAddMask = getIntent().getIntExtra("ADD_MASK", 0);
        maskStr = getIntent().getStringExtra("MASK_STR");
        tvResult = (TextView) findViewById(R.id.tip_tv);
        titleRightBtn = (Button) findViewById(R.id.title_right_button);
        titleRightBtn.setText("确定");
        // The right title button stays wired to onClick but is invisible, so users cannot tap it
        // while this state lasts.
        titleRightBtn.setVisibility(View.INVISIBLE);
        titleRightBtn.setOnClickListener(this);
        findViewById(R.id.open_scan_btn).setOnClickListener(this);
        findViewById(R.id.my_sure_btn).setOnClickListener(this);

        twinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinkling_refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.twinkling_recycler);
        //绘制Item的时候,为了提高效率,会先绘制动画,如果不需要动画效果可以关闭
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置垂直线性管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        //设置特殊分割线
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context, 2, MyUtil.getColorValue(context, R.color.grey)));
        // One adapter instance is shared, because submit and getUserNames call it directly as well
        // as through the RecyclerView.
        adapter = new MsgAdapter();
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh and load-more are both disabled, and the listener only defers to the
        // base class.
        twinklingRefreshLayout.setEnableLoadmore(false);
        twinklingRefreshLayout.setEnableRefresh(false);
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }
        });
        MyOKHttp myokHttp = MyOKHttp.getInstance(context);
        // The list is replaced before the request so that the callback appends into a fresh, empty
        // list.
        departmentIds = new ArrayList<>();
        myokHttp.getString(Config.GET_CURENT_DEPARTMENTS, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                if (context != null && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                try {
                    if (!TextUtils.isEmpty(result)) {
                        // The body is expected to be a JSON array of objects, each with a
                        // "departmentId". A malformed body throws, the exception is only printed,
                        // and the list stays empty, which keeps submit blocked.
                        JSONArray jsonArray = JSON.parseArray(result);
                        if (jsonArray != null && jsonArray.size() > 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                departmentIds.add(jsonObject.getString("departmentId"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (context != null && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On failure the dialog is closed and the library's message is toasted as is.
                GlobalParameter.showToast(context, msg);
            }
        });
        // The progress dialog covers the screen while the department request is pending.
        dialog.show();
    }

    //扫描的回调 得到二维码的信息
    protected void getDataNew(String scanResult) {
        // Only text that contains both "{" and "[" is parsed. Anything else, including null, gets
        // the scan-failure snackbar.
        if (scanResult != null && scanResult.contains("{") && scanResult.contains("[")) {
            JSONObject jsonObject = JSON.parseObject(scanResult);
            String reportTimeTheme = jsonObject.getString("t");
            String reportTimeTime = jsonObject.getString("b");
            String reportTimePosition = jsonObject.getString("a");
            int currentOrderNumber = jsonObject.getInteger("i");
            int orderCount = jsonObject.getInteger("o");
            // Once rows exist, a scan whose "i" matches an existing row is rejected as a duplicate
            // first. Otherwise, "b", "t", "a" and "p" must equal the first row's "hTime", "t", "a"
            // and "p", which getUserNames copied there, or the scan is refused as another topic.
            if (dataList != null && dataList.size() > 0) {
                if (dataList != null && dataList.size() > 0) {
                    JSONObject item = dataList.get(0);
                    if (item != null) {
                        if (isIndexAdded(currentOrderNumber)) {
                            //已添加该二维码数据
                            Snackbar.make(findViewById(R.id.my_coordinator), "已添加该二维码数据", Snackbar.LENGTH_SHORT).show();
                            return;
                        } else if (!reportTimeTime.equals(item.getString("hTime"))
                                || !reportTimeTheme.equals(item.getString("t"))
                                || !reportTimePosition.equals(item.getString("a"))
                                || !jsonObject.getString("p").equals(item.getString("p"))) {
                            Snackbar.make(findViewById(R.id.my_coordinator), "当前议题未扫描完成，无法扫描其他议题", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
            // When the count is positive, the index must lie in 1..count. With a count of 4, an
            // index of 5 or 0 is rejected. With a count of 0 or less, only an index larger than
            // the count is refused.
            if (currentOrderNumber > orderCount || (orderCount > 0 && currentOrderNumber < 1)) {
                Snackbar.make(findViewById(R.id.my_coordinator), "当前议题的二维码角标大于二维码总数", Snackbar.LENGTH_SHORT).show();
                return;
            }
            if (orderCount > 0) {
                // The array is sized from the accepted code's count and is recreated when that
                // count differs.
                if (recordArray == null || recordArray.length != orderCount) {
                    recordArray = new int[orderCount];
                }
                // Indexes are 1-based, so index 2 of 3 turns [0,0,0] into [0,1,0].
                recordArray[currentOrderNumber - 1] = 1;
                LinearLayout bottomBarLy = (LinearLayout) findViewById(R.id.banner_ll);
                // The bottom banner is rebuilt from scratch with one equal-weight numbered circle
                // per slot, green when scanned and grey when pending.
                bottomBarLy.removeAllViews();
                for (int i = 0; i < recordArray.length; i++) {
                    TextView textView = new TextView(context);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.WHITE);
                    textView.setText(String.valueOf(i + 1));
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setBackgroundResource(recordArray[i] == 1 ? R.drawable.green_bar_circle_back : R.drawable.gray_bar_circle_back);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    bottomBarLy.addView(textView, layoutParams);
                }
            } else {
                // Without a positive count the banner is hidden and recordArray is left as it was.
                findViewById(R.id.banner_ll).setVisibility(View.GONE);
            }

            // A missing "d", or one without "[", is treated as an empty array, in which case
            // getUserNames adds no rows.
            String departmentsStr = jsonObject.getString("d");
            if (departmentsStr == null || !departmentsStr.contains("[")) {
                departmentsStr = "[]";
            }
            JSONArray departmentArr = JSONArray.parseArray(departmentsStr);
            getUserNames(departmentArr, reportTimeTheme, reportTimeTime, currentOrderNumber, jsonObject);
        } else {
            Snackbar.make(findViewById(R.id.my_coordinator), "二维码扫描失败!", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches on each row's "i", which getUserNames sets. Rows without "i" yield null and never
     * match.
     */
    private boolean isIndexAdded(int index) {
        for (JSONObject row : dataList) {
            if (row != null && Integer.valueOf(index).equals(row.getInteger("i"))) {
                return true;
            }
        }
        return false;
    }

    //获取用户中文名
    private void getUserNames(JSONArray dataArr, String title, String huibaoTime, int currentNnmber, JSONObject jsonObject) {
        // A null or empty user array needs no lookup, so no request is made and the dialog is not
        // shown.
        if (dataArr == null || dataArr.size() <= 0) {
            return;
        }
        // Joins every entry's "u" with commas, so entries "A1" and "B2" give "A1,B2", which is
        // appended directly to the name-lookup URL.
        String ameAcounts = "";
        for (int i = 0; i < dataArr.size(); i++) {
            JSONObject jsonObject2 = dataArr.getJSONObject(i);
            String userNo = jsonObject2.getString("u");
            ameAcounts += userNo;
            if (i != dataArr.size() - 1) {
                ameAcounts += ",";
            }
        }
        Log.d("MyTag：", "ameAcounts:" + ameAcounts);
        MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
        myOKHttp.getString(Config.GET_PERSON_NAME_BY_NO + ameAcounts, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                if (context != null && dialog != null) {
                    dialog.dismiss();
                }
                if (!TextUtils.isEmpty(result)) {
                    // A body without "[" is treated as an empty array, so every entry ends up
                    // unnamed.
                    if (result == null || !result.contains("[")) {
                        result = "[]";
                    }
                    JSONArray resArr = JSONArray.parseArray(result);
                    String errorPersonNo = "";
                    // Each scanned entry is matched against the response by "userNo", and the
                    // first hit's "personName" is copied over. Entries left without a name are
                    // still added, their "u" is collected into a comma list, and bindHolder falls
                    // back to "u" for the receiver label.
                    for (int i = 0; i < dataArr.size(); i++) {
                        JSONObject jsonObject2 = dataArr.getJSONObject(i);
                        for (int j = 0; j < resArr.size(); j++) {
                            JSONObject jsonObject3 = resArr.getJSONObject(j);
                            if (jsonObject2.getString("u").equals(jsonObject3.getString("userNo"))) {
                                jsonObject2.put("personName", jsonObject3.getString("personName"));
                                break;
                            }
                        }
                        if (jsonObject2.getString("personName") == null) {
                            errorPersonNo = errorPersonNo.isEmpty() ? jsonObject2.getString("u") : (errorPersonNo + "," + jsonObject2.getString("u"));
                        }
                        // Scan-level fields are copied onto every entry because later duplicate
                        // and topic checks, bindHolder and submit all read them from the rows. The
                        // field "b" is stored as "hTime" and the index as "i".
                        jsonObject2.put("t", title);
                        jsonObject2.put("hTime", huibaoTime);
                        jsonObject2.put("i", currentNnmber);
                        jsonObject2.put("s", jsonObject.getInteger("s"));
                        jsonObject2.put("a", jsonObject.getString("a"));
                        jsonObject2.put("p", jsonObject.getString("p"));
                        dataList.add(jsonObject2);
                    }
                    // The whole list is passed again, so the adapter always shows every row from
                    // every accepted scan.
                    adapter.refreshList(dataList);
                    // An indefinite snackbar lists the unmatched numbers, and its action only
                    // dismisses it.
                    if (!errorPersonNo.isEmpty()) {
                        Snackbar.make(findViewById(R.id.my_coordinator), "系统未找到" + errorPersonNo + "用户信息", Snackbar.LENGTH_INDEFINITE).setAction("关闭", v -> {
                        }).show();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (context != null && dialog != null) {
                    dialog.dismiss();
                }
                // On failure the server_error string resource is shown instead of the library's
                // message.
                GlobalParameter.showToast(context, getResources().getString(R.string.server_error));
            }
        });
        dialog.show();
    }

    //打开二维码扫描界面
    private void openScanAc() {
        Intent openCameraIntent = new Intent(context, CaptureActivity.class);
        // The request code 11002 must match the check in onActivityResult, or the scan result is
        // passed to super and dropped.
        startActivityForResult(openCameraIntent, 11002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MyTag", "onActivityResult data:" + data + " requestCode：" + requestCode + " resultCode：" + resultCode);
        // Only a successful 11002 result is handled. The "qr_scan_result" extra is processed
        // first, and then the raw text is shown in tvResult whether or not it was accepted.
        if (requestCode == 11002 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("qr_scan_result");
            Log.d("MyTag", "scanResult:" + scanResult);
            getDataNew(scanResult);
            tvResult.setText(scanResult);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Renders each recipient row as a card and derives that row's message text, which the submit
     * path also calls directly so that rows never drawn get their text.
     */
    private class MsgAdapter extends BaseAdapter<JSONObject> {
        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            View icUser = LayoutInflater.from(context).inflate(R.layout.scan_result_row, viewGroup, false);
            MsgHolder msgHolder = new MsgHolder(icUser);
            return msgHolder;
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position, JSONObject data) {
            // Expects "h", "l", "u", "s", "hTime", "a" and "p" on the row. "h" and "l" must be
            // present strings because isEmpty is called on them.
            if (holder instanceof MsgHolder) {
                String receiverName = "";
                boolean isPersonSeatEmply = true;
                boolean isMeetSeatEmply = true;
                String attendText = "";
                isMeetSeatEmply = data.getString("h").isEmpty();
                isPersonSeatEmply = data.getString("l").isEmpty();
                receiverName = data.getString("personName");

                if (receiverName == null || receiverName.isEmpty()) {
                    receiverName = data.getString("u");
                }
                // Commas in "l" and "h" become "、". For example, "h"="1,3" and an empty "l" give
                // the report clause ending with "。", while a non-empty "l" appends the attend
                // clause after "，".
                attendText = "列席第" + data.getString("l").replaceAll(",", "、") + "项议题。";
                String content = "汇报第" + data.getString("h").replaceAll(",", "、") + "项议题" + (isPersonSeatEmply ? "。" : ("，" + attendText));

                // "s" selects the template: 2 and 1 embed the report clause, or the attend clause
                // alone when "h" is empty, and any other value uses a fixed text without either
                // clause. Dashes in "hTime" become dots, and "p" is appended last.
                if (data.getInteger("s") == 2) {//集体学习及部务会
                    content = "领导，定于" + data.getString("hTime").replaceAll("-", ".") + "，在" + data.getString("a") + "，部领导班子集体学习，之后召开部务会议。您参加集体学习后，部务会"
                            + (isMeetSeatEmply ? attendText : content) + "特此汇报。" + data.getString("p");
                } else if (data.getInteger("s") == 1) {//部务会
                    content = "领导，定于" + data.getString("hTime").replaceAll("-", ".") + "，在" + data.getString("a") + "，召开部务会议。您"
                            + (isMeetSeatEmply ? attendText : content) + "特此汇报。" + data.getString("p");
                } else {//集体学习
                    content = "领导，定于" + data.getString("hTime").replaceAll("-", ".") + "，在" + data.getString("a") + "，部领导班子集体学习。特此汇报。" + data.getString("p");
                }

                // The text is written onto the same object held in dataList, and this is the value
                // submit sends as messageContent.
                data.put("messageContent", content);

                MsgHolder departHolder = (MsgHolder) holder;
                // The receiver label uses "personName" when present and non-empty, otherwise "u".
                departHolder.title.setText(" 接收人:" + receiverName);
                departHolder.content.setText(content);

                // The receiver text is cleared on each bind. btn1 and the card itself get handlers
                // that do nothing.
                departHolder.receiver.setText("");
                departHolder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                departHolder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After confirmation the row object is removed from dataList and the list
                        // is refreshed. recordArray is cleared only when no rows remain, so
                        // deleting some rows leaves their index slots marked.
                        new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要删除?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dataList.remove(data);
                                        if (dataList.isEmpty()) {
                                            recordArray = null;
                                        }
                                        adapter.refreshList(dataList);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        /**
         * Caches the card's views once per inflated row so that bindHolder does not look them up
         * again.
         */
        private class MsgHolder extends MyHolder {
            private TextView title, content, department;
            private TextView receiver, btn1, btn2;

            public MsgHolder(View inflate) {
                super(inflate);
                title = (TextView) inflate.findViewById(R.id.annouce_title);
                content = (TextView) inflate.findViewById(R.id.content_text);
                department = (TextView) inflate.findViewById(R.id.department_tv);
                receiver = (TextView) inflate.findViewById(R.id.receiver_text);
                btn1 = (TextView) inflate.findViewById(R.id.card_view_btn1);
                btn2 = (TextView) inflate.findViewById(R.id.card_view_btn2);
            }
        }
    }

    private void requsetPermission() {
        // From API 23 upward the camera permission is checked at runtime. If it is missing, the
        // scanner opens later from onRequestPermissionsResult with request code 1. Earlier
        // versions open it directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            //6.0才用动态权限
            int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                openScanAc();
            }
        } else {
            openScanAc();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 1 matches the request in requsetPermission. A denial or a cancelled request only
        // shows a toast asking for the camera permission to be enabled manually.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openScanAc();
            } else {
                Toast.makeText(context, "请手动打开相机权限", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
