/*
 * Shows a form for writing a summary and sends it to the assessment service, either as a new
 * record or as an update of a record passed in through the "data" extra. getData picks the mode.
 * With an existing record it fills the form and locks the period spinner and the task selector.
 * Otherwise it loads this year's periods and a parameter list that decides whether the task row is
 * shown and, if so, loads the task JSON. setSpinner and the spinner listener turn the chosen row
 * into periodIdStr, SelectTaskActivity's result fills taskIdsList, and submit posts content,
 * period and task ids after a confirmation dialog.
 */
package com.garvanix.office.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.alibaba.fastjson.JSONObject;
import com.garvanix.office.R;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.EditTextWithScrollView;
import com.garvanix.office.model.AssessmentEntity;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quadaVan.GlobalParameter;
import quadaVan.MyDialog;

public class AddSummaryActivity extends BaseActivity implements View.OnClickListener{
    private Context context ;
    /**
     * True when the record passed in may be edited. It makes submit call the update endpoint with
     * recordId and state "2" instead of the add endpoint with state "1", and it decides
     * focusability in setEdit.
     */
    private boolean isEdit = false;
    private EditTextWithScrollView contentEd;
    /**
     * Record parsed from the "data" extra. It is non-null only in the editing path, and setSpinner
     * uses its period name to preselect a spinner row.
     */
    private AssessmentEntity data;
    private TextView taskTv;
    Dialog dialog;
    Spinner mySpinner ;
    private CardView submit;
    private LinearLayout syRelative;
    /**
     * Periods loaded for the current year, kept in the same order as their names in nameList after
     * the placeholder, so spinner position p maps to index p - 1 here. Stays empty in the editing
     * path.
     */
    private List<AssessmentEntity> optionList1 = new ArrayList<>();
    /**
     * Spinner labels. setSpinner inserts the "请选择" placeholder at index 0 and pads two-character
     * names, so entries can differ from the raw period names.
     */
    private List<String> nameList = new ArrayList<>();
    /**
     * Set when the parameter list response has a matching row with value "1". It decides whether
     * the task row is shown and whether the progress dialog stays up for the task list request.
     */
    private Boolean isShowTask = false;
    /**
     * Period id sent on submit, which refuses to proceed while it is empty. It comes from the
     * record when editing, otherwise from the spinner selection.
     */
    private String periodIdStr = "";
    private String recordId = "";
    /**
     * Task ids sent as a list under "taskId". It is built by splitting the record's
     * comma-separated taskId or from the checked entries returned by SelectTaskActivity.
     */
    private List<String> taskIdsList = new ArrayList<>();
    /**
     * Raw JSON array of tasks handed to SelectTaskActivity and replaced by the JSON it returns, so
     * the picker reopens with the previous checks. While it is empty, tapping the task row only
     * shows a toast.
     */
    private String taskJsonStr = "";

    /**
     * Request code that routes the task picker's result to onActivityResult.
     */
    public static final int SELECT_TASK_LIST = 32;

    /**
     * Byte limit for the content measured in gb2312, where a Chinese character takes two bytes and
     * ASCII one. So 1000 bytes is about 500 Chinese characters, the figure shown in the toast.
     */
    private int maxLen = 1000;

    @Override
    protected int getLayoutId() {
        return R.layout.add_assessment;
    }

    @Override
    protected void initUI() {
        context = this;
        // Progress dialog shared by all requests on this screen; each callback dismisses it only
        // if it is still showing.
        dialog = MyDialog.newProgressDialog(context);
        ((TextView) findViewById(R.id.toolbar_title)).setText("小结");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);

        taskTv = (TextView) findViewById(R.id.task_tv) ;
        mySpinner = (Spinner)findViewById(R.id.select_time_spinner);
        contentEd = (EditTextWithScrollView) findViewById(R.id.yuYue_remark);
        taskTv.setOnClickListener(this);
        submit = (CardView) findViewById(R.id.yuYue_submit);
        findViewById(R.id.yuYue_close).setOnClickListener(this);
        submit.setOnClickListener(this);
        syRelative =  (LinearLayout)findViewById(R.id.imSY);

        contentEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Limit the content to maxLen bytes in gb2312, trimming a trailing partial character
                    Editable editable = contentEd.getText();
                    // Example: 501 Chinese characters encode to 1002 bytes, which is over 1000.
                    // The first 1000 bytes are cut with subBytes and turned back into a string
                    // with gbToString.
                    if (contentEd.getText().toString().getBytes("gb2312").length > maxLen) {
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        String s_info = GlobalParameter.gbToString(GlobalParameter.subBytes(str.getBytes
                                ("gb2312"), 0, maxLen));
                        // The last character of the cut string is kept only when GlobalParameter
                        // classifies it as Chinese or a letter. Anything else, such as a leftover
                        // from a two-byte character split at the cut, a digit or punctuation, is
                        // dropped.
                        String s_insert = String.valueOf(s_info.charAt(s_info.length() - 1));
                        boolean isContainedChinese = GlobalParameter.isContainChinese(s_insert);
                        boolean isContainedLetter = GlobalParameter.isContainLetters(s_insert);
                        if (isContainedChinese || isContainedLetter) {
                            // setText fires this watcher again, so the length test is rerun on the
                            // shortened text.
                            contentEd.setText(s_info);
                        } else {
                            contentEd.setText(s_info.substring(0, s_info.length() - 1));
                        }
                        editable = contentEd.getText();
                        int new_len = editable.length();
                        // The caret position saved before trimming is clamped to the new length,
                        // so setSelection never gets an index past the end.
                        if (selEndIndex > new_len) selEndIndex = editable.length();
                        Selection.setSelection(editable, selEndIndex);
                        GlobalParameter.showToast(context, "超出"+(maxLen / 2) +"个字符");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Keeps the imSY container as tall as the content editor on every layout pass, at full
        // width, by replacing its layout params with the editor's current height.
        contentEd.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    int height = v.getHeight();
                    LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
                    syRelative.setLayoutParams(para);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    protected void getData() {
        Bundle bundle = getIntent().getExtras();
        // The "data" extra holds a JSON record. Its presence selects the editing path and skips
        // all network requests.
        if(bundle != null && bundle.containsKey("data")){
            data = JSON.parseObject( bundle.getString("data"),AssessmentEntity.class);
            isEdit = bundle.getBoolean("canEdit");
            if(data != null) {
                // Task and period cannot be changed for an existing record; only the content stays
                // editable.
                taskTv.setClickable(false);
                mySpinner.setEnabled(false);
                String content = data.getRecordContent();
                // Removes anything shaped like an HTML tag, so for example "<p>done</p>" becomes
                // "done" before it is put in the editor.
                if (content != null && content.contains("<")) {
                    content = content.replaceAll("<[^><]*>", "");
                }
                contentEd.setText(content);
                recordId = data.getRecordId();
                periodIdStr = data.getPeriodId();
                taskIdsList.clear();
                String taskId = data.getTaskId();
                // A comma-separated id string such as "7,9" yields two list entries, a single id
                // yields one, and a null or empty id leaves the list empty.
                if (taskId != null && !taskId.isEmpty()){
                    if (taskId.contains(",")){
                        String[] array = taskId.split(",");
                        taskIdsList.addAll(Arrays.asList(array));
                    } else {
                        taskIdsList.add(taskId);
                    }
                }
                taskTv.setText(TextUtils.isEmpty(taskId) ? "请选择" : data.getTaskName());
                taskTv.setTextColor(getResources().getColor(R.color.hint_text));
                // Only the record's period name goes in. After setSpinner adds the placeholder,
                // the list is [placeholder, name] and the name row is selected.
                nameList.add(data.getPeriodName());
                setSpinner();
            }
        } else {
            dialog.show();
            MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
            Map<String, Object> param = new HashMap<>();
            // Periods are requested for the year of the current time.
            int year = GlobalParameter.getYear(GlobalParameter.getCurrentTime());
            param.put("year", year + "");
            // A fresh list is created before the request, so onSucess appends into an empty list.
            optionList1= new ArrayList<>();

            String BaseUrl = MyOKHttp.BASE_URL;
            MyOKHttp.BASE_URL = Config.assessmentBaseUrl;
            myOKHttp.requestJsonString(Config.GET_PERIOD_BY_ID, param, new OKHttpCallBack<String>() {
                @Override
                public void onSucess(String json) {
                    try {
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject jsonObject = JSON.parseObject(json);
                            // Names and entities are appended in the same order, which keeps the
                            // position p to index p - 1 mapping used by mySelectChangeListener.
                            List<AssessmentEntity> resultdata = JSON.parseArray(jsonObject.getString
                                    ("resultdata"), AssessmentEntity.class);
                            if (resultdata != null && resultdata.size() > 0) {
                                for (int i = 0; i < resultdata.size(); i++) {
                                    nameList.add(resultdata.get(i).getPeriodName());
                                }
                                optionList1.addAll(resultdata);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (isEdit && context != null &&  dialog != null){
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        // setSpinner runs in finally, so after any successful response the spinner
                        // is built with at least the placeholder, even when parsing throws.
                        setSpinner();
                    }
                }
                @Override
                public void onFailure(String message) {
                    if (context != null &&  dialog != null){
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    GlobalParameter.showToast(context, message);
                }
            });
            MyOKHttp.BASE_URL = Config.assessmentBaseUrl;

            param.clear();
            // The parameter list is requested as page 1 with 30 rows.
            param.put("page", 1);
            param.put("rows", 30);
            myOKHttp.requestJsonString(Config.GET_IS_SHOW_TASK, param, new OKHttpCallBack<String>() {
                @Override
                public void onSucess(String json) {
                    try {
                        if (!TextUtils.isEmpty(json)) {
                            if (json.contains("{")) {
                                if (!TextUtils.isEmpty(json)){
                                    JSONObject jsonObject = JSON.parseObject(json);
                                    String s = jsonObject.getJSONObject("resultdata").getString("rows");
                                    List<AssessmentEntity> assessmentEntities = JSON.parseArray(s,
                                            AssessmentEntity.class);
                                    for (int i = 0; assessmentEntities != null && i < assessmentEntities.size(); i++) {
                                        AssessmentEntity assessmentEntity = assessmentEntities.get
                                                (i);
                                        // The scan stops at the first row whose paraCode is
                                        // "IsRecordSelectTask" or "002" and whose paraValue is
                                        // "1". Any other value leaves isShowTask false.
                                        if ("IsRecordSelectTask".equals(assessmentEntity.getParaCode()) || "002".equals(assessmentEntity.getParaCode())) {
                                            if ("1".equals(assessmentEntity.getParaValue())) {
                                                isShowTask = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (isShowTask){
                                        dialog.show();
                                        param.clear();
                                        int year = GlobalParameter.getYear(GlobalParameter.getCurrentTime());
                                        param.put("year", year + "");
                                        // The task list is filtered by the current year and by
                                        // Config.accontAs as hostPersonId. Only the raw
                                        // "resultdata" JSON is kept, as taskJsonStr.
                                        param.put("hostPersonId", Config.accontAs);
                                        MyOKHttp.BASE_URL = Config.assessmentBaseUrl;
                                        myOKHttp.requestJsonString(Config.GET_TASK_LIST, param, new OKHttpCallBack
                                                <String>() {
                                            @Override
                                            public void onSucess(String json) {
                                                if (context != null &&  dialog != null){
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                }
                                                try {
                                                    if (!TextUtils.isEmpty(json)) {
                                                        JSONObject jsonObject = JSON.parseObject(json);
                                                        taskJsonStr = jsonObject.getString("resultdata");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            @Override
                                            public void onFailure(String message) {
                                                GlobalParameter.showToast(context, message);
                                                if (context != null &&  dialog != null){
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                }
                                            }
                                        });
                                        MyOKHttp.BASE_URL = BaseUrl;
                                        // The task row container and its label are shown or hidden
                                        // together according to isShowTask.
                                        findViewById(R.id.task_ll).setVisibility(View.VISIBLE);
                                        findViewById(R.id.task_tv).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.task_ll).setVisibility(View.GONE);
                                        findViewById(R.id.task_tv).setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // When the task list is being loaded, its own callbacks dismiss the
                        // dialog. So here it is dismissed only when the task row is hidden.
                        if (!isShowTask && context != null &&  dialog != null){
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                }
                @Override
                public void onFailure(String message) {
                    GlobalParameter.showToast(context, message);
                    if (context != null &&  dialog != null){
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });
            MyOKHttp.BASE_URL = BaseUrl;
        }
    }

    private void setSpinner() {
        // The placeholder goes in at index 0 on each call, shifting the period names to positions
        // 1 to n.
        nameList.add(0, "请选择");
        for (int i = 0; i < nameList.size(); i++) {
            String name = nameList.get(i);
            if(name!= null && name.length() == 2) {
                StringBuilder sb = new StringBuilder(name);
                sb.insert(1, "　");
                nameList.set(i, sb.toString());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.s_view_spinner_first_tv_layout, nameList){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                convertView = View.inflate(getContext(), R.layout.s_view_spinner_item_layout, null);
                TextView spinnerItem = (TextView) convertView.findViewById(R.id.spinner_item_label);
                ImageView img = (ImageView) convertView.findViewById(R.id.spinner_item_checked_image);

                spinnerItem.setText(nameList.get(position));
                if(mySpinner.getSelectedItemPosition() == position) {
                    img.setImageResource(R.drawable.check_selected);
                } else{
                    img.setImageResource(R.drawable.check_unselect);
                }
                return convertView;
            }
        };
        mySpinner.setDropDownVerticalOffset(42);
        mySpinner.setAdapter(adapter);
        int selection = 0;
        if (data != null && data.getPeriodName() != null){
            String periodName = data.getPeriodName();
            if (periodName.length() == 2) {
                periodName = new StringBuilder(periodName).insert(1, "　").toString();
            }
            if (nameList.contains(periodName)){
                selection = nameList.indexOf(periodName);
            }
        }
        // Selection is set before the listener is attached. Position 0, the placeholder, stays
        // selected when no record name matches.
        mySpinner.setSelection(selection, true);
        mySpinner.setOnItemSelectedListener(mySelectChangeListener);
    }

    AdapterView.OnItemSelectedListener mySelectChangeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d("TAG", "onItemSelected position:" + position);
            // Returns without changing periodIdStr for the placeholder and in the editing path,
            // where optionList1 is empty. Otherwise position p takes optionList1.get(p - 1), so
            // position 2 uses the second loaded period.
            if (optionList1 == null || optionList1.size() <= 0 || position <= 0) {
                return;
            }
            periodIdStr = position == 0 ? "" : optionList1.get(position - 1).getPeriodId();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yuYue_close:
            case R.id.toolbar_cancel:
                finish();
                break;
            case R.id.task_tv:
                // Repeat taps filtered by MyUtil.isFastDoubleClick return before the picker is
                // started.
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                // The picker needs the task JSON from GET_TASK_LIST. Until that has arrived, a
                // toast is shown instead.
                if (TextUtils.isEmpty(taskJsonStr)) {
                    toast("未获取到任务信息");
                    return;
                }
                Intent intent = new Intent(context, SelectTaskActivity.class);
                intent.putExtra("data", taskJsonStr);
                intent.putExtra("canEdit", true);
                startActivityForResult(intent, SELECT_TASK_LIST);
                break;
            case R.id.yuYue_submit:
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                final MyOKHttp myOKHttp = MyOKHttp.getInstance(context);

                // Submission needs both a non-empty period id and non-empty content.
                boolean selectTimeIdStr = !TextUtils.isEmpty(periodIdStr);
                boolean endTimeIdStr = !TextUtils.isEmpty(contentEd.getText().toString());
                boolean canSubmit = selectTimeIdStr && endTimeIdStr;
                if (!canSubmit){
                    toast("小结时段和小结内容不能为空！");
                    return;
                }

                // As the casts below show, element 0 of the returned array is the confirm button
                // view and element 1 is the dialog. The request is sent only from that button.
                final Object[] obj = MyDialog.returnLDialog(context,"确认提交","是否确认提交",null,"","确定",true);
                ((View)obj[0]).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        ((Dialog) obj[1]).dismiss();
                        String stateStr = "1";
                        String BaseUrl = MyOKHttp.BASE_URL;
                        MyOKHttp.BASE_URL = Config.assessmentBaseUrl;
                        Map<String, Object> param = new HashMap<>();
                        String apiUrl = Config.ADD_SUMMARY;
                        // Editing sends recordId to the update endpoint with recordState "2"; a
                        // new summary goes to the add endpoint with "1".
                        if (isEdit) {
                            param.put("recordId", recordId);
                            apiUrl = Config.UPDATE_SUMMARY;
                            stateStr = "2";
                        }
                        // taskId goes as a list, possibly empty, and fileDate below as an empty
                        // list.
                        param.put("taskId", taskIdsList);
                        param.put("recordContent", contentEd.getText().toString());
                        param.put("periodId", periodIdStr);
                        param.put("recordState", stateStr);
                        param.put("fileDate", new ArrayList<>());

                        myOKHttp.requestJsonString(apiUrl, param, new OKHttpCallBack<String>() {
                            @Override
                            public void onSucess(String json) {
                                if (context != null &&  dialog != null){
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                                Log.d("Mytag", "result:" + json);
                                if (!TextUtils.isEmpty(json)){
                                    try {
                                        JSONObject object = JSON.parseObject(json);
                                        if (object != null){
                                            // A true "result" shows a success toast and closes the
                                            // screen. A false one shows the server's "message" and
                                            // keeps the form open. If "result" is missing, the
                                            // unboxing throws and the catch leaves the screen as
                                            // it is.
                                            boolean b = object.getBoolean("result");
                                            if (b){
                                                GlobalParameter.showToast(context, "提交成功");
                                                finish();
                                            } else {
                                                GlobalParameter.showToast(context, object.getString("message"));
                                            }
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                            }

                            @Override
                            public void onFailure(String message) {
                                Log.d("Mytag", "onFailure:" + message);
                                if (context != null &&  dialog != null){
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                                if (!TextUtils.isEmpty(message)){
                                    // A failure message containing "Internal Server Error" is
                                    // shown as a request to avoid emoji and special symbols. Any
                                    // other non-empty message gets the generic server_error
                                    // string, and an empty one shows nothing.
                                    if (message.contains("Internal Server Error")){
                                        GlobalParameter.showToast(context, "请勿输入表情等特殊符号！");
                                    } else {
                                        GlobalParameter.showToast(context, getString(R.string.server_error));
                                    }
                                }
                            }
                        });

                        MyOKHttp.BASE_URL = BaseUrl;
                        // The progress dialog is shown after the request is queued and is
                        // dismissed by either callback.
                        dialog.show();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case SELECT_TASK_LIST:{
                if (resultCode == RESULT_OK) {
                    // The picker returns the task list as JSON with each entry's isChecked. That
                    // JSON replaces taskJsonStr, so the next launch starts from these checks.
                    taskJsonStr = data.getExtras().getString("data");
                    List<AssessmentEntity> entityList =JSON.parseArray(taskJsonStr, AssessmentEntity.class);
                    taskIdsList.clear();
                    String taskNames = "";
                    // Only entries with isChecked above zero count. For example, checked tasks A
                    // and B give ids [A, B] and the label "A,B". With none checked, the ids are
                    // cleared and the label goes back to "请选择".
                    for (int i = 0; i< entityList.size();i++){
                        AssessmentEntity entity = entityList.get(i);
                        if (entity.getIsChecked() > 0){
                            taskIdsList.add(entity.getTaskId());
                            if (TextUtils.isEmpty(taskNames)){
                                taskNames = entity.getTaskName();
                            } else {
                                taskNames += "," + entity.getTaskName();
                            }
                        }
                    }
                    taskTv.setText(TextUtils.isEmpty(taskNames) ? "请选择" : taskNames);
                }
                break;
            }


        }
    }

    /**
     * Makes an editor focusable and focused when isEdit is true, or non-focusable otherwise. Any
     * editor other than contentEd is also limited to one line of plain text.
     */
    private void setEdit(EditText edit){
        try {
            if (isEdit) {
                edit.setFocusableInTouchMode(true);
                edit.setFocusable(true);
                edit.requestFocus();
            } else {
                edit.setFocusable(false);
                edit.setFocusableInTouchMode(false);
            }

            if(edit.getId() != contentEd.getId()){
                edit.setMaxLines(1);
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
