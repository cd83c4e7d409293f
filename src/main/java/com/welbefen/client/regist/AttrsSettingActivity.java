/*
 * Runs the registration step that collects extra user attributes before creating the account. The
 * phone number, passwords and attribute list arrive in the launching intent, and one text field is
 * built per attribute, each with a watcher that records its text by position. Once every field
 * holds text, the Next button is enabled and the values are mapped by column name; Next then calls
 * the register request and, on success, logs in with the phone number and password and opens the
 * main tab screen. Both the title-bar back button and the Back key ask for confirmation before
 * leaving.
 */
package com.welbefen.client.regist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.RootActivity;
import com.welbefen.client.regist.service.ApiRequest;
import com.welbefen.client.util.PreferenceUtils;
import com.welbefen.client.util.Utils;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.garvanix.office.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttrsSettingActivity extends RootActivity {
    private MXButton nextButton;
    private LinearLayout paramsContainer;
    private EditText edittext;
    // 上页面传来的手机号码
    private String phoneNumber;
    
    private ProgressBar progressbar;
    private String password;
    private String confirmPassword;
    private List<AttrsParams> params;
    private ImageButton backButton;
    private TextView title_name;
    private ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentData must run before initView, because initView iterates the params list it
        // loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_user_attrs_setting);
        getIntentData();
        initView();
    }
    
    private void initView() {
        nextButton = (MXButton) findViewById(R.id.next_btn);
        progressbar = (ProgressBar) findViewById(R.id.progress_bar);
        paramsContainer = (LinearLayout) findViewById(R.id.params_container);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getString(R.string.regist_by_phone));
        for (int i = 0; i < params.size(); i++) {
            // The field is reassigned on each pass, so after the loop it refers only to the last
            // created input; each watcher instead keeps its own index.
            edittext = new MXVariableEditText(this);
            edittext.setHint(params.get(i).getName());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            edittext.setLayoutParams(layoutParams);
            edittext.setSingleLine(true);
            edittext.setBackground(getDrawable(R.drawable.regist_attrs_edit_bg));
            edittext.setPadding(20, 20, 20, 20);
            paramsContainer.addView(edittext);
            edittext.addTextChangedListener(new MyTextWatcher(i));
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                progressbar.setVisibility(View.VISIBLE);
                // Registration needs at least one collected attribute, which only exists after the
                // watchers have seen every field filled.
                if (attrParams == null || attrParams.size() == 0) {
                    return;
                }
                regist(attrParams);
            }
        });
        
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                cancelEvent();
            }
        });
    }
    
    /**
     * 获取上页面传过来的数据
     */
    private void getIntentData() {
        phoneNumber = getIntent().getStringExtra("phone_number");
        password = getIntent().getStringExtra("regist_password");
        confirmPassword = getIntent().getStringExtra("confirm_password");
        // Attribute list passed as a Serializable extra; its order fixes the index each field and
        // watcher uses.
        params = (List<AttrsParams>) getIntent().getSerializableExtra("regist_attrs_params");
    }
    
    /**
     * Field text keyed by position, filled only for fields that have been edited at least once.
     */
    private List<String> paramContent = new ArrayList<>();
    private Map<Integer, String> inputStirngs = new HashMap<>();
    /**
     * Attribute values keyed by each param's column name, sent with the register request.
     */
    private Map<String, String> attrParams = new HashMap<String, String>();
    
    class MyTextWatcher implements TextWatcher {
        
        private int index;
        
        public MyTextWatcher(int index) {
            this.index = index;
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            inputStirngs.put(index, s.toString());
            // The map size matches only after every field has been edited. With three params,
            // typing in fields 0 and 2 gives size 2, so the button stays disabled; typing in field
            // 1 then makes the size 3 and, if all are non-empty, enables it and fills attrParams.
            if (inputStirngs.size() == params.size()) {
                for (Integer key : inputStirngs.keySet()) {
                    // An empty value disables the button and stops the scan, so values after it
                    // are not copied into attrParams on this pass.
                    if (TextUtils.isEmpty(inputStirngs.get(key))) {
                        nextButton.setEnabled(false);
                        break;
                    } else {
                        nextButton.setEnabled(true);
                        attrParams.put(params.get(key).getColumn(), inputStirngs.get(key));
                    }
                }
            } else {
                nextButton.setEnabled(false);
            }
        }
    }
    
    private void regist(Map<String, String> attrParams) {
        MXRequestCallBack requestCallBack = new MXRequestCallBack(this) {
            
            @Override
            public void onSuccess(String obj) {
                progressbar.setVisibility(View.GONE);
                // Login reuses the phone number as login name and the password from the earlier
                // screen.
                login(AttrsSettingActivity.this, phoneNumber, password);
            }
            
            @Override
            public void onFailure(MXError e) {
                progressbar.setVisibility(View.GONE);
                // Concatenating with "" means a null error message still shows as text instead of
                // failing.
                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.register(this, phoneNumber, password, confirmPassword, attrParams, requestCallBack);
    }
    
    private void login(Context context, String loginName, String password) {
        // Indeterminate and not cancelable, so the dialog stays until one of the login callbacks
        // below dismisses it.
        progressDialog = ProgressDialog.show(AttrsSettingActivity.this, getString(R.string.alert), getString(R.string.login_loading), true, false);
        MXKit.getInstance().loginMXKit(context, loginName, password, new MXKit.MXKitLoginListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                // The phone number is stored as the login name, and this activity is not finished
                // after the main screen is started.
                PreferenceUtils.saveLoginName(context, phoneNumber);
                Intent intent = new Intent(context, ClientTabActivity.class);
                context.startActivity(intent);
            }
            
            @Override
            public void onSMSVerify() {
                // An SMS verification request only removes the dialog; nothing further happens on
                // this screen.
                progressDialog.dismiss();
            }
            
            @Override
            public void onFail(MXError error) {
                progressDialog.dismiss();
                Utils.toast(context, error.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }
    
    private void cancelEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(getString(R.string.quit_regist));
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Hides the keyboard through the container's window token before the activity is
                // finished.
                hideInput(AttrsSettingActivity.this, paramsContainer);
                finish();
            }
        });
        builder.create();
        // Not cancelable, so the user must press yes or no to close the dialog.
        builder.setCancelable(false);
        builder.show();
    }
    
    private void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the soft keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back shows the quit confirmation and consumes the key.
            cancelEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
