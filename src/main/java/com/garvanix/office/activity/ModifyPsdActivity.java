/*
 * Changes the user's password. Tapping the modify button checks that all three fields are filled,
 * that the new password and its confirmation match, then sends the old and new passwords to the
 * server. A "true" result ends the session and replaces this screen with the login screen; any
 * other result shows the server's message.
 */
package com.garvanix.office.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.client.AppApplication;
import com.welbefen.client.LoginActivity;
import com.garvanix.office.R;
import com.garvanix.office.common.Config;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPsdActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private EditText oldPsd,newPsd,psdAgain;

    @Override
    protected void initUI() {
        context = this;
        ((TextView) findViewById(R.id.toolbar_title)).setText("修改密码");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        findViewById(R.id.modify_psd_modify).setOnClickListener(this);

        oldPsd = (EditText) findViewById(R.id.modify_psd_old);
        newPsd = (EditText)findViewById(R.id.modify_psd_new);
        psdAgain = (EditText)findViewById(R.id.modify_psd_again);
    }

    /**
     * Nothing is loaded when the screen opens; all work happens on the button tap.
     */
    @Override
    protected void getData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.modify_psd;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.modify_psd_modify) {
            try {
                // && stops at the first failing check, so the fields are checked in the order old,
                // new, confirmation, and each message text is handed to MyUtil.isNotEmpty with its
                // field.
                boolean checkPsd = MyUtil.isNotEmpty(context, oldPsd, "请输入原密码", 0, 0)
                        && MyUtil.isNotEmpty(context, newPsd, "请输入新密码", 0, 0)
                        && MyUtil.isNotEmpty(context, psdAgain, "请输入确认密码", 0, 0);
                if (checkPsd) {
                    // Only the new password and its confirmation are compared with each other
                    // here.
                    if (!newPsd.getText().toString().equals(psdAgain.getText().toString())) {
                        toast("两次输入的密码不一致,请重新输入");
                    }else {
                        MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                        Map<String,String> params = new HashMap<>();
                        params.put("oldPwd",oldPsd.getText().toString());
                        params.put("newPwd",newPsd.getText().toString());
                        // The passwords go in the request's body, not in its address (which logs keep).
                        String modifyPsd = Config.MODIFY_PSD;
                        myOKHttp.requestJSONObject(modifyPsd, params, new OKHttpCallBack<JSONObject>() {
                            @Override
                            public void onSucess(JSONObject data) {
                                // A null reply does nothing.
                                if (data != null) {
                                    try {
                                        // parseBoolean is true only for the text "true" in any
                                        // letter case, so any other value counts as failure; a
                                        // missing "result" key throws JSONException, which is
                                        // printed with no message shown.
                                        boolean modifyResult = Boolean.parseBoolean(data.getString("result"));
                                        if (modifyResult) {
                                            // The session is ended before the login screen opens,
                                            // and finish() removes this screen from the back
                                            // stack.
                                            AppApplication.logOut(context);
                                            Intent loginActivity = new Intent(context, LoginActivity.class);
                                            startActivity(loginActivity);
                                            finish();
                                            toast("密码修改成功,请重新登录！");
                                        }else {
                                            toast(data.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            @Override
                            public void onFailure(String error) {
                                toast(error);
                            }
                        });
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (id == R.id.toolbar_cancel) {
            finish();
        }
    }
}
