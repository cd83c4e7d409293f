/*
 * Drives the password step of two flows, sign-up and password reset, chosen by intent extras that
 * getIntentData reads before any view text is set. Two text watchers keep the next button enabled
 * only while the password has at least six characters and the confirmation is non-empty. A click
 * checks that both entries match, then asks the server to validate the password. After that the
 * flow either hands off to an attribute-setting screen or registers or resets the password. It
 * then logs in through MXKit and opens ClientTabActivity. The back button and the hardware back
 * key both go through one confirmation dialog.
 */
package com.welbefen.client.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.regist.service.ApiRequest;
import com.welbefen.client.regist.util.IntentUtil;
import com.welbefen.client.util.PreferenceUtils;
import com.welbefen.client.util.Utils;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.garvanix.office.R;

import java.util.List;

public class PasswordActivity extends RegistBaseActivity {

    private ImageButton backButton;

    private MXVariableTextView titleName;

    private MXButton nextButton;

    private MXVariableEditText setPassWord, setPassWordAgain;

    private int rightCount = 0;

    private boolean registByPhone;

    private boolean registByEmail;

    private boolean isResetPassword;

    private MXVariableTextView noNetWork;

    /**
     * Set to false here and never changed in the code shown.
     */
    private boolean isRegisted = false;

    private ProgressDialog progressDialog;

    /**
     * Replaced in getIntentData by the "phone_number" extra, which is null if the extra is absent.
     * It is the account name used for register, reset, login and the saved login name.
     */
    private String phoneNumber = "";

    private ProgressBar progress;

    private MXVariableTextView inputPassword;

    /**
     * Message for the quit-confirmation dialog, chosen in initView by whether this is a sign-up or
     * a reset.
     */
    private String showText;

    private boolean isRegist;

    /**
     * Extra sign-up attributes taken from the intent. A non-empty list sends sign-up to the
     * attribute screen instead of registering here.
     */
    private List<AttrsParams> params;

