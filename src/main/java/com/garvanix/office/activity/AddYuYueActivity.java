/*
 * Android form screen for creating, viewing or re-sending a YuYue with a chosen LingDao. initUI
 * binds the views, fills defaults and sets listeners. getData reads those views, so it needs
 * initUI to have run first. It fills the form from an optional YuYue extra, decides whether fields
 * and the submit button are usable, then requests the LingDao list. When that list returns, it
 * builds both an options picker and a spinner over it. Either control writes the shared leaderId.
 * onClick checks the title, leaderId and time, then posts every field to Config.ADD_YUYUE while a
 * progress dialog is shown.
 */
package com.garvanix.office.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.welbefen.client.AppApplication;
import com.garvanix.office.R;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.EditTextWithScrollView;
import com.garvanix.office.model.LingDao;
import com.garvanix.office.model.YuYue;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import quadaVan.MyDialog;

/**
 * Fields are shared across the UI setup, the asynchronous leader-list callback and the submit
 * handler. leaderId in particular is written by both the picker and the spinner and read at submit
 * time.
 */
public class AddYuYueActivity extends BaseActivity implements View.OnClickListener {
    private TextView name;
    private EditText title;
    private SwitchCompat baoMi;
    private TextView time;
    private RadioGroup jinJi;
    private EditTextWithScrollView remark;
    private CardView submit;
    private Context context;
    Dialog dialog;
    private OptionsPickerView pickerView;
    private RelativeLayout syRelative;
    /**
     * Holds the YuYue passed in the "data" extra. It stays null when the screen opens with no
     * extra, which is the fresh-form case.
     */
    private YuYue data;
    /**
     * Read from the extras. It controls focusability in setEdit, whether the original id is sent,
     * and which appointState is submitted.
     */
    private boolean canEdit = false;
    /**
     * When true, it forces the submit button visible (unless the state is 5) and makes the
     * submitted appointState "1".
     */
    private boolean again = false;
    /**
     * Leaders in server order. Picker index i and spinner position i+1 both refer to element i
     * here.
     */
    private List<LingDao> optionList1 = new ArrayList<>();
    /**
     * Display names parallel to optionList1. Once the list is loaded it gains a placeholder at
     * index 0, and each two-character name gets a padding character.
     */
    private List<String> nameList = new ArrayList<>();
    /**
     * An empty value means no leader has been chosen yet, and submit refuses to send in that case.
     */
    private String leaderId = "";

    Spinner mySpinner;

    CheckBox baoMiCheckBox;

