/*
 * A form screen for a leader's out-of-office report, used to view, create or edit one. initUI
 * binds the fields, fills the report and leave dates with today's date, and keeps a side panel as
 * tall as the reason box. getData must run after initUI because it writes into those views: it
 * shows a passed-in record and lets canEdit decide whether it can be edited, or, when there is no
 * record id, fills name and post from the server. onClick routes cancel, three date pickers that
 * write yyyy-MM-dd text, and submit, which checks the fields and posts them with a time appended
 * to each date.
 */
package com.garvanix.office.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvanix.office.R;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.EditTextWithScrollView;
import com.garvanix.office.model.WaiChu;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves the cancel button, the submit card and the three date labels, which
 * initUI all register with this listener.
 */
public class WaiChuDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private WaiChu data;
    /**
     * Stays false unless the extras contain "data". It controls editability, the submit card's
     * visibility, and whether submit sends the record's id or an empty one.
     */
    private boolean canEdit = false;
    private EditText name, zhiWu, place;
    private RelativeLayout syRelative;
    private EditTextWithScrollView reason;
    private TextView leaveTime, returnTime, tianBaoTime;
    private CardView submit;

    @Override
    protected int getLayoutId() {
        return R.layout.waichu_detail;
    }

    @Override
    protected void initUI() {
        // Kept for the network client, the date dialogs and the keyboard helper, which all take a
        // Context.
        context = this;
        ((TextView) findViewById(R.id.toolbar_title)).setText("部领导外出报告");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        name = findViewById(R.id.waiChu_name);
        zhiWu = findViewById(R.id.waiChu_zhiWu);
        place = findViewById(R.id.waiChu_place);
        reason = findViewById(R.id.waiChu_reason);
        leaveTime = findViewById(R.id.waiChu_leaveTime);
        returnTime = findViewById(R.id.waiChu_returnTime);
        tianBaoTime = findViewById(R.id.waiChu_tianBaoTime);
        leaveTime.setOnClickListener(this);
        returnTime.setOnClickListener(this);
        tianBaoTime.setOnClickListener(this);
        submit = findViewById(R.id.waiChu_submit);
        submit.setOnClickListener(this);
        // Builds today's date in the same yyyy-MM-dd shape the pickers produce; for example, month
        // index 2 becomes 3 and then "03", and day 5 becomes "05". The return date is deliberately
        // left blank.
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. These parts are zero-padded to two digits,
        // like the picker output below.
        int month = cal.get(Calendar.MONTH) + 1;
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        String time = cal.get(Calendar.YEAR) + "-"
                + (month >= 10 ? String.valueOf(month) : ("0" + month)) + "-"
                + (dayOfMonth >= 10 ? String.valueOf(dayOfMonth) : ("0" + dayOfMonth));
        tianBaoTime.setText(time);
        leaveTime.setText(time);

        syRelative = this.findViewById(R.id.imSY);//与事由输入框保持同高
        // On every layout pass of the reason box, its current height is copied to syRelative
        // through new LinearLayout params, so the panel grows as the text wraps.
        reason.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                try {
                    int height = view.getHeight();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    syRelative.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void getData() {
        // Getting a record needs both a bundle and a "data" key; otherwise data stays null and the
        // lookup below runs.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("data")) {
                data = bundle.getParcelable("data");
                canEdit = bundle.getBoolean("canEdit");
                if (data != null) {
                    name.setText(data.getName());
                    zhiWu.setText(data.getPost());
                    // substring(0, 10) keeps only the yyyy-MM-dd part of the stored date-time, so
                    // these strings must be at least 10 characters long.
                    leaveTime.setText(data.getStartdate().substring(0, 10));
                    returnTime.setText(data.getEnddate().substring(0, 10));
                    tianBaoTime.setText(data.getCreatedate().substring(0,10));
                    place.setText(data.getAddress());
                    reason.setText(data.getReason());
                    // Only name, post and place pass through setEdit; the reason box keeps
                    // whatever its layout sets.
                    setEdit(name);
                    setEdit(zhiWu);
                    setEdit(place);
                    // Read-only mode makes the date labels unclickable and hides submit, so no
                    // picker or save can start.
                    if (canEdit) {
                        leaveTime.setClickable(true);
                        returnTime.setClickable(true);
                        tianBaoTime.setClickable(true);
                        submit.setVisibility(View.VISIBLE);
                    } else {
                        leaveTime.setClickable(false);
                        returnTime.setClickable(false);
                        tianBaoTime.setClickable(false);
                        submit.setVisibility(View.GONE);
                    }
                }
            }
        }
        // A missing record, or one with an empty id, is treated as a new report. The current
        // user's name and post are fetched to fill the form.
        if (data == null || TextUtils.isEmpty(data.getId())) {
            MyOKHttp.getInstance(context).requestString(Config.ROLE_INFO, null, new OKHttpCallBack<String>() {
                @Override
                public void onSucess(String json) {
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String personName = jsonObject.getString("personName");
                            // getString throws on a missing key, which skips straight to the
                            // catch. A present but empty value is set as "".
                            personName = (personName == null || personName.isEmpty()) ? "" : personName;
                            name.setText(personName);
                            String departmentPost = jsonObject.getString("departmentPost");
                            departmentPost = (departmentPost == null || departmentPost.isEmpty()) ? "" : departmentPost;
                            zhiWu.setText(departmentPost);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                    toast(msg);
                }
            });
        }
    }

    /**
     * Editable fields get focus in both touch and non-touch modes, and each call requests focus,
     * so the last field passed ends up focused. Every field except the reason box is also forced
     * to a single line of plain text.
     */
    private void setEdit(EditText et) {
        try {
            if (canEdit) {
                et.setFocusableInTouchMode(true);
                et.setFocusable(true);
                et.requestFocus();
            } else {
                et.setFocusable(false);
                et.setFocusableInTouchMode(false);
            }
            if (et.getId() != reason.getId()){
                et.setMaxLines(1);
                et.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_cancel: {
                finish();
            }
            break;
            case R.id.waiChu_submit: {
                MyOKHttp instance = MyOKHttp.getInstance(context);
                // Because && stops at the first false, only the first empty field shows its prompt
                // and the later checks are not run.
                if (MyUtil.isNotEmpty(context, name, "请填写姓名", 0, 0) &&
                        MyUtil.isNotEmpty(context, zhiWu, "请填写职务", 0, 0) &&
                        MyUtil.isNotEmpty(context, place, "请填写外出地点", 0, 0) &&
                        MyUtil.isNotEmpty(context, reason, "请填写事由", 0, 0)) {
                    // The return date needs its own check because, unlike the leave and report
                    // dates, initUI leaves it empty.
                    if (TextUtils.isEmpty(returnTime.getText().toString())) {
                        toast("请选择返回日期");
                        return;
                    }
                    Map<String, String> params = new HashMap<>();
                    // An edit sends the loaded record's id, and a new report sends an empty id.
                    params.put("id", canEdit ? data.getId() : "");
                    params.put("name", name.getText().toString());
                    params.put("post", zhiWu.getText().toString());
                    // Each date gets " 00:00:00" added to rebuild the date-time form that getData
                    // cut back to ten characters.
                    params.put("startdate", leaveTime.getText().toString() + " 00:00:00");
                    params.put("enddate", returnTime.getText().toString() + " 00:00:00");
                    params.put("address", place.getText().toString());
                    params.put("reason", reason.getText().toString());
                    params.put("createdate", tianBaoTime.getText().toString() + " 00:00:00");

                    // The reply must be JSON with a boolean "result". True shows a success toast
                    // and closes the screen; false shows the server's "message". Any parse error
                    // is only printed.
                    instance.requestString1(Config.WAICHU_SUBMIT, params, new OKHttpCallBack<String>() {
                        @Override
                        public void onSucess(String data) {
                            // This parameter hides the data field, so inside the callback it
                            // refers to the response text.
                            if (data != null) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    if (json.getBoolean("result")) {
                                        toast("保存成功");
                                        finish();
                                    } else {
                                        toast(json.getString("message"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            // Empty failure messages are dropped here, while the role lookup's
                            // failure handler toasts whatever it gets.
                            if (!TextUtils.isEmpty(msg)) {
                                toast(msg);
                            }
                        }
                    });
                }
            }
            break;
            // Each date case hides the keyboard first and then opens a picker preset to today, not
            // to the date the label shows.
            case R.id.waiChu_leaveTime: {
                try {
                    MyUtil.hideInputMethod(context, leaveTime);
                    final Calendar c = Calendar.getInstance();
                    new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // The picker's month is zero-based, so index 8 becomes 9 and is padded
                            // to "09"; day 12 stays "12".
                            month += 1;
                            String day = year + "-"
                                    + (month >= 10 ? String.valueOf(month) : ("0" + month)) + "-"
                                    + (dayOfMonth >= 10 ? String.valueOf(dayOfMonth)
                                    : ("0" + dayOfMonth));
                            leaveTime.setText(day);
                        }
                    }, c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH), c
                            .get(Calendar.DAY_OF_MONTH)).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            // Same picker flow as the leave date, but the result goes to the return date, which
            // submit requires.
            case R.id.waiChu_returnTime: {
                try {
                    MyUtil.hideInputMethod(context, returnTime);
                    final Calendar c = Calendar.getInstance();
                    new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            month += 1;
                            String day = year + "-"
                                    + (month >= 10 ? String.valueOf(month) : ("0" + month)) + "-"
                                    + (dayOfMonth >= 10 ? String.valueOf(dayOfMonth)
                                    : ("0" + dayOfMonth));
                            returnTime.setText(day);
                        }
                    }, c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH), c
                            .get(Calendar.DAY_OF_MONTH)).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            // Same picker flow, writing the report date, which submit sends as createdate.
            case R.id.waiChu_tianBaoTime: {
                try {
                    MyUtil.hideInputMethod(context, tianBaoTime);
                    final Calendar c = Calendar.getInstance();
                    new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            month += 1;
                            String day = year + "-"
                                    + (month >= 10 ? String.valueOf(month) : ("0" + month)) + "-"
                                    + (dayOfMonth >= 10 ? String.valueOf(dayOfMonth)
                                    : ("0" + dayOfMonth));
                            tianBaoTime.setText(day);
                        }
                    }, c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH), c
                            .get(Calendar.DAY_OF_MONTH)).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }
}
