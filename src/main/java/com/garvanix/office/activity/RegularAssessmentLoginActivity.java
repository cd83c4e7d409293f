/*
 * Logs in to the assessment service with a phone number and an SMS code, then opens
 * RegularAssessmentActivity. The code button checks the number, requests a code and, on success,
 * starts a 60-second countdown driven by CountingHandler messages. The login button saves the
 * entered values and calls postData. On success, postData stores the session fields in Config and
 * sets a local flag. On a later start, getData reads that flag and logs in again without a click.
 * Both requests briefly point MyOKHttp.BASE_URL at the assessment URL and restore the previous
 * value afterwards.
 */
package com.garvanix.office.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.client.util.Utils;
import com.garvanix.office.R;
import com.garvanix.office.common.Config;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import quadaVan.GlobalParameter;
import quadaVan.MyDialog;

/**
 * 该界面用来写新的 省定期考核 登录页面
 */
public class RegularAssessmentLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys for values kept in GlobalParameter local storage: the account, the entered code, and
     * the flag that enables automatic login.
     */
    public static final String userName = "UserName";
    public static final String passWord = "PassWord";
    public static final String isLoginStr = "isLogin";

    private TextView loginTv;
    Context context;
    private TextView backTv;
    EditText accontEt, pwdEt;
    Button setVcodeBtn;
    private Dialog dialog;// 加载动画
    /**
     * "1" when an earlier run logged in successfully, otherwise empty. It also sets the
     * isFirstLogin field and decides whether an empty code may be sent.
     */
    private String isLogin = "";


    @Override
    protected void getData() {
        String accont = GlobalParameter.getLocalData(context, userName);
        String psd = GlobalParameter.getLocalData(context, passWord);
        // Taken from the flag stored after a successful login. Automatic login runs only when
        // that flag and a saved account are both present.
        isLogin = "1".equals(GlobalParameter.getLocalData(context, isLoginStr)) ? "1" : "";
        // Automatic login example: with account "x" stored and flag "1", the field shows "x" and
        // postData runs at once. Its empty-code check is skipped because isLogin is non-empty.
        if (!TextUtils.isEmpty(accont) && !TextUtils.isEmpty(isLogin)) {
            accontEt.setText(accont);
            try {
                postData(accont, psd);
            } catch (Exception e) {
                e.printStackTrace();
                GlobalParameter.showToast(context, e.getMessage());
            }

        }
    }

    @Override
    protected void initUI() {
        context = this;
        dialog = MyDialog.newProgressDialog(context);

        // Created before any click listener is set, so the countdown always has a handler.
        // onDestroy clears its queue.
        handler = new CountingHandler();

        loginTv = (TextView) findViewById(R.id.login_btn);
        backTv = (TextView) findViewById(R.id.back_tv);
        accontEt = (EditText) findViewById(R.id.accent_et);
        pwdEt = (EditText) findViewById(R.id.psd_et);
        setVcodeBtn = (Button) findViewById(R.id.get_vcode_btn);
        setVcodeBtn.setOnClickListener(this);
        backTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
    }

    private static final int COUNTING_MAX_DURATION = 60;//倒计时60s
    /**
     * While true, another successful code request does not post a second message. A second loop
     * would make the count drop twice per second.
     */
    private boolean isCounting = false;
    /**
     * 自增，用来显示请求后60秒内剩余的秒数
     */
    private int countSecond = 0;
    private Handler handler = null;

    /**
     * 请求短信密码
     */
    private void requestSMSCodeOfMy() {
        // Hides the soft keyboard only when a view has focus, since the window token comes from
        // that view.
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        }
        String UserName = accontEt.getText().toString();
        if (UserName.trim().length() == 0) {
            com.welbefen.client.util.Utils.toast(getApplicationContext(),
                    R.string.user_name_can_not_be_empty, Toast.LENGTH_SHORT);
            return;
        }
        // Stops the request for any input that GlobalParameter.isPhone rejects. The number is
        // appended to the request path, trimmed.
        if (!GlobalParameter.isPhone(UserName)) {
            Utils.toast(getApplicationContext(),
                    R.string.sms_login_wrong_cell, Toast.LENGTH_SHORT);
            return;
        }
        //显示加载动画
        dialog.show();
        MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
        Map<String, String> transmitMap = new HashMap<>();
        // Keeps the shared base URL so it can be restored once this request has been issued.
        String base = MyOKHttp.BASE_URL;
        MyOKHttp.BASE_URL = Config.assessmentBaseUrl;//这里使用省考核专用url
        myOKHttp.requestString(Config.GET_VCODE + UserName.trim(), transmitMap, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                //移除动画
                if (context != null && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.d("MyTag：", "login:" + result);

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJo = new JSONObject(result);
                        String reason = resultJo.optString("message");
                        // Success is detected by "true" appearing anywhere in the body. A missing
                        // "message" key reads as an empty string.
                        if (result.contains("true")) {
                            // Resets the count and posts the first tick; each tick then posts the
                            // next one a second later.
                            if (!isCounting) {
                                countSecond = 0;
                                isCounting = true;
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            // Shows the server's "message" text, which may be empty when that key
                            // is absent.
                            Utils.toast(getApplicationContext(), reason, Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.toast(getApplicationContext(), "发送验证码失败，请稍后再试", Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(String result) {
                if (context != null && dialog != null
                        && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.toast(getApplicationContext(), "发送验证码失败，请稍后再试", Toast.LENGTH_SHORT);
            }
        });
        // Puts the previous base URL back right after the call, so later readers of
        // MyOKHttp.BASE_URL see the default again.
        MyOKHttp.BASE_URL = base;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.login_btn:
                // Drops the click when MyUtil reports a rapid repeat, so a double tap sends one
                // login, not two.
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                String accont = accontEt.getText().toString();
                String pwd = pwdEt.getText().toString();
                if (TextUtils.isEmpty(accont) || TextUtils.isEmpty(pwd)) {
                    GlobalParameter.showToast(context, "用户名或验证码不能为空！");
                    return;
                }
                GlobalParameter.saveLocalData(context, userName, accont, passWord, pwd);//不管是否成功先记住用户名和密码，方便下次自动登录
                try {
                    // Any exception thrown while building the request closes the loading dialog
                    // and shows the exception's message.
                    postData(accont, pwd);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (context != null && dialog != null
                            && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    GlobalParameter.showToast(context, e.getMessage());
                }

                break;
            case R.id.get_vcode_btn:
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                // Also guarded against rapid repeats, so one tap sends one SMS request.
                requestSMSCodeOfMy();
                break;
        }
    }

    private void postData(String accont, String psd) {
        // The code sent is read from pwdEt at call time, for both manual and automatic login.
        String SMSVerificationCode = pwdEt.getText().toString();
        // A blank code is rejected only on a manual first login. After a stored login (isLogin
        // "1"), an empty code is sent anyway.
        if(SMSVerificationCode.trim().length() == 0
                && TextUtils.isEmpty(isLogin)) {
            com.welbefen.client.util.Utils.toast(getApplicationContext(),
                    R.string.regist_input_sms_marked, Toast.LENGTH_SHORT);
            return;
        }
        MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
        Map<String, String> transmitMap = new HashMap<>();
        transmitMap.put("username", accont);
        transmitMap.put("SMSVerificationCode", SMSVerificationCode);
        // Inverted from isLogin: a stored login "1" sends "0", and an empty flag sends "1".
        transmitMap.put("isFirstLogin", isLogin.equals("1") ? "0" : "1");
        Log.d("MyTag", "accont:" + accont);

        String base = MyOKHttp.BASE_URL;
        MyOKHttp.BASE_URL = Config.assessmentBaseUrl;//这里使用省考核专用url
        myOKHttp.requestString(Config.LOGIN_JUST_TEL, transmitMap, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {

                Log.d("MyTag", "result received");
                if (context != null && dialog != null
                        && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // A body that is empty or has no "{" is treated as a server error before JSON
                    // parsing is tried.
                    if (TextUtils.isEmpty(result) || !result.contains("{")) {
                        GlobalParameter.showToast(context,
                                context.getString(R.string.server_error));
                        return;
                    }
                    com.alibaba.fastjson.JSONObject resultJo = JSON.parseObject(result);
                    // If "result" is absent, fastjson returns a null Boolean. Unboxing it throws,
                    // and the catch below shows the server error.
                    if (resultJo.getBoolean("result") && resultJo.getJSONObject("resultdata") != null) {
                        com.alibaba.fastjson.JSONObject childJo = resultJo.getJSONObject("resultdata");
                        // The session values live in static Config fields, so later screens read
                        // them from there rather than from this activity.
                        Config.tokenAs = childJo.getString("token");
                        Config.accontAs = childJo.getString("userId");
                        Config.userNo = childJo.getString("userNo");
                        Config.userTelphone = childJo.getString("telephone");
                        Config.headUrl = childJo.getString("headUrl");
                        Config.loginUserNameAs = childJo.getString("userName");
                        Config.userRoleName = childJo.getString("userRoleName");
                        // Saved only after a full success; getData checks this flag on the next
                        // start to decide on automatic login.
                        GlobalParameter.saveLocalData(context, isLoginStr, "1");
                        Intent startIntent = new Intent(context, RegularAssessmentActivity.class);
                        startActivity(startIntent);
                        // Finishing removes the login screen, so Back from the assessment screen
                        // does not return here.
                        finish();
                    } else {
                        GlobalParameter
                                .showToast(context, resultJo
                                        .getString("message") != null ? resultJo
                                        .getString("message") : context
                                        .getString(R.string.server_error));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GlobalParameter.showToast(context,
                            context.getString(R.string.server_error));
                } finally {
                    // A second dismiss is harmless because isShowing is false once the dialog has
                    // already been dismissed.
                    if (context != null && dialog != null
                            && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(String reason) {
                GlobalParameter.showToast(context, reason);
                if (context != null && dialog != null
                        && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        MyOKHttp.BASE_URL = base;
        // Shown after the request is queued; each callback dismisses it only if it is still
        // showing.
        dialog.show();
    }

    /**
     * <p>处理展示界面倒计时信息的handler
     */
    private class CountingHandler extends Handler {

        public CountingHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            // Ticks stop once isCounting is false. The tick that brings countSecond to 60 clears
            // the flag, so the next delayed message does nothing and the loop ends.
            if (msg.what == 0
                    && isCounting) {
                countSecond++;
                refreshPageData();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }

    /**
     * <p>根据计时状态刷新界面数据
     */
    private void refreshPageData() {
        // Example: after the first tick countSecond is 1, so 59 is shown and the button is
        // disabled. At 60 the value is 0, the state resets and the button is enabled again.
        int leftSecond = COUNTING_MAX_DURATION - countSecond;
        if (leftSecond >= 0) {
            if (leftSecond == 0) {
                isCounting = false;
                countSecond = 0;
                setVcodeBtn.setEnabled(true);
                setVcodeBtn.setText(R.string.request_sms_password);
            } else {
                setVcodeBtn.setEnabled(false);
                setVcodeBtn.setText(String.format(getString(R.string.wait_for_next_sms_password_request), leftSecond));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so no delayed message reaches the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.regular_assessment_login_ly;
    }
}