    private TextView cantGo;
    private TextView cantGoReason;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void initUI() {
        context = this;
        // Progress dialog shown while the submit request is in flight and dismissed by either
        // callback.
        dialog = MyDialog.newProgressDialog(context);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("预约");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        name = (TextView) findViewById(R.id.yuYue_name);
        mySpinner = (Spinner) findViewById(R.id.select_people_spinner);
        title = (EditText) findViewById(R.id.yuYue_title);
        baoMi = (SwitchCompat) findViewById(R.id.yuYue_baoMi);
        jinJi = (RadioGroup) findViewById(R.id.yuYue_jinJi);
        baoMiCheckBox = (CheckBox) findViewById(R.id.yuYue_baoMi_checkbox);
        time = (TextView) findViewById(R.id.yuYue_time);
        remark = (EditTextWithScrollView) findViewById(R.id.yuYue_remark);
        name.setOnClickListener(this);
        time.setOnClickListener(this);
        submit = (CardView) findViewById(R.id.yuYue_submit);
        submit.setOnClickListener(this);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The default deadline is one week ahead. 7*24*60*60 is 604800 seconds, and multiplying by
        // 1000L gives 604,800,000 ms as a long, formatted as yyyy-MM-dd HH:mm:ss.
        time.setText(sdf.format(new Date(System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L)));

        syRelative = (RelativeLayout) findViewById(R.id.imSY);
        // Each time the remark box is laid out, syRelative is resized to the same height so the
        // two stay level. Any exception is only printed.
        remark.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                try {
                    int height = v.getHeight();
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height);
                    syRelative.setLayoutParams(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ((RadioButton) jinJi.getChildAt(0)).setChecked(true);

        cantGo = (TextView) findViewById(R.id.icantGo);
        cantGoReason = (TextView) findViewById(R.id.cantGoReason);
        // The refusal label and reason stay hidden unless getData finds a refused record with a
        // reason.
        cantGo.setVisibility(View.GONE);
        cantGoReason.setVisibility(View.GONE);
        // Keeps the cantGo label as tall as the reason text, whatever its line count.
        cantGoReason.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                try {
                    int height = v.getHeight();
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height);
                    cantGo.setLayoutParams(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        findViewById(R.id.yuYue_close).setOnClickListener(this);
    }

    @SuppressLint("ResourceType")
    @Override
    protected void getData() {
        Bundle bundle = getIntent().getExtras();
        // Without the "data" extra, the form keeps its blank defaults and canEdit and again stay
        // false.
        if (bundle != null && bundle.containsKey("data")) {
            data = bundle.getParcelable("data");
            canEdit = bundle.getBoolean("canEdit");
            again = bundle.getBoolean("again");
            if (data != null) {
                title.setText(data.getTitle());
                time.setText(data.getTimeLimit());
                remark.setText(data.getRemark());
                leaderId = data.getLeaderId();
                name.setText(data.getLeaderName());
                // setEdit reads canEdit, so it must run after canEdit is loaded from the bundle
                // above.
                setEdit(title);
                setEdit(remark);
                if (data.getAppointState() == 4 && !TextUtils.isEmpty(data.getRefuseReason())) {    //预约被拒绝
                    cantGo.setVisibility(View.VISIBLE);
                    cantGoReason.setVisibility(View.VISIBLE);
                    cantGoReason.setText(data.getRefuseReason());
                } else {
                    cantGo.setVisibility(View.GONE);
                    cantGoReason.setVisibility(View.GONE);
                }
                baoMi.setChecked(data.getSecret() == 1);
                baoMiCheckBox.setChecked(data.getSecret() == 1);
                ((RadioButton) jinJi.getChildAt(data.getEmergLevel() - 1)).setChecked(true);
                if (canEdit) {
                    name.setClickable(true);
                    time.setClickable(true);
                    submit.setVisibility(View.VISIBLE);

                    // A global flag overrides canEdit here. A value of 1 always hides submit, and
                    // 0 shows it only for state 1. Any other value leaves it visible.
                    if (AppApplication.CLICK == 1) {
                        submit.setVisibility(View.GONE);   //隐藏预约提交
                    } else if (AppApplication.CLICK == 0) {
                        if (data.getAppointState() == 1) {

                            submit.setVisibility(View.VISIBLE);   //显示预约提交
                        } else {
                            submit.setVisibility(View.GONE);  //隐藏预约提交
                        }
                    }
                } else {     //不可以编辑
                    name.setClickable(false);
                    time.setClickable(false);
                    submit.setVisibility(View.GONE);
                }
                // Re-sending re-shows submit even if the checks above hid it.
                if (again) {       //重新预约
                    submit.setVisibility(View.VISIBLE);
                }
                // State 5 wins over every earlier branch, including again. canEdit is reset before
                // setEdit so both text fields are locked, and the later submit would send an empty
                // id.
                if (data.getAppointState() == 5) {
                    name.setClickable(false);
                    time.setClickable(false);
                    submit.setVisibility(View.GONE);
                    canEdit = false;
                    setEdit(title);
                    setEdit(remark);
                }
            }
        }

        final MyOKHttp okHttp = MyOKHttp.getInstance(context);
        Map<String, String> params = new HashMap<>();
        // The list is filtered by role, using the role id from Config.
        params.put("roleId", Config.BU_LingDao);

        //人员列表
        optionList1 = new ArrayList<>();
        okHttp.requestString(Config.LINGDAO_LIST, params, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        // Names are appended in the same order as the parsed objects, so nameList
                        // and optionList1 stay index-aligned.
                        List<LingDao> list = JSON.parseArray(result, LingDao.class);
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                nameList.add(list.get(i).getPersonName());
                            }
                            optionList1.addAll(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The picker and spinner are built in finally, so they exist even if the
                    // response is empty or fails to parse; in that case they contain only the
                    // placeholder. Before this runs, pickerView is null.
                    pickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // options1 indexes optionList1 directly, because the picker received
                            // its copy before the placeholder was inserted.
                            name.setText(optionList1.get(options1).getPersonName());
                            leaderId = optionList1.get(options1).getPersonId();
                        }
                    }).build();
                    // A copy is taken now, before the placeholder and padding change nameList, so
                    // picker entries show the raw names.
                    pickerView.setPicker(new ArrayList<>(nameList));

                    // The placeholder shifts every spinner position one past the matching
                    // optionList1 index.
                    nameList.add(0, "请选择");
                    for (int i = 0; i < nameList.size(); i++) {
                        String s = nameList.get(i);
                        if (s != null && s.length() == 2) {
                            StringBuilder s1 = new StringBuilder(s);
                            s1.insert(1, "　");
                            nameList.set(i, s1.toString());
                        }
                    }

                    // The closed spinner uses the first layout. Each drop-down row is inflated
                    // fresh and shows a checked image only for the currently selected position.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.s_view_spinner_first_tv_layout, nameList) {
                        @Override
                        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                            convertView = View.inflate(getContext(), R.layout.s_view_spinner_item_layout, null);
                            TextView tv = (TextView) convertView.findViewById(R.id.spinner_item_label);
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.spinner_item_checked_image);
                            tv.setText(nameList.get(position));