    private TextView registPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        handleBack();
    }

    private void initView() {
        setContentView(R.layout.regist_set_password_layout);
        titleName = (MXVariableTextView) findViewById(R.id.title_name);
        noNetWork = (MXVariableTextView) findViewById(R.id.no_network);
        inputPassword = (MXVariableTextView) findViewById(R.id.input_password);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        nextButton = (MXButton) findViewById(R.id.next_btn);
        setPassWord = (MXVariableEditText) findViewById(R.id.set_password);
        setPassWordAgain = (MXVariableEditText) findViewById(R.id.set_password_again);
        progress = (ProgressBar) findViewById(R.id.progress_bar);
        registPage = (TextView) findViewById(R.id.regist_page);
        // Must run before the branches below, which read isRegist, registByPhone and params.
        getIntentData();
        if (isRegist) {
            showText = getString(R.string.quit_regist);
            if (registByPhone) {
                titleName.setText(getResources().getString(R.string.regist_by_phone));
            } else {
                titleName.setText(R.string.regist_by_email);
            }
            // With attributes still to fill in, this step is not the last one, so the button is
            // relabelled "next".
            if (params.size() > 0) {
                nextButton.setText(getString(com.welbefen.kit.R.string.mx_button_next));
            }
        } else {
            titleName.setText(getString(R.string.reset_password));
            inputPassword.setText(R.string.reset_intput_password);
            showText = getString(R.string.quit_reset_password);
        }
        if (isNetConnect()) { // 注册第一次检测是否断网
            noNetWork.setVisibility(View.GONE);
        } else {
            noNetWork.setVisibility(View.VISIBLE);
        }
        // Watchers are attached here, so the button starts in whatever state the layout gives it
        // until the user first types.
        handleNextBtnStation();
        // Checks connectivity a second time with the static helper below, so the banner ends up
        // reflecting this result.
        if (isNetworkAvailable(this)) {
            noNetWork.setVisibility(View.GONE);
        } else {
            noNetWork.setVisibility(View.VISIBLE);
        }
        nextButton.setOnClickListener(new View.OnClickListener() { // 注册并跳登入頁面

                    @Override
                    public void onClick(View v) {
                        final String password = setPassWord.getText().toString();
                        final String confirmPassword = setPassWordAgain.getText().toString();
                        // Only a match reaches the server. A mismatch just shows a toast and
                        // leaves both fields as they are.
                        if (password.equals(confirmPassword)) {
                            validatePassword(password, confirmPassword);
                        } else {
                            Toast.makeText(PasswordActivity.this,
                                           getString(R.string.two_input_password_does_not_match),
                                           Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Sends only the first entry for server-side validation. Both strings are passed through to
     * whichever next step follows success.
     */
    private void validatePassword(String password, String confirmPassword) {
        new ApiRequest().validatePassword(this, password, new MXRequestCallBack(PasswordActivity.this) {
            @Override
            public void onSuccess(String result) {
                // Shown once validation succeeds. The register and reset callbacks hide it again,
                // and the attribute branch leaves it visible because the activity finishes.
                progress.setVisibility(View.VISIBLE);
                // Sign-up with pending attributes passes the credentials and params to the next
                // screen and closes this one. Every other case registers or resets here.
                if (isRegist && params.size() > 0) {
                    IntentUtil.startAttrsSettingActivity(PasswordActivity.this,
                                                         phoneNumber,
                                                         password,
                                                         confirmPassword,
                                                         params);
                    PasswordActivity.this.finish();
                } else {
                    loginAfterRegisted(phoneNumber, password, confirmPassword);
                }
            }

            @Override
            public void onFailure(MXError error) {
                Toast.makeText(PasswordActivity.this, error.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getIntentData() {
        // Intent keys must match what the caller puts in; each boolean defaults to false when
        // absent, so an intent with no flags takes the reset branch in initView.
        phoneNumber = getIntent().getStringExtra("phone_number");
        registByPhone = getIntent().getBooleanExtra("phone_regist", false);
        registByEmail = getIntent().getBooleanExtra("email_regist", false);
        isResetPassword = getIntent().getBooleanExtra("reset_password", false);
        isRegist = getIntent().getBooleanExtra("regist", false);
        params = (List) getIntent().getSerializableExtra("regist_attrs_params");
    }

    /**
     * isRegist picks the endpoint: register (with a null fourth argument) for sign-up, setPassWord
     * for reset. Both success paths log in with the same number and password, and both failure
     * paths hide the progress bar and toast the server message.
     */
    private void loginAfterRegisted(String phoneNumber, String password, String confirmPassword) {
        if (isRegist) {
            new ApiRequest().register(this, phoneNumber, password, confirmPassword, null, new MXRequestCallBack(this) {
                @Override
                public void onSuccess(String result) {
                    // 注册完成登入
                    progress.setVisibility(View.GONE);
                    login(PasswordActivity.this, phoneNumber, password);

                }

                @Override
                public void onFailure(MXError error) {
                    progress.setVisibility(View.GONE);
                    Utils.toast(context, error.getMessage(), Toast.LENGTH_SHORT);
                }
            });
        } else {
            new ApiRequest().setPassWord(this, phoneNumber, password, confirmPassword, new MXRequestCallBack(this) {
                @Override
                public void onSuccess(String result) {
                    progress.setVisibility(View.GONE);
                    login(PasswordActivity.this, phoneNumber, password);
                }

                @Override
                public void onFailure(MXError error) {
                    progress.setVisibility(View.GONE);
                    Utils.toast(context, error.getMessage(), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Blocks the screen with an indeterminate, non-cancelable progress dialog until MXKit reports
     * one of its three outcomes. Each outcome dismisses the dialog.
     */
    private void login(final Context context, String phoneNumber, String password) {
        progressDialog = ProgressDialog.show(this,
                                             getString(R.string.alert),
                                             getString(R.string.login_loading),
                                             true,
                                             false);
        MXKit.getInstance().loginMXKit(context, phoneNumber, password, new MXKit.MXKitLoginListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                // Saves the activity's phoneNumber field, not the parameter, as the remembered
                // login name; in the flow shown both hold the same value.
                PreferenceUtils.saveLoginName(context, PasswordActivity.this.phoneNumber);
                Intent it = new Intent(context, ClientTabActivity.class);
                // Opens the main tab screen without finishing this activity.
                context.startActivity(it);
            }

            @Override
            public void onSMSVerify() {
                // Only closes the dialog; no further step is started from here for this outcome.
                progressDialog.dismiss();
            }

            @Override
            public void onFail(MXError error) {
                progressDialog.dismiss();
                Utils.toast(context, error.getMessage(), Toast.LENGTH_SHORT);
            }
        });

    }

    @Override
    public void onNetChange(int netMobile) {
        super.onNetChange(netMobile);
        if (netMobile == -1) {
            noNetWork.setVisibility(View.VISIBLE);
        } else {
            noNetWork.setVisibility(View.GONE);
        }
    }

    /**
     * Each watcher reads the other field's current text, so editing either field re-evaluates the
     * button. Example: password "abc123" (6 chars) plus confirmation "a" enables it, while "abc12"
     * (5 chars) disables it whatever the confirmation holds.
     */
    private void handleNextBtnStation() {
        setPassWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No upper limit is checked on this field's watcher; only a minimum of 6
                // characters and a non-empty confirmation.
                if (s.length() >= 6) {
                    if (setPassWordAgain.getText().toString().length() != 0) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                } else {
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setPassWordAgain.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    int length = setPassWord.getText().toString().length();
                    // This watcher, unlike the first, also requires the password to be at most 18
                    // characters. Example: a 20-character password with any confirmation text
                    // leaves the button disabled after a confirmation edit.
                    if (length >= 6 && length <= 18) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                } else {
                    nextButton.setEnabled(false);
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
     * Reports true only when the service exists, there is an active network, and that network
     * reports both isConnected and state CONNECTED. Any null along the way yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    private void handleBack() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEvent(PasswordActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the activity only closes if the user confirms in cancelEvent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelEvent(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog is non-cancelable, so only "no" (dismiss) or "yes" (finish and hide the keyboard
     * for both password fields) can close it.
     */
    private void cancelEvent(final Activity activity) {
        AlertDialog.Builder build = new AlertDialog.Builder(activity).setMessage(showText).setNegativeButton(getString(R.string.no),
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
                activity.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (setPassWord != null && setPassWordAgain != null) {
                    imm.hideSoftInputFromWindow(setPassWord.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(setPassWordAgain.getWindowToken(), 0);
                }
            }
        });
        build.create();
        build.setCancelable(false);
        build.show();
    }

}
