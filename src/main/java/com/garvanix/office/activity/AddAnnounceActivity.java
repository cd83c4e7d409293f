/*
 * Screen for creating or editing a notice with a title, a department, an expiry time and
 * multi-line content. initUI binds the views and defaults the expiry to 30 days from now. getData
 * relies on those bound views: it fills the fields from an optional "data" JSON extra, then loads
 * the department list into a spinner whose selection sets leaderId. On submit, onClick checks the
 * fields, turns newlines into <br/>, and posts to the save URL or the update URL depending on
 * whether data was loaded.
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
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.garvanix.office.R;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.EditTextWithScrollView;
import com.garvanix.office.model.XinWen;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quadaVan.MyDialog;

/*
添加通知公告
 */

public class AddAnnounceActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private OptionsPickerView pickerView;
    private EditText department;
    private EditText title;
    private TextView time;
    private EditTextWithScrollView content;
    private CardView submit;
    private LinearLayout syRelative;
    /**
     * Parsed from the "data" extra. When it is non-null the submit goes to UPDATE_NOTICE and also
     * sends noticeId; when it is null a new notice is saved.
     */
    private XinWen data;
    /**
     * Read only by setEdit, and setEdit runs only when data was loaded.
     */
    private boolean canEdit=false;//是否可编辑(用来判断是查看还是修改)
    Dialog dialog;
    Spinner mySpinner;
    private List<String> optionList1 = new ArrayList<>();  //部门ID列表，与nameList(去掉首项)一一对应
    /**
     * After the department request, "请选择" is inserted at index 0, so this list is one entry longer
     * than optionList1.
     */
    private List<String> nameList=new ArrayList<>();
    /**
     * Department id sent as departmentId. getData presets it from the loaded notice, spinner
     * selection overwrites it, and an empty value blocks submit.
     */
    private String leaderId="";
    @Override
    protected void initUI() {
        context=this;
        dialog = MyDialog.newProgressDialog(context);
        ((TextView) findViewById(R.id.toolbar_title)).setText("通知公告");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        mySpinner=findViewById(R.id.department_spinner);

        title=findViewById(R.id.announce_title);

        time=findViewById(R.id.end_time);
        content=findViewById(R.id.group_msg_content);
        time.setOnClickListener(this);
        submit=(CardView) findViewById(R.id.yuYue_submit);
        submit.setOnClickListener(this);
        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 30L*24*60*60*1000 = 2,592,000,000 ms. That is above the int maximum of 2,147,483,647, so
        // the L suffix keeps the product in long and avoids overflow.
        long time1 = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
        String date = format.format(new Date(time1));
        // Default expiry for a new notice; getData replaces it with the stored invalidTime when
        // editing.
        time.setText(date);
        syRelative=(LinearLayout)findViewById(R.id.imSY);
        //让syRelative的高度跟随输入框的高度
        content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                try {
                    // Read on every layout change, so syRelative keeps matching the content box as
                    // it grows or shrinks with typed text.
                    int h = view.getHeight();
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                    syRelative.setLayoutParams(linearParams);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        findViewById(R.id.yuYue_close).setOnClickListener(this);
    }

    @Override
    protected void getData() {
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            if (bundle.containsKey("data")){
                // A missing or null "data" string leaves data null, so the screen behaves as a
                // new-notice form.
                data=bundle.getString("data")!=null? JSON.parseObject(bundle.getString("data"), XinWen.class):null;
                canEdit=bundle.getBoolean("canEdit");
                if(data!=null){
                    title.setText(data.getNoticeName());
                    time.setText(data.getInvalidTime());
                    // Stored content uses <br/> for line breaks, so this undoes the conversion
                    // done on submit before showing the text for editing.
                    String content=data.getNoticeContent().replace("<br/>","\n");
                    this.content.setText(content);
                    this.leaderId=data.getDepartmentId();
                    // Only title and content go through setEdit; the spinner and expiry field keep
                    // their normal behaviour in both modes.
                    setEdit(this.title);
                    setEdit(this.content);
                }
            }
        }
        MyOKHttp httpUtil = MyOKHttp.getInstance(context);
        optionList1=new ArrayList<>();
        httpUtil.requestString(Config.GET_DEPARTMENT_LIST, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                try {
                    // An empty response or a parse error still reaches the finally block, so the
                    // spinner always gets an adapter holding at least the placeholder.
                    if (!TextUtils.isEmpty(result)) {
                        JSONArray array = JSON.parseArray(result);
                        if (array != null && array.size() > 0) {
                            for (int i = 0; i < array.size(); i++) {
                                nameList.add(((JSONObject) array.get(i)).getString("departmentName"));
                                optionList1.add(((JSONObject) array.get(i)).getString("departmentId"));
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    //将可选内容与ArrayAdapter连接起来
                    nameList.add(0,"请选择");
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                            R.layout.s_view_spinner_first_tv_layout, nameList){
                        @Override
                        public View getDropDownView(int position,View convertView,ViewGroup parent){
                            //首先将View实例化，否则是空白的
                            convertView = View.inflate(getContext(), R.layout.s_view_spinner_item_layout, null);
                            TextView text = convertView.findViewById(R.id.spinner_item_label);
                            ImageView imageView=convertView.findViewById(R.id.spinner_item_checked_image);
                            text.setText(nameList.get(position));
                            if(mySpinner.getSelectedItemPosition()==position){
                                imageView.setImageResource(R.drawable.check_selected);
                            }else{
                                imageView.setImageResource(R.drawable.check_unselect);
                            }
                            return convertView;
                        }
                    };
                    mySpinner.setDropDownVerticalOffset(42);  //将Spinner的弹出列表的垂直偏移指定为42像素
                    mySpinner.setAdapter(spinnerAdapter);//加载适配器
                    // The existing department is matched by name, not by id; if the name is not in
                    // the list, the placeholder is selected instead.
                    if(data!=null&&data.getDepartmentName()!=null&&nameList.contains(data.getDepartmentName())){
                        mySpinner.setSelection(nameList.indexOf(data.getDepartmentName()),true);
                    }else{
                        mySpinner.setSelection(0,true);
                    }
                    // The listener is attached only after the initial selection has been set.
                    mySpinner.setOnItemSelectedListener(mySelectChangeListener);
                }
            }

            @Override
            public void onFailure(String msg) {
                toast(msg);
            }
        });

    }
    //spinner监听下拉框选择事件
    AdapterView.OnItemSelectedListener mySelectChangeListener =  new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d("TAG", "onItemSelected position:" + position);
            // The empty-list guard means that if the department load failed, leaderId keeps
            // whatever value it already had.
            if(optionList1!=null&&optionList1.size()>0&&position>=0){
                // nameList has the "请选择" placeholder at index 0, so spinner position p maps to
                // optionList1 index p-1. Position 0 clears leaderId.
                leaderId=position==0?"": optionList1.get(position-1);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * With canEdit true the field becomes focusable and takes the cursor; otherwise it cannot gain
     * focus, which makes it read-only. Every field except the content box is also forced to a
     * single line of plain text.
     */
    private void setEdit(EditText editText){
        try {
            if(canEdit){
                //启用输入框并且出现光标
                editText.setFocusableInTouchMode(true);
                editText.setFocusable(true);
                editText.requestFocus();
            }else{
                //禁用输入框
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
            }
            // View ids tell the multi-line content box apart from the other fields passed in.
            if(editText.getId()!=this.content.getId()){
                //使单行输入框变成无换行
                editText.setMaxLines(1);// 设置单行
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.end_time:
                try {
                    // Hides the soft keyboard so it does not cover the picker dialog.
                    MyUtil.hideInputMethod(context,time);
                    TimePickerDialog mDialogAll = new TimePickerDialog.Builder()
                            .setCallBack(new OnDateSetListener() {
                                @Override
                                public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                    try {
                                        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String date = format.format(new Date(millseconds));
                                        time.setText(date);
                                    }catch (Exception e){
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
                    mDialogAll.show(getSupportFragmentManager(), "timeLimit");
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.toolbar_cancel://关闭页面
            case R.id.yuYue_close:
                finish();
                break;
            case R.id.yuYue_submit:
                // Rapid repeated taps are ignored so one click does not send the same notice
                // twice.
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                MyOKHttp httpUtil = MyOKHttp.getInstance(context);
                // The department and expiry checks run only if the title check passes, and each
                // failing check shows its own toast.
                boolean flag=MyUtil.isNotEmpty(context, title,"请填写通知名称", 0, 0);
                if(flag){
                    if(TextUtils.isEmpty(leaderId)){
                        toast("请选择部门");
                        flag=false;
                    }
                    if(TextUtils.isEmpty(time.getText().toString())){
                        toast("请选择失效时间");
                        flag=false;
                    }
                }
                if(!flag){
                    return;
                }
                Map<String, String> params = new HashMap<>();//创建一个map添加键值对
                if(data!=null){
                    params.put("noticeId", data.getNoticeId());
                }
                // CRLF pairs are replaced first so each becomes one <br/> with no stray carriage
                // return; lone LFs are handled next. For example "a\r\nb\nc" becomes
                // "a<br/>b<br/>c".
                String content=this.content.getText().toString().replaceAll("\\\r\\\n","<br/>");
                content=content.replaceAll("\\\n","<br/>");
                params.put("departmentId", leaderId);
                params.put("noticeName", title.getText().toString());
                params.put("invalidTime", time.getText().toString());
                params.put("noticeContent", content);
                // These two values are fixed and sent on every submit, whether saving or updating.
                params.put("pushFlag", String.valueOf(true));
                params.put("pushType","1");
                String url=data==null? Config.SAVE_NOTICE:Config.UPDATE_NOTICE;
                httpUtil.requestString1(url, params, new OKHttpCallBack<String>() {
                    @Override
                    public void onSucess(String result) {
                        // Closes the progress dialog shown after the request is queued; the
                        // failure callback does the same.
                        if (context != null && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if(!TextUtils.isEmpty(result)){
                            try {
                                org.json.JSONObject obj =new org.json.JSONObject(result);
                                // The body must be JSON with a boolean "result". On false, the
                                // server's "message" is shown and the screen stays open; parse
                                // errors are only printed.
                                if(obj.getBoolean("result")){
                                    toast("提交成功");
                                    finish();
                                }else{
                                    String message=obj.getString("message");
                                    toast(message);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                    @Override
                    public void onFailure(String msg) {
                        if (context != null && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if(!TextUtils.isEmpty(msg)){
                            toast(msg);
                        }
                    }
                });
                // Shown after the request is queued; both callbacks dismiss it.
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_announcement;
    }
}
