/*
 * Collects the account identifier for sign-up, either a phone number or an email address, or a
 * login name for password reset; intent flags decide which. A click validates the format, and the
 * server is asked whether the account exists. A new account in sign-up, or an existing one in
 * reset, then triggers a verification-code request to the matching endpoint. On success the flags
 * and the server response go to the SMS-code screen through IntentUtil and this screen closes. The
 * progress bar and next button are set busy before a phone check and restored on every path that
 * stops short of the next screen. Back and the title back button both go through a confirmation
 * dialog.
 */
package com.welbefen.client.regist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.RootActivity;
import com.welbefen.client.regist.service.ApiRequest;
import com.welbefen.client.regist.util.IntentUtil;
import com.welbefen.client.util.Utils;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.garvanix.office.R;

public class PhoneActivity extends RootActivity {

    private ImageButton backButton;

    private MXVariableTextView titleName;

    private MXButton nextButton;

    private MXVariableEditText phoneString;

    private boolean isRegist;

    /**
     * Keeps its last value if a later response cannot be parsed; a false here means "not yet
     * registered".
     */
    private boolean isPhoneRegisted = false;

    private boolean isEmailRegisted = false;

    private String requestUrl = null;

    private MXApiCallback callback;

    private ProgressBar progressBar;

    private MXVariableTextView regist_page;

    private TextView regist_marked_words;

    private String showText = null;

    private boolean phoneRegist = false;

    /**
     * The true default is overwritten by getIntentData, whose default for a missing extra is
     * false.
     */
    private boolean emailRegist = true;

