/*
 * Shows one appointment, fetched by the id in AppApplication.leaderappointId, and lets the user
 * act on it according to AppApplication.CLICK. initUI binds the views and fills today's date.
 * getData then loads the appointment detail into those views, so initUI must run first. getData
 * also loads the people for role Config.BU_LingDao into a picker that writes name and leaderId.
 * Once the detail is loaded, the submit button withdraws a submitted appointment, posts a response
 * with appointState 5 or 4, or posts a call with appointState 2. Each of these actions reads its
 * id from the shared field data.
 */
package com.garvanix.office.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.welbefen.client.AppApplication;
import com.garvanix.office.R;
import com.garvanix.office.common.Config;
import com.garvanix.office.model.LingDao;
import com.garvanix.office.model.YuYue;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The single View.OnClickListener for the toolbar cancel button, the submit card, and the name and
 * time views; onClick dispatches on the view id.
 */
public class YuYueNoticeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Display fields for the loaded appointment; the callback in getData overwrites them, and the
     * two cantGo views are shown only for state 4.
     */
    private TextView name, title, time, baoMi, jinJi, remark, noticeText, cantGo, cantGoReason;//发起内容
    private CardView submit;
    /**
     * Read by setEdit, and updated by getData and its detail callback: set true before the
     * request, then forced false when the loaded state is 5.
     */
    private boolean canEdit = false;
    private Context context;
    /**
     * Built only after the people list loads with at least one entry, so it stays null if that
     * request fails or returns an empty list.
     */
    private OptionsPickerView pickerView;
    /**
     * Last parsed appointment detail; the submit case in onClick does nothing while this is still
     * null.
     */
    private YuYue data;
    /**
     * Filled in the same order as nameList, so a picker position indexes both lists alike.
     */
    private List<LingDao> optionList1 = new ArrayList<>();
    /**
     * Picker labels; entry i is the person name of optionList1 entry i.
     */
    private List<String> nameList = new ArrayList<>();

    /**
     * Starts empty; set from the loaded detail, then replaced by the person id of whatever the
     * picker selects.
     */
    private String leaderId = "";

    private RelativeLayout syRelative;


    @Override
    protected int getLayoutId() {
        return R.layout.yuyue_notice;
    }

    @Override
    protected void initUI() {
        // Kept so the anonymous listeners and dialogs below can use the activity as their Context.
        context = this;
        ((TextView) findViewById(R.id.toolbar_title)).setText("预约");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        name = (TextView) findViewById(R.id.yuYue_name);
        title = (TextView) findViewById(R.id.yuYue_title);
        baoMi = (TextView) findViewById(R.id.yuYue_baoMi);
        jinJi = (TextView) findViewById(R.id.yuYue_jinJi);
        time = (TextView) findViewById(R.id.yuYue_time);
        remark = (TextView) findViewById(R.id.yuYue_remark);
        name.setOnClickListener(this);
        time.setOnClickListener(this);
        submit = (CardView) findViewById(R.id.yuYue_submit);
        submit.setOnClickListener(this);

        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1, and nothing is zero-padded, so the 7th of
        // March gives year-3-7; the loaded detail later replaces this text.
        String timeStr = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        time.setText(timeStr);

        syRelative = (RelativeLayout) findViewById(R.id.imSY);

        noticeText = (TextView) findViewById(R.id.yuyue_notice_text);
        cantGo = (TextView) findViewById(R.id.icantGo);
        cantGoReason = (TextView) findViewById(R.id.cantGoReason);

        // Sets a label from the mode before data arrives; for states 1 to 5 the detail callback
        // overwrites noticeText with a status text.
        if (AppApplication.CLICK == 0) {
            ((TextView) findViewById(R.id.yuyue_notice_text)).setText("应答");
        } else {
            ((TextView) findViewById(R.id.yuyue_notice_text)).setText("呼叫");
        }

    }




    @Override
    protected void getData() {
        // Set before the request is sent, so the detail callback finds it true and enables the
        // controls unless the state is 5.
        canEdit = true;
        MyOKHttp okHttp = MyOKHttp.getInstance(context);
        Map<String, String> params = new HashMap<>();
        // The detail request sends only the appointment id held on the application class.
        params.put("id", AppApplication.leaderappointId);
        okHttp.requestString(Config.YUYUE_NOTICE, params, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    // An empty response or a null parse result leaves every field as initUI set
                    // it.
                    data = JSON.parseObject(response, YuYue.class);
                    if (data != null) {
                        title.setText(data.getTitle());
                        // Keeps only the first ten characters of the time limit, so the value must
                        // be at least ten characters long.
                        time.setText(data.getTimeLimit().substring(0, 10));
                        remark.setText(data.getRemark());
                        leaderId = data.getLeaderId();
                        name.setText(data.getLeaderName());

                        // States 1 to 5 each map to their own status text; any other value leaves
                        // the label from initUI unchanged.
                        if (data.getAppointState() == 1) {
                            noticeText.setText("已提交");
                        } else if (data.getAppointState() == 2) {
                            noticeText.setText("已呼叫");
                        } else if (data.getAppointState() == 3) {
                            noticeText.setText("已应答");
                        } else if (data.getAppointState() == 4) {
                            noticeText.setText("无法到达");
                        } else if (data.getAppointState() == 5) {
                            noticeText.setText("办结");
                        }

                        // The refusal reason is shown only for state 4 and hidden for every other
                        // state, so reloading a changed appointment cannot leave a stale reason
                        // visible.
                        if(data.getAppointState() == 4){
                            cantGo.setVisibility(View.VISIBLE);
                            cantGoReason.setVisibility(View.VISIBLE);

                            cantGoReason.setText(data.getRefuseReason());
                        }else{
                            cantGo.setVisibility(View.GONE);
                            cantGoReason.setVisibility(View.GONE);
                        }
                        // Only a value of 1 gives the first text; every other value, including 0,
                        // gives the second.
                        baoMi.setText(data.getSecret() == 1 ? "是" : "否");
                        // Levels 1, 2 and 3 get their own texts; any other level leaves the view
                        // as the layout set it.
                        if (data.getEmergLevel() == 1) {
                            jinJi.setText("一般");
                        } else if (data.getEmergLevel() == 2) {
                            jinJi.setText("紧急");
                        } else if (data.getEmergLevel() == 3) {
                            jinJi.setText("特急");
                        }

                        if (canEdit) {
                            name.setClickable(true);
                            time.setClickable(true);
                            submit.setVisibility(View.VISIBLE);
                        } else {
                            name.setClickable(false);
                            time.setClickable(false);
                            submit.setVisibility(View.GONE);
                        }
                        // State 5 overrides the branch above: it hides submit and makes name and
                        // time unclickable, whatever canEdit was.
                        if(data.getAppointState() == 5){
                            name.setClickable(false);
                            time.setClickable(false);
                            submit.setVisibility(View.GONE);
                            canEdit =false;
                        }




                    }
                }
            }

            @Override
            public void onFailure(String error) {
                toast(error);
            }
        });


        MyOKHttp okHttp1 = MyOKHttp.getInstance(context);
        Map<String, String> params1 = new HashMap<>();
        params1.put("roleId", Config.BU_LingDao);
        // Replaced before the request so the picker callback indexes a list built only from this
        // response; nameList is not reset here.
        optionList1 = new ArrayList<>();
        okHttp1.requestString(Config.LINGDAO_LIST, params1, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        // Any parse or UI exception in this block is caught below and only
                        // printed, leaving the picker unbuilt.
                        List<LingDao> list = JSON.parseArray(response, LingDao.class);
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                nameList.add(list.get(i).getPersonName());
                            }
                            optionList1.addAll(list);
                            // options1 is the chosen row of the single-level picker and indexes
                            // optionList1, because both lists were filled from the same list in
                            // the same order.
                            pickerView = new OptionsPickerBuilder(YuYueNoticeActivity.this.context, new OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                    //返回的分别是三个级别的选中位置
                                    name.setText(optionList1.get(options1).getPersonName());
                                    // The selected id replaces the one loaded from the detail.
                                    leaderId = optionList1.get(options1).getPersonId();
                                }
                            }).build();
                            pickerView.setPicker(nameList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                toast(error);
            }
        });


    }

    /**
     * Toggles whether an EditText can take focus based on canEdit, requesting focus when it can;
     * any field other than remark is also limited to one line of plain text. A failure is caught
     * and printed.
     */
    private void setEdit(EditText editText) {
        try {
            if (canEdit) {
                editText.setFocusableInTouchMode(true);
                editText.setFocusable(true);
                editText.requestFocus();
            } else {
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
            }
            // Compared by view id, so only the view with remark's id keeps its multi-line input
            // type.
            if (editText.getId() != remark.getId()) {
                editText.setMaxLines(1);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The submit case acts on AppApplication.CLICK: 0 leads to a withdraw or a response
        // dialog, 1 to a call dialog, and any other value does nothing.
        switch (view.getId()) {
            case R.id.toolbar_cancel:
                finish();
                break;
            case R.id.yuYue_submit:
                // 详情尚未加载完成时不处理
                if (data == null) {
                    break;
                }
                //如果是应答
                if (AppApplication.CLICK == 0) {
                    // 如果是已提交状态，可撤回
                    if (data.getAppointState() == 1) {
                        // Withdraw confirmation: only the positive button sends the request, which
                        // carries just the appointment id.
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("是否选择撤回?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        MyOKHttp okHttp1 = MyOKHttp.getInstance(context);
                                        Map<String, String> params1 = new HashMap<>();
                                        params1.put("id", data.getId());
                                        okHttp1.requestString(Config.CHEHUI, params1, new OKHttpCallBack<String>() {
                                            @Override
                                            public void onSucess(String response) {
                                                if (!TextUtils.isEmpty(response)) {
                                                    try {
                                                        JSONObject object = new JSONObject(response);
                                                        // The reply must be a JSON object with a boolean
                                                        // result; on false its message is shown, and a
                                                        // missing key throws an exception that is caught and
                                                        // only printed. An empty reply shows nothing.
                                                        if (object.getBoolean("result")) {
                                                            Toast.makeText(context, "撤回成功", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // For any state other than 1, a dialog offers two radio choices: the first
                        // child means the appointment is done, the second means the person cannot
                        // go and needs a reason.
                        View view1 = LayoutInflater.from(context).inflate(R.layout.yingda, null);
                        final RadioGroup switchGroup = (RadioGroup) view1.findViewById(R.id.yingDa_switch);
                        final EditText reason = (EditText) view1.findViewById(R.id.yingDa_reason);
                        // Preselects from the loaded state: 4 checks the second option and shows
                        // the reason box; 3 and every other state check the first and hide it.
                        if (data.getAppointState() == 3) {
                            ((RadioButton) switchGroup.getChildAt(0)).setChecked(true);
                            ((RadioButton) switchGroup.getChildAt(1)).setChecked(false);
                            reason.setVisibility(View.GONE);
                        } else if (data.getAppointState() == 4) {
                            ((RadioButton) switchGroup.getChildAt(0)).setChecked(false);
                            ((RadioButton) switchGroup.getChildAt(1)).setChecked(true);
                            reason.setVisibility(View.VISIBLE);
                        } else {
                            ((RadioButton) switchGroup.getChildAt(0)).setChecked(true);
                            ((RadioButton) switchGroup.getChildAt(1)).setChecked(false);
                            reason.setVisibility(View.GONE);
                        }

                        // Prefills the box with any stored refusal reason so that, for state 4, it
                        // can be edited rather than retyped.
                        reason.setText(data.getRefuseReason());
                        // Only the yingDa_switch_1 id hides the reason box; any other checked id
                        // shows it.
                        switchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if (checkedId == R.id.yingDa_switch_1) {
                                    reason.setVisibility(View.GONE);
                                } else {
                                    reason.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        // The dialog uses the layout's own ok and cancel cards instead of dialog
                        // buttons, so those cards must close it.
                        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setView(view1)
                                .create();
                        // A stray touch outside the dialog cannot discard the chosen option and
                        // the typed reason.
                        alertDialog.setCanceledOnTouchOutside(false);

                        CardView ok = (CardView) view1.findViewById(R.id.yingDa_ok);
                        CardView cancle = (CardView) view1.findViewById(R.id.yingDa_cancel);

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Example: second option checked with an empty reason gives the
                                // toast, sends no request and leaves the dialog open.
                                if (!((RadioButton) switchGroup.getChildAt(0)).isChecked() && TextUtils.isEmpty(reason.getText().toString())) {
                                    Toast.makeText(context, "请填写无法到达原因", Toast.LENGTH_SHORT).show();
                                } else {
                                    MyOKHttp okHttp1 = MyOKHttp.getInstance(context);
                                    Map<String, String> params1 = new HashMap<>();
                                    params1.put("id", data.getId());
                                    params1.put("pushFlag", String.valueOf(true));
                                    params1.put("pushType", "1");
                                    // The first option sends state 5, the second sends state 4;
                                    // refuseReason is added only for 4.
                                    params1.put("appointState", ((RadioButton) switchGroup.getChildAt(0)).isChecked() ? "5" : "4");
                                    if (!((RadioButton) switchGroup.getChildAt(0)).isChecked()) {
                                        params1.put("refuseReason", reason.getText().toString());
                                    }
                                    // Responses and calls both post through requestString1 to
                                    // Config.ADD_YUYUE and differ only in pushType and
                                    // appointState.
                                    okHttp1.requestString1(Config.ADD_YUYUE, params1, new OKHttpCallBack<String>() {
                                        @Override
                                        public void onSucess(String response) {
                                            if (!TextUtils.isEmpty(response)) {
                                                try {
                                                    JSONObject object = new JSONObject(response);
                                                    if (object.getBoolean("result")) {
                                                        Toast.makeText(context, "反馈成功", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // Closes the dialog right after the request is issued, without
                                    // waiting for the reply; the outcome appears as a toast.
                                    alertDialog.dismiss();
                                }
                            }
                        });
                        cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                    // 如果是呼叫
                } else if (AppApplication.CLICK == 1) {
                    // Call confirmation: the positive button posts appointState 2 with pushType 2
                    // for the loaded appointment.
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("是否呼叫？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyOKHttp okHttp1 = MyOKHttp.getInstance(context);
                                    Map<String, String> params1 = new HashMap<>();
                                    params1.put("id", data.getId());
                                    params1.put("pushFlag", String.valueOf(true));
                                    params1.put("pushType", "2");
                                    params1.put("appointState", "2");
                                    okHttp1.requestString1(Config.ADD_YUYUE, params1, new OKHttpCallBack<String>() {
                                        @Override
                                        public void onSucess(String response) {
                                            if (!TextUtils.isEmpty(response)) {
                                                try {
                                                    JSONObject object = new JSONObject(response);
                                                    if (object.getBoolean("result")) {
                                                        Toast.makeText(context, "呼叫成功", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // The dialog is closed after the request is issued rather than
                                    // in its callback, so the reply arrives only as a toast.
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                // Also reached when data is null or CLICK is neither 0 nor 1, in which case the
                // submit tap does nothing.
                break;
            default:
                break;
        }
    }

}
