/*
 * Lets the user create a new push message or edit an existing one, with a title, multi-line
 * content, a department and a receive group. getData reads an optional JSON message and an edit
 * flag from the intent extras and fills the form from them. It then sends two separate GET
 * requests that fill parallel name and id lists and install the spinner adapters. A shared
 * selection listener keeps depmentId and roleId matched to the spinners. On submit, onClick checks
 * the title and department, turns line breaks into <br/>, and posts to the add or edit URL
 * depending on whether a message was loaded. getData writes into views found in initUI, so initUI
 * must run first.
 */
package com.garvanix.office.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.garvanix.office.R;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.EditTextWithScrollView;
import com.garvanix.office.model.XinWen;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quadaVan.MyDialog;

/**
 * 名称：新增/编辑推送消息
 */
public class AddMsgListActivity extends BaseActivity implements View.OnClickListener {
    private EditText title;
    private EditTextWithScrollView content;
    private CardView submit;
    private Context context;
    private OptionsPickerView pickerView;
    /**
     * Department ids, kept index-aligned with depNameList so a spinner position maps straight to
     * an id.
     */
    private List<String> optionList1 = new ArrayList<>();
    /**
     * Receive group ids, kept index-aligned with roleNameList in the same way.
     */
    private List<String> optionList2 = new ArrayList<>();
    private List<String> depNameList = new ArrayList<>();
    private List<String> roleNameList = new ArrayList<>();
    private LinearLayout syRelative;
    /**
     * The message being edited, or null for a new one; it picks the add or edit URL and decides
     * whether messageId is sent.
     */
    private XinWen data;
    Spinner depSpinner;
    Spinner recGroupSpinner;
    Dialog dialog;
    /**
     * Stays empty until a department is known; submit is refused while it is empty.
     */
    private String depmentId = "";
    /**
     * Sent as it is on submit, even when no group list has loaded and it is still empty.
     */
    private String roleId = "";
    /**
     * Read from the extras only when a message is passed in; setEdit uses it to allow or block
     * typing.
     */
    private boolean canEdit = false;

    /**
     * 记录Spinner当前选中项对应的部门ID或群组ID
     */
    AdapterView.OnItemSelectedListener mySelectChangeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d("TAG", "onItemSelected position:" + position + " getId:" + parent.getId());
            // Spinners are told apart by view id: the receive group spinner sets roleId, and every
            // other spinner (the department one) sets depmentId. Because the adapters are built
            // from the name lists, the position indexes the id list directly, e.g. ids [d1, d2] at
            // position 1 give "d2".
            if (parent.getId() == R.id.receive_group_spinner) {
                if (optionList2 != null && optionList2.size() > 0) {
                    roleId = optionList2.get(position);
                }
            } else {
                if (optionList1 != null && optionList1.size() > 0) {
                    depmentId = optionList1.get(position);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.add_msglist;
    }

    @Override
    protected void initUI() {
        context = this;
        dialog = MyDialog.newProgressDialog(context);
        ((TextView) (findViewById(R.id.toolbar_title))).setText("推送消息");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        title = (EditText) findViewById(R.id.announce_title);
        depSpinner = (Spinner) findViewById(R.id.department_spinner);
        recGroupSpinner = (Spinner) findViewById(R.id.receive_group_spinner);
        content = (EditTextWithScrollView) findViewById(R.id.tuisong_content);
        submit = (CardView) findViewById(R.id.yuYue_submit);
        submit.setOnClickListener(this);
        syRelative = (LinearLayout) findViewById(R.id.imSY);
        // On each layout pass of the content box, syRelative is resized to full width and the
        // content's current height, so the two stay the same height.
        content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    int i1 = v.getHeight();
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            i1);
                    syRelative.setLayoutParams(params1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.yuYue_close).setOnClickListener(this);
    }

