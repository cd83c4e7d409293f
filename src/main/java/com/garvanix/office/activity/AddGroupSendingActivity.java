/*
 * Lets the user pick a recipient role from a server-loaded list and send a typed message to that
 * role. getData fills two parallel lists with role names and ids, binds the names to the spinner
 * and preselects the first role. The selection listener then keeps roleId in step with the spinner
 * position. On submit, the content and current roleId are posted while a progress dialog shows,
 * and both callbacks dismiss the dialog before reporting the result.
 */
package com.garvanix.office.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

import quadaVan.GlobalParameter;
import quadaVan.MyDialog;

public class AddGroupSendingActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private CardView submit;
    private LinearLayout syRelative;
    private EditTextWithScrollView content;
    private boolean canEdit = false;
    private XinWen data;
    Spinner recGroupSpinner;
    /**
     * Index-aligned with roleNameList, so spinner position n maps to the id at n in this list.
     */
    private List<String> optionList1 = new ArrayList<>();// 看下id,用于回传
    private List<String> roleNameList = new ArrayList<>();
    /**
     * Stays empty when no roles were loaded, and is then posted as an empty roleId.
     */
    private String  roleId = "";//当前选中的角色id
    Dialog dialog;
    @Override
    protected void initUI() {
        context = this;
        // Created once and reused for every submit; each request callback dismisses it.
        dialog= MyDialog.newProgressDialog(context);
        ((TextView) findViewById(R.id.toolbar_title)).setText("群发通知");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        recGroupSpinner = (Spinner) findViewById(R.id.msg_receive_group_spinner);
        content = (EditTextWithScrollView) findViewById(R.id.group_msg_content);
        submit = (CardView) findViewById(R.id.yuYue_submit);
        submit.setOnClickListener(this);
        syRelative = (LinearLayout) findViewById(R.id.imSY);
        // Mirrors the content field's current height onto syRelative, e.g. a content field 300px
        // high gives syRelative full width and 300px height; failures are only printed.
        content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                try {
                    int imH = v.getHeight();
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, imH);
                    syRelative.setLayoutParams(linearParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.yuYue_close).setOnClickListener(this);
    }

    @Override
    protected void getData() {
        final MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
        // The id list is replaced before the request, while roleNameList keeps whatever it already
        // holds.
        optionList1 = new ArrayList<>();
        myOKHttp.getString(Config.GET_RECEIVE_GROUPS, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                try {
                    // Expects a JSON array of objects carrying roleName and roleId; each element
                    // appends one name and one id, keeping both lists the same length.
                    if (!TextUtils.isEmpty(result)) {
                        JSONArray jsonObjects = JSON.parseArray(result);
                        if(jsonObjects!=null&&jsonObjects.size()>0){
                            for(int i = 0;i < jsonObjects.size() ;i++){
                                roleNameList.add(((JSONObject) jsonObjects.get(i)).getString("roleName"));
                                optionList1.add(((JSONObject) jsonObjects.get(i)).getString("roleId"));//看下id,用于回传
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so the spinner is bound even when the body is empty or
                    // parsing throws; it then lists whatever names were appended before the
                    // failure.
                    ArrayAdapter adapter = new ArrayAdapter<String>(context, R.layout.s_view_spinner_first_tv_layout, roleNameList) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            // Each dropdown row is inflated anew, and the check image marks only
                            // the row equal to the spinner's current selection.
                            View view = View.inflate(getContext(), R.layout.s_view_spinner_item_layout, null);
                            TextView tv = (TextView) view.findViewById(R.id.spinner_item_label);
                            ImageView iv = (ImageView) view.findViewById(R.id.spinner_item_checked_image);
                            tv.setText(roleNameList.get(position));
                            if (recGroupSpinner.getSelectedItemPosition() == position) {
                                iv.setImageResource(R.drawable.check_selected);
                            } else {
                                iv.setImageResource(R.drawable.check_unselect);
                            }
                            return view;
                        }
                    };
                    // Shifts the dropdown 42 pixels below the spinner.
                    recGroupSpinner.setDropDownVerticalOffset(42);
                    recGroupSpinner.setAdapter(adapter);
                    // Sets the first role as the default, so a submit without touching the spinner
                    // targets the item shown first.
                    if(optionList1!=null && optionList1.size()>0){
                        roleId = optionList1.get(0);
                    }
                    recGroupSpinner.setSelection(0, true);
                    // The listener is attached only after the initial selection, and roleId was
                    // already set directly above.
                    recGroupSpinner.setOnItemSelectedListener(mySelectChangeListener);
                }
            }

            @Override
            public void onFailure(String errorMassage) {
                toast(errorMassage);
            }
        });
    }

    AdapterView.OnItemSelectedListener mySelectChangeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d("TAG","onItemSelected position:"+position+" getId:"+parent.getId());
            // Only the recipient spinner is handled; the position indexes optionList1 because the
            // adapter lists names in the same order.
            switch (parent.getId()){
                case R.id.msg_receive_group_spinner:
                    if(optionList1!=null && optionList1.size()>0){
                        roleId= optionList1.get(position);
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_cancel:
            case R.id.yuYue_close:
                finish();
                break;
            case R.id.yuYue_submit:
                // A tap arriving too soon after the previous one is ignored, so the same message
                // is not sent twice.
                if (MyUtil.isFastDoubleClick()) {
                    break;
                }
                MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                // Returns without sending when the content check fails; the prompt text is handed
                // to that check.
                if (!MyUtil.isNotEmpty(context, content, "请填写内容", 0, 0)) {
                    return;
                }
                // Form fields sent: the selected roleId and the raw message text.
                Map<String,String>map = new HashMap<>();
                String contentText = content.getText().toString();
                map.put("roleId",roleId);
                map.put("messageContent",contentText);
                myOKHttp.requestString1(Config.SEND_MSG_BY_ROLE_ID,map, new OKHttpCallBack<String>() {
                    @Override
                    public void onSucess(String result) {
                        // The dialog is dismissed first, so it never stays on screen whatever the
                        // response holds.
                        if(context!=null){
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                        if(!TextUtils.isEmpty(result)){
                            try {
                                // Expects an object with a boolean result and a string message. On
                                // success, an indefinite Snackbar shows the message and its 关闭
                                // action closes the screen; otherwise the message appears as a
                                // toast. Parse errors are only printed and leave the screen as it
                                // is.
                                org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                                if(jsonObject.getBoolean("result")){
                                    Snackbar.make(findViewById(R.id.my_coordinator), jsonObject.getString("message"), Snackbar.LENGTH_INDEFINITE)
                                            .setAction("关闭", (v)->finish())
                                            .show();
                                }else{
                                    GlobalParameter.showToast(context, jsonObject.getString("message"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onFailure(String errorMassage) {
                        if(context!=null){
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                        // Request failures are shown as a long Snackbar only when they carry a
                        // non-empty message.
                        if(!TextUtils.isEmpty(errorMassage)){
                            Snackbar.make(findViewById(R.id.my_coordinator), errorMassage,Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
                // The dialog is shown right after the request is issued; onSucess and onFailure
                // both dismiss it.
                dialog.show();
                break;
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.add_group_sending_ly;
    }
}