                            if (mySpinner.getSelectedItemPosition() == position) {
                                imageView.setImageResource(R.drawable.check_selected);
                            } else {
                                imageView.setImageResource(R.drawable.check_unselect);
                            }
                            return convertView;
                        }
                    };
                    mySpinner.setDropDownVerticalOffset(42);
                    mySpinner.setAdapter(adapter);
                    int currentItem = 0;
                    String leaderName = data != null ? data.getLeaderName() : null;
                    if (leaderName != null && leaderName.length() == 2) {
                        leaderName = new StringBuilder(leaderName).insert(1, "　").toString();
                    }
                    if (leaderName != null && nameList.contains(leaderName)) {
                        currentItem = nameList.indexOf(leaderName);
                    }
                    mySpinner.setSelection(currentItem, true);

                    // The listener is attached only after the initial selection has been set.
                    mySpinner.setOnItemSelectedListener(mySelectChangeListener);
                }
            }

            @Override
            public void onFailure(String error) {
                toast(error);
            }
        });
    }

    /**
     * Spinner position p maps to optionList1[p-1]. Selecting position 0, the placeholder, leaves
     * name and leaderId unchanged.
     */
    AdapterView.OnItemSelectedListener mySelectChangeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            Log.d("TAG", "onItemSelected position:" + position);

            // Nothing happens while the list is empty, which avoids indexing into an empty
            // optionList1.
            if (optionList1 != null && optionList1.size() > 0) {
                if (position > 0) {
                    name.setText(optionList1.get(position - 1).getPersonName());
                    leaderId = position == 0 ? "" : optionList1.get(position - 1).getPersonId(); //默认不传
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_cancel:
                finish();
                break;
            case R.id.yuYue_name:
                try {
                    MyUtil.hideInputMethod(context, name); //隐藏键盘
                    // pickerView is null until the leader list has been answered. The resulting
                    // exception is caught, so the tap does nothing.
                    pickerView.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.yuYue_time:
                try {
                    MyUtil.hideInputMethod(context, time); //隐藏键盘

                    TimePickerDialog mDialogTimeAll = new TimePickerDialog.Builder()
                            .setCallBack(new OnDateSetListener() {
                                @Override
                                public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                    try {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        time.setText(sdf.format(new Date(millseconds)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setCyclic(false)
                            .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                            .setType(Type.ALL)
                            .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                            .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                            .setWheelItemTextSize(12)
                            .setTitleStringId("选择日期")
                            .setMinMillseconds(System.currentTimeMillis())
                            .build();
                    mDialogTimeAll.show(getSupportFragmentManager(), "timeLimit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.yuYue_submit:
                // Repeated taps within MyUtil's debounce window are ignored, which keeps duplicate
                // submissions from being sent.
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                MyOKHttp okHttp = MyOKHttp.getInstance(context);
                boolean enable = MyUtil.isNotEmpty(context, title, "请填写汇报事项", 0, 0);

                if (enable) {
                    // Both checks run even after one fails, so two messages can appear together.
                    if (TextUtils.isEmpty(leaderId)) {
                        toast("请选择预约领导");
                        enable = false;
                    }
                    if (TextUtils.isEmpty(time.getText().toString())) {
                        toast("请选择办理时限");
                        enable = false;
                    }
                }

                if (!enable) {
                    return;
                }
                // emergLevel is the 1-based position of the first checked radio, falling back to
                // 1. With the third button checked, "3" is sent.
                int jinji = 1;
                for (int i = 0; i < jinJi.getChildCount(); i++) {
                    if (((RadioButton) jinJi.getChildAt(i)).isChecked()) {
                        jinji = i + 1;
                        break;
                    }
                }
                Map<String, String> params = new HashMap<>();
                // An empty id is sent when the form is not editable; otherwise the original
                // record's id is reused. This branch dereferences data whenever canEdit is true.
                params.put("id", canEdit ? data.getId() : "");
                params.put("leaderId", leaderId);
                params.put("title", title.getText().toString());
                params.put("timeLimit", time.getText().toString());
                params.put("remark", remark.getText().toString());
                params.put("emergLevel", String.valueOf(jinji));
                // The checkbox, not the baoMi switch, decides the submitted secret flag. getData
                // sets both, but only this one is read here.
                params.put("secret", baoMiCheckBox.isChecked() ? "1" : "0");
                params.put("appointState", canEdit ? (again ? "1" : String.valueOf(data.getAppointState())) : "1");//可编辑且非重新预约时按原状态提交，否则置为1
                // reAppoint is included only when re-sending; otherwise the key is absent.
                if (again) {
                    params.put("reAppoint", String.valueOf(true));
                }
                params.put("pushFlag", String.valueOf(true));
                params.put("pushType", "1");

                okHttp.requestString1(Config.ADD_YUYUE, params, new OKHttpCallBack<String>() {
                    @Override
                    public void onSucess(String result) {
                        // The dialog is dismissed before the response is parsed, so it closes even
                        // when parsing fails.
                        if (context != null && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // The response must be JSON with a boolean "result". A missing key
                                // or invalid JSON is only printed, and the screen stays open with
                                // no message.
                                if (object.getBoolean("result")) {
                                    toast("提交成功");
                                    finish();
                                } else {
                                    toast(object.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (context != null && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (!TextUtils.isEmpty(error)) {
                            toast(error);
                        }
                    }
                });
                // The dialog is shown after the request is queued. Each callback dismisses it only
                // if it is still showing.
                dialog.show();
                break;
            case R.id.yuYue_close:     //关闭
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_yuyue;
    }

    /**
     * Locks or unlocks a text field according to the current canEdit. Every field except remark is
     * also forced to a single line of plain text, so remark keeps its multi-line setup from the
     * layout.
     */
    private void setEdit(EditText editText) {
        try {
            if (canEdit) {
                editText.setFocusableInTouchMode(true);
                editText.setFocusable(true);
                // Requesting focus on each unlock means the last field passed in, remark in
                // getData, ends up focused.
                editText.requestFocus();
            } else {
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
            }
            if (editText.getId() != remark.getId()) {
                editText.setMaxLines(1);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