    private boolean isResetPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        handleEvent();
        handleBack();
    }

    private void initView() {
        setContentView(R.layout.regist_with_phone_layout);
        phoneString = (MXVariableEditText) findViewById(R.id.input_phone_number);
        titleName = (MXVariableTextView) findViewById(R.id.title_name);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        nextButton = (MXButton) findViewById(R.id.next_btn);
        regist_page = (MXVariableTextView) findViewById(R.id.regist_page);
        regist_marked_words = (TextView) findViewById(R.id.regist_marked_words);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Default title; the branches below replace it for email sign-up and reset.
        titleName.setText(getResources().getString(R.string.regist_by_phone));
        getIntentData();
        if (isRegist) {
            if (phoneRegist) {
                phoneString.setHint(R.string.plx_input_phone_number);
                titleName.setText(R.string.regist_by_phone);
                phoneString.setInputType(InputType.TYPE_CLASS_PHONE);
                // Phone sign-up limits input to 11 characters, matching the exact-length rule in
                // the text watcher.
                phoneString.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
            } else if (emailRegist) {
                phoneString.setHint(R.string.plx_input_email_address);
                titleName.setText(R.string.regist_by_email);
                regist_marked_words.setText(R.string.plx_input_email_address);
                phoneString.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                // Email sign-up caps input at 30 characters and uses an email keyboard.
                phoneString.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
            }
            showText = getString(R.string.quit_regist);
        } else if (isResetPassword) {
            titleName.setText(R.string.reset_password);
            showText = getString(R.string.quit_reset_password);
            phoneString.setHint(R.string.plx_input_login_name);
            regist_marked_words.setText(R.string.plx_input_login_name);
        }
    }

    private void getIntentData() {
        phoneRegist = getIntent().getBooleanExtra("phone_regist", false);
        emailRegist = getIntent().getBooleanExtra("email_regist", false);
        isResetPassword = getIntent().getBooleanExtra("reset_password", false);
        isRegist = getIntent().getBooleanExtra("regist", false);
    }

    private void handleEvent() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneNumber = phoneString.getText().toString(); // 输入的电话号码
                // Sign-up checks the format locally before any network call. A bad phone or email
                // only shows a dialog. Reset skips format checks and always checks through
                // checkPhone, whatever kind of name was typed.
                if (isRegist) {
                    if (phoneRegist) {
                        if (Utils.checkMobileNumber(phoneNumber)) {
                            checkPhone(phoneNumber);// 判断是否已经被注册过
                        } else {
                            showDialog(getString(R.string.phone_number_format_error)); // 手机号格式错误
                        }
                    } else if (emailRegist) {
                        if (Utils.checkEmail(phoneNumber)) {
                            checkEmailExist(phoneNumber);
                        } else {
                            showDialog(getString(R.string.email_address_format_error)); // 邮箱格式错误
                        }
                    }
                } else if (isResetPassword) {
                    checkPhone(phoneNumber);
                }
            }
        });

        phoneString.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Phone sign-up enables the button only at exactly 11 trimmed characters and hides
                // the keyboard at that moment. Example: typing the 11th digit enables it, and
                // deleting one disables it again. Every other mode only needs non-blank text.
                if (phoneRegist && !isResetPassword) {
                    if (s.toString().trim().length() == 11) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(phoneString.getWindowToken(), 0);
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                } else {
                    if (s.toString().trim().length() > 0) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Unlike checkPhone, this does not show the progress bar or disable the button before the
     * request. Sign-up continues only for an address that does not yet exist; otherwise the path
     * continues only for one that does.
     */
    private void checkEmailExist(final String emailAddress) {
        new ApiRequest().checkEmailExists(PhoneActivity.this, emailAddress, new MXRequestCallBack(this) {

            @Override
            public void onSuccess(String result) {
                progressBar.setVisibility(View.GONE);
                JSONObject jsonObject = JSONObject.parseObject(result);
                if (jsonObject != null && !jsonObject.equals("")) {
                    // Reads the server's "exists" flag. If parsing gives null, the previous value
                    // stays in place.
                    isEmailRegisted = jsonObject.getBoolean("exists");
                }
                if (isRegist) {
                    if (!isEmailRegisted) {
                        getSMSCode(PhoneActivity.this, emailAddress, "/api/v1/registers/send_auth_code");
                    } else {
                        progressBar.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.email_address_has_been_registed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!isEmailRegisted) {
                        progressBar.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.email_did_not_registed), Toast.LENGTH_SHORT).show();
                    } else {
                        // 发送短信验证码
                        getSMSCode(PhoneActivity.this, emailAddress, "/api/v1/forget_password/send_auth_code");
                    }
                }

            }

            @Override
            public void onFailure(MXError error) {
                Utils.toast(context, error.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Shows a one-button, non-cancelable message dialog. The two gravity constants use separate
     * bits, so adding them is the same as combining them with a bitwise OR and centers the text
     * both ways.
     */
    private void showDialog(String text) { // 弹出框
        TextView txt = new TextView(this);
        txt.setText(text);
        txt.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
        txt.setTextSize(16);
        // Sets 45 pixels of padding above and below the text, with none at the sides.
        txt.setPadding(0, 45, 0, 45);
        AlertDialog.Builder build = new AlertDialog.Builder(this).setView(txt).setNegativeButton(getString(R.string.dialog_ok),
                                                                                                 new DialogInterface.OnClickListener() {
                                                                                                     @Override
                                                                                                     public void onClick(DialogInterface dialog,
                                                                                                                         int which) {
                                                                                                         dialog.dismiss();
                                                                                                     }
                                                                                                 });
        build.create();
        build.setCancelable(false);
        build.show();
    }

    private void checkPhone(final String phoneNumber) { // 验证是否注册
        // Busy state is set before the request so the button cannot be pressed again while it
        // runs. Each branch that stops here restores it.
        progressBar.setVisibility(View.VISIBLE); // 发送验证码进度条
        nextButton.setEnabled(false);

        new ApiRequest().checkRegisted(PhoneActivity.this, phoneNumber, new MXRequestCallBack(this) {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                if (jsonObject != null && !jsonObject.equals("")) {
                    isPhoneRegisted = jsonObject.getBoolean("exists");
                }

                // Sign-up continues only for an unregistered number; reset continues only for a
                // registered one. The progress bar stays visible into getSMSCode in both
                // continuing cases.
                if (isRegist) { // 注册
                    if (isPhoneRegisted) { // 有注册过
                        progressBar.setVisibility(View.GONE); // 发送验证码进度条
                        nextButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.phone_number_has_been_registed), Toast.LENGTH_SHORT).show();
                    } else {
                        // 发送短信验证码
                        getSMSCode(PhoneActivity.this, phoneNumber, "/api/v1/registers/send_auth_code");
                    }
                } else { // 忘记密码
                    if (!isPhoneRegisted) {
                        progressBar.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.account_did_not_registed), Toast.LENGTH_SHORT).show();
                    } else {
                        // 发送短信验证码
                        getSMSCode(PhoneActivity.this, phoneNumber, "/api/v1/forget_password/send_auth_code");
                    }
                }
            }

            @Override
            public void onFailure(MXError error) {
                progressBar.setVisibility(View.GONE); // 发送验证码进度条
                nextButton.setEnabled(true);
                Toast.makeText(context, error.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The title back button uses the same confirmation as the hardware back key.
     */
    private void handleBack() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEvent();
            }
        });
    }

    /**
     * showText stays null unless initView set it for sign-up or reset. The dialog cannot be
     * dismissed by back or outside touch; "yes" finishes the screen and hides the keyboard.
     */
    private void cancelEvent() {
        AlertDialog.Builder build = new AlertDialog.Builder(this).setMessage(showText).setNegativeButton(getString(R.string.no),
                                                                                                         new DialogInterface.OnClickListener() {
                                                                                                             @Override
                                                                                                             public void onClick(DialogInterface dialog,
                                                                                                                                 int which) {
                                                                                                                 dialog.dismiss();
                                                                                                             }
                                                                                                         });
        build.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PhoneActivity.this.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneString.getWindowToken(), 0);
            }
        });
        build.create();
        build.setCancelable(false);
        build.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back so the activity closes only through the "yes" choice in cancelEvent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * requestUrl picks the sign-up or reset code endpoint. On success the raw server response goes
     * to the SMS-code screen with all flow flags, and this activity finishes so back from there
     * does not return here. Failure restores the button and shows the server message.
     */
    private void getSMSCode(final Context context, final String phoneNumber, String requestUrl) {
        new ApiRequest().requestSMSCode(context, phoneNumber, requestUrl, new MXRequestCallBack(context) {

            @Override
            public void onSuccess(String result) {
                progressBar.setVisibility(View.GONE);
                IntentUtil.startSMSCodeActivity(PhoneActivity.this,
                                                phoneNumber,
                                                phoneRegist,
                                                emailRegist,
                                                isResetPassword,
                                                isRegist,
                                                result);

                PhoneActivity.this.finish();
            }

            @Override
            public void onFailure(MXError error) {
                progressBar.setVisibility(View.GONE);
                nextButton.setEnabled(true);
                Toast.makeText(context, error.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