    @Override
    protected void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("data")) {
                // A missing or null "data" string leaves data null, so the form stays in
                // new-message mode and setEdit is never called.
                data = bundle.getString("data") != null ? JSON.parseObject(bundle.getString("data"), XinWen.class) : null;
                canEdit = bundle.getBoolean("canEdit");
                if (data != null) {
                    title.setText(data.getMessageName());
                    // Stored content holds <br/> line breaks; they become real newlines for
                    // display, the reverse of the conversion in onClick.
                    String mConten = data.getMessageContent().replace("<br/>", "\n");
                    content.setText(mConten);
                    depmentId = data.getDepartmentId();
                    // Only fields filled from an existing message have their focus and input
                    // behaviour changed here; a new form keeps the layout defaults.
                    setEdit(title);
                    setEdit(content);
                }
            }
        }
        //查询部门接口
        MyOKHttp myOkhttp = MyOKHttp.getInstance(context);
        // The id list is replaced before the request so the response's ids start at index 0,
        // aligned with the names appended next to them.
        optionList1 = new ArrayList<>();
        myOkhttp.getString(Config.GET_CURENT_DEPARTMENTS, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String s) {
                try {
                    // On an empty body or a parse error, the lists stay unfilled but the finally
                    // block still installs an adapter. The spinner is then empty and depmentId
                    // keeps whatever the edited message gave it.
                    if (!TextUtils.isEmpty(s)) {
                        JSONArray linkers = JSON.parseArray(s);
                        if (linkers != null && linkers.size() > 0) {
                            for (int i = 0; i < linkers.size(); i++) {
                                // Name and id are appended in the same pass, so both lists share
                                // each index.
                                depNameList.add(((JSONObject) linkers.get(i)).getString("departmentName"));
                                optionList1.add(((JSONObject) linkers.get(i)).getString("departmentId"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Each dropdown row is inflated fresh, without reusing convertView, and shows
                    // a checked icon only on the spinner's current position.
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, R.layout.s_view_spinner_first_tv_layout, depNameList) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            //创建target层
                            View targetView = View.inflate(getContext(), R.layout.s_view_spinner_item_layout, null);
                            TextView showName = (TextView) targetView.findViewById(R.id.spinner_item_label);
                            ImageView isShowCheck = (ImageView) targetView.findViewById(R.id.spinner_item_checked_image);
                            showName.setText(depNameList.get(position));
                            //判断是是否选择，若选择则添加小勾
                            if (depSpinner.getSelectedItemPosition() == position) {
                                isShowCheck.setImageResource(R.drawable.check_selected);
                            } else {
                                isShowCheck.setImageResource(R.drawable.check_unselect);
                            }
                            return targetView;
                        }
                    };
                    //设置下拉框垂直偏移
                    depSpinner.setDropDownVerticalOffset(42);
                    //设置其显示数据
                    depSpinner.setAdapter(spinnerAdapter);
                    if (optionList1 != null && optionList1.size() > 0) {
                        // The department id defaults to the first entry as soon as the list
                        // arrives (an edited message's own below). After that, the listener
                        // attached below keeps it in step with the spinner.
                        depmentId = optionList1.get(0);
                    }
                    int position = 0;
                    // The edited message's department is found by name, and its id is read from
                    // the same index. For example, names [Sales, HR] with the message in HR give
                    // position 1 and optionList1.get(1). If the name is not found, the first entry
                    // stays selected.
                    if (data != null && data.getDepartmentName() != null && depNameList.contains(data.getDepartmentName())) {
                        position = depNameList.indexOf(data.getDepartmentName());
                        depmentId = optionList1.get(position);
                    }
                    depSpinner.setSelection(position, true); // 默认选中已有部门，否则选中第一项
                    // The listener is attached only after the initial selection is made, so later
                    // user picks overwrite depmentId.
                    depSpinner.setOnItemSelectedListener(mySelectChangeListener);
                }
            }

            @Override
            public void onFailure(String msg) {
                toast(msg);
            }
        });
        //查询接收群组接口
        myOkhttp.getString(Config.GET_RECEIVE_GROUPS, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String s) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        JSONArray linkers = JSON.parseArray(s);
                        if (linkers != null && linkers.size() > 0) {
                            for (int i = 0; i < linkers.size(); i++) {
                                roleNameList.add(((JSONObject) linkers.get(i)).getString("roleName"));
                                optionList2.add(((JSONObject) linkers.get(i)).getString("roleId"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, R.layout.s_view_spinner_first_tv_layout, roleNameList) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            //创建target层
                            View targetView = View.inflate(getContext(), R.layout.s_view_spinner_item_layout, null);
                            TextView showName = (TextView) targetView.findViewById(R.id.spinner_item_label);
                            ImageView isShowCheck = (ImageView) targetView.findViewById(R.id.spinner_item_checked_image);
                            showName.setText(roleNameList.get(position));
                            //判断是是否选择，若选择则添加小勾
                            if (recGroupSpinner.getSelectedItemPosition() == position) {
                                isShowCheck.setImageResource(R.drawable.check_selected);
                            } else {
                                isShowCheck.setImageResource(R.drawable.check_unselect);
                            }
                            return targetView;
                        }
                    };
                    //设置下拉框垂直偏移
                    recGroupSpinner.setDropDownVerticalOffset(42);
                    //设置其显示数据
                    recGroupSpinner.setAdapter(spinnerAdapter);
                    if (optionList2 != null && optionList2.size() > 0) {
                        roleId = optionList2.get(0);
                    }
                    // An edited message's receive group is chosen again by its id; otherwise the
                    // spinner starts at the first item.
                    if (data != null && optionList2.contains(data.getRoleId())) {
                        roleId = data.getRoleId();
                    }
                    // indexOf returns -1 when roleId is empty or not in the list, and Math.max
                    // turns that into 0. For example, ids [r1, r2] with roleId r2 select position
                    // 1.
                    recGroupSpinner.setSelection(Math.max(0, optionList2.indexOf(roleId)), true); // 默认选中第一项
                    recGroupSpinner.setOnItemSelectedListener(mySelectChangeListener);
                }
            }

            @Override
            public void onFailure(String msg) {
                toast(msg);
            }
        });
    }

    /**
     * With canEdit the field can take focus and requests it; otherwise it cannot be focused, so it
     * cannot be typed into. Every field except content is also forced to a single plain-text line,
     * and content is recognised by comparing view ids.
     */
    private void setEdit(EditText edit) {
        try {
            if (canEdit) {
                edit.setFocusableInTouchMode(true);
                edit.setFocusable(true);
                edit.requestFocus();
            } else {
                edit.setFocusable(false);
                edit.setFocusableInTouchMode(false);
            }
            if (edit.getId() != content.getId()) {
                edit.setMaxLines(1);
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_cancel:
            case R.id.yuYue_close:
                finish();
                break;
            case R.id.yuYue_submit:
                // Rapid repeated taps are ignored so that one tap sends only one request.
                if (MyUtil.isFastDoubleClick()) return;
                final MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                boolean isOk = MyUtil.isNotEmpty(context, title, "请填写通知名称", 0, 0);
                // The department is checked only after the title passes, so the user sees at most
                // one warning toast per tap.
                if (isOk && TextUtils.isEmpty(depmentId)) {
                    toast("请选择部门");
                    isOk = false;
                }
                if (!isOk) {
                    return;
                }
                Map<String, String> fromMap = new HashMap<>();
                if (data != null) {
                    // messageId is included only when editing, which is what tells the edit
                    // request which record to change.
                    fromMap.put("messageId", data.getMessageId());
                }
                final String conStr = content.getText().toString();
                // CRLF pairs are replaced before lone LFs; in the reverse order a CR would be left
                // in front of each <br/>. For example, "a\r\nb\nc" becomes "a<br/>b<br/>c".
                String realInfo = conStr.replaceAll("\\\r\\\n", "<br/>").replaceAll("\\\n", "<br/>");
                fromMap.put("departmentId", depmentId);
                fromMap.put("messageName", title.getText().toString());
                fromMap.put("roleId", roleId);
                fromMap.put("messageContent", realInfo);
                fromMap.put("pushState", "2");
                String url;
                if (data == null) {
                    url = Config.ADD_PUSH_MSG;
                } else {
                    url = Config.EDIT_PUSH_MSG;
                }
                // Both callbacks dismiss the progress dialog if it is still showing before they
                // handle the outcome.
                myOKHttp.requestString1(url, fromMap, new OKHttpCallBack<String>() {
                    @Override
                    public void onFailure(String msg) {
                        if (context != null) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            AddMsgListActivity.this.toast(msg);
                        }
                    }

                    @Override
                    public void onSucess(String s) {
                        if (context != null) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                org.json.JSONObject obj = new org.json.JSONObject(s);
                                // If result is true, the screen shows a success toast and closes;
                                // if it is false, the server's message is shown and the form stays
                                // open. A body that cannot be parsed is only logged.
                                if (obj.getBoolean("result")) {
                                    AddMsgListActivity.this.toast("提交成功");
                                    AddMsgListActivity.this.finish();
                                } else {
                                    AddMsgListActivity.this.toast(obj.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // The dialog is shown after the request is sent, and it is closed only by one of
                // the callbacks above.
                dialog.show();
                break;
        }
    }
}
