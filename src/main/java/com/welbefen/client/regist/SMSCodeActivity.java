/*
 * Runs the SMS verification step for either registration or password reset, chosen by the "regist"
 * extra: it picks the validate and resend endpoints, shows a 58-second countdown before a resend
 * is allowed, and checks the code once the input widget reports it complete. In parallel, onCreate
 * fetches the registration attribute columns into paramses, which are passed on to the password
 * screen when the code is accepted. The countdown state (timerCount, countTimer) is shared between
 * initView, the Timer task and resendSMSCode, and every view change from the timer is posted to
 * the UI thread.
 */
package com.welbefen.client.regist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.RootActivity;
import com.welbefen.client.regist.service.ApiRequest;
import com.welbefen.client.regist.util.IntentUtil;
import com.welbefen.client.regist.util.VerificationCodeInput;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.garvanix.office.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信验证码页面
 */
public class SMSCodeActivity extends RootActivity implements
		View.OnClickListener {
	
	private MXVariableTextView titleName;
	private ImageButton backButton;
	private MXVariableTextView smsCodeTime,resend,regist_page;
	private VerificationCodeInput smsInput;
	private String phoneNumber;
	private boolean isResetPassword;
	private boolean isRegist;
	private boolean registByPhone;
	private boolean registByEmail;
	/**
	 * Stays null until initView chooses an endpoint; the completion listener skips verification
	 * while it is null.
	 */
	private String requestUrl=null;
	private String resendUrl;
	private String numMessage;
	/**
	 * Message for the quit dialog; defaults to the registration text and is replaced for password
	 * reset.
	 */
	private String showText=null;
	private boolean hasAttrs;
	/**
	 * Seconds left before resend is offered; the timer decrements it and stops at -1.
	 */
	private int timerCount=58;
	/**
	 * Holds only the most recently started Timer, so onDestroy can cancel the one that may still
	 * be running.
	 */
	private java.util.Timer countTimer;
	private TextView numMessageContainer;
	
	/**
	 * Starts empty and is replaced only when the attribute request succeeds, so a code verified
	 * before that response arrives forwards an empty list.
	 */
	private List<AttrsParams> paramses=new ArrayList<AttrsParams>();
	
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// initView must run first because it binds backButton, which handleBack uses.
		initView();
		getRegistAttrs();
		handleBack();
	}
	
	private void initView(){
		setContentView(R.layout.regist_input_sms_code_layout);
		titleName=(MXVariableTextView)findViewById(R.id.title_name);
		backButton=(ImageButton)findViewById(R.id.title_left_button);
		smsCodeTime=(MXVariableTextView)findViewById(R.id.sms_code_time);
		resend=(MXVariableTextView)findViewById(R.id.resend);
		regist_page=(MXVariableTextView)findViewById(R.id.regist_page);
		smsInput=(VerificationCodeInput)findViewById(R.id.verification_input);
		progressBar=(ProgressBar)findViewById(R.id.progress);
		numMessageContainer=(TextView)findViewById(R.id.num_message);
		showText=getString(R.string.quit_regist);
		// Extras must be read before the isRegist branch below, which depends on them.
		getIntentData();
		if(numMessage!=null&&!"".equals(numMessage)){
			numMessageContainer.setText(numMessage);
		}
		// When "regist" is absent it defaults to false, so the forget-password endpoints and
		// titles are used.
		if(isRegist){
			requestUrl=ApiRequest.REGIST_VALIDATE_AUTH_CODE;
			resendUrl=ApiRequest.REGIST_SEND_AUTH_CODE;
			if(registByPhone){
				titleName.setText(getString(R.string.regist_by_phone));
			}else if (registByEmail) {
				titleName.setText(R.string.regist_by_email);
			}
		}else{
			requestUrl=ApiRequest.FORGET_PASSWORD_VALIDATE_CODE;
			resendUrl=ApiRequest.FORGET_PASSWORD_SEND_CODE;
			titleName.setText(getString(R.string.reset_password));
			showText=getString(R.string.quit_reset_password);
		}
		resend.setOnClickListener(this);
		// The first value is drawn at once; the timer task then ticks every 1000 ms after a
		// one-second delay.
		timerCount=58;
		handleTimerCountUI(timerCount);
		java.util.Timer timer = new java.util.Timer();
		countTimer=timer;
		MyTimerTask task = new MyTimerTask(timer);
		timer.schedule(task, 1000, 1000);
		smsInput.setOnCompleteListener(new VerificationCodeInput.Listener() {
			
			@Override
			public void onComplete(String content) {
				if(requestUrl!=null){
					// The code is read back from the widget rather than taken from the listener
					// argument.
					checkAuthCode(smsInput.getInputString(), phoneNumber, requestUrl,isRegist,isResetPassword);
				}
			}
		});
	}
	private void getIntentData() {
		phoneNumber=getIntent().getStringExtra("phone_number");
		registByPhone=getIntent().getBooleanExtra("phone_regist", false);
		registByEmail=getIntent().getBooleanExtra("email_regist", false);
		isResetPassword=getIntent().getBooleanExtra("reset_password", false);
		isRegist=getIntent().getBooleanExtra("regist", false);
		numMessage=getIntent().getStringExtra("num_mssage");
	}
	
	/**
	 * Shows the progress bar, posts the code with the phone number, then on success opens the
	 * password screen and finishes; on failure it shows the server message in a modal dialog.
	 */
	private void checkAuthCode(final String inputString,final String mobileNumber,String url,final boolean isRegist,final boolean isResetPassword){
		progressBar.setVisibility(View.VISIBLE);
		new ApiRequest().checkSMSCode(SMSCodeActivity.this, inputString, mobileNumber, url,new MXRequestCallBack(SMSCodeActivity.this){
			@Override
			public void onSuccess(String result) {
				progressBar.setVisibility(View.GONE);
				// Forwards both registration flags, the reset flag and the attribute list gathered
				// so far.
				IntentUtil.startPasswordActivity(SMSCodeActivity.this, mobileNumber,registByPhone,registByEmail, isResetPassword, isRegist,paramses);
				finish();
			}

			@Override
			public void onFailure(MXError error) {
				progressBar.setVisibility(View.GONE);
				TextView view=new TextView(SMSCodeActivity.this);
				view.setGravity(Gravity.CENTER);
				view.setPadding(0, 45, 0, 45);
				view.setTextSize(16);
				view.setText(error.getMessage());
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SMSCodeActivity.this)
						.setView(view)
						.setNegativeButton(getString(R.string.dialog_sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Clearing the input lets the user type a new code, which
										// fires onComplete again.
										smsInput.clearInputString();
									}
								});
				builder.create();
				// Not cancelable, so the dialog can only be closed with the confirm button, which
				// also clears the input.
				builder.setCancelable(false);
				builder.show();
			}
		});
	}
	/**
	 * Loads the registration attribute columns; hasAttrs becomes true only when at least one
	 * column is parsed.
	 */
	private void getRegistAttrs() {

		new ApiRequest().getRegistAttrs(SMSCodeActivity.this, new MXRequestCallBack(SMSCodeActivity.this){

			@Override
			public void onSuccess(String result) {
				paramses= parseAttrsResult(result);
				if(paramses.size()==0){
					hasAttrs=false;
				}else{
					hasAttrs=true;
				}
			}

			@Override
			public void onFailure(MXError error) {
				hasAttrs=false;
				Toast.makeText(context, ""+error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Reads the "columns" array and copies each entry's "column", "name" and "display_order"
	 * strings into a new AttrsParams, in array order.
	 */
	private List<AttrsParams> parseAttrsResult(String result) {
		JSONObject object = JSON.parseObject(result);
		List<AttrsParams> registParamses=new ArrayList<AttrsParams>();
		try {
			JSONArray array = JSON.parseArray(object.getString("columns"));
			for (int i=0;i<array.size();i++) {
				JSONObject objectx=array.getJSONObject(i);
				String column=objectx.getString("column");
				String name=objectx.getString("name");
				String display_order=objectx.getString("display_order");
				AttrsParams params=new AttrsParams();
				params.setColumn(column);
				params.setName(name);
				params.setDisplay_order(display_order);
				registParamses.add(params);
			}

		} catch (JSONException e) {
			// On a JSON error the entries collected so far are still returned; onSuccess then sets
			// hasAttrs from the list size.
			hasAttrs=false;
		}
		return registParamses;
	}
	/**
	 * Asks whether to quit; "no" only dismisses, "yes" finishes the activity and hides the soft
	 * keyboard for the code input.
	 */
	private void cancelEvent(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setMessage(showText)
		.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				SMSCodeActivity.this.finish();
				InputMethodManager imm = (InputMethodManager) SMSCodeActivity.this.getSystemService(INPUT_METHOD_SERVICE);    
		        imm.hideSoftInputFromWindow(smsInput.getWindowToken(), 0); 
			}
		});
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}
	/**
	 * Hides the resend link and renders the countdown text with the number coloured, locating it
	 * by searching for its decimal string in the formatted text.
	 */
	private void handleTimerCountUI(int timerCount){
		resend.setVisibility(View.GONE);
		final SpannableString s = new SpannableString(String.format(getString(R.string.regist_sms_code_time),timerCount));
		ForegroundColorSpan godLight = new ForegroundColorSpan(
				Color.parseColor("#2868b6"));
		int index=String.format(getString(R.string.regist_sms_code_time),timerCount).indexOf(String.valueOf(timerCount));
		// Span width matches the digit count: 58 colours two characters from index, 7 colours one.
		if(timerCount>=10){
			s.setSpan(godLight, index, index+2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			s.setSpan(godLight, index, index+1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		smsCodeTime.setText(s);
	}
	/**
	 * Each instance keeps the Timer that schedules it so it can cancel that Timer itself when the
	 * count runs out.
	 */
	class MyTimerTask extends java.util.TimerTask {  

	    private java.util.Timer timer;  
	  
	    public MyTimerTask(java.util.Timer timer) {  
	        this.timer = timer;  
	    }  
	  
	    @Override  
	    public void run() {  
	    	// TimerTask.run executes on the Timer's background thread, so the decrement and all
	    	// view updates are posted to the UI thread.
	    	SMSCodeActivity.this.runOnUiThread(new Runnable() {
	    		
	    		@Override
	    		public void run() {
	    			timerCount--;
	    			// Starting from 58, ticks show 57 down to 0; the 59th tick reaches -1, cancels
	    			// the timer, shows resend and the no-code message.
	    			if(timerCount<=-1){
	    				timer.cancel();
	    				resend.setVisibility(View.VISIBLE);
	    				smsCodeTime.setText(getString(R.string.regist_no_sms_code));
	    			}else{
	    				handleTimerCountUI(timerCount);
	    			}
	    		}
	    	});
	    }  
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to the same quit confirmation as the title back button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			cancelEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from posting view updates after the activity is
		// destroyed.
		if(countTimer!=null){
			countTimer.cancel();
		}
		super.onDestroy();
	}
	private void handleBack(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelEvent();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the resend view registers this activity as its click listener.
		if(v.getId()==R.id.resend){
			resendSMSCode(resendUrl);
		}
	}

	/**
	 * Hides the keyboard if a view has focus, requests a new code for the stored number, and on
	 * success restarts the countdown from 58.
	 */
	private void resendSMSCode(String url) {
		if(SMSCodeActivity.this.getCurrentFocus() != null)
        {
            InputMethodManager hideManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            hideManager.hideSoftInputFromWindow(SMSCodeActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
		// A blank number returns before any request is sent.
		if(phoneNumber.trim().length()==0){
			return;
		}
		new ApiRequest().requestSMSCode(SMSCodeActivity.this, phoneNumber, url,new MXRequestCallBack(SMSCodeActivity.this){

			@Override
			public void onSuccess(String result) {
				// The result here is the "desc" text that ApiRequest.requestSMSCode extracts from
				// the response.
				numMessageContainer.setText(result);
				// A new Timer is needed because a cancelled java.util.Timer cannot schedule tasks
				// again.
				java.util.Timer timer = new java.util.Timer();
				countTimer=timer;
				MyTimerTask task = new MyTimerTask(timer);
				timerCount=58;
				handleTimerCountUI(timerCount);
				timer.schedule(task, 1000, 1000);
			}

			@Override
			public void onFailure(MXError error) {
				Toast.makeText(context, ""+error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
