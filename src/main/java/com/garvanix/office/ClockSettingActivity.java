/*
 * Lets the user turn two automatic clock settings on or off. Each switch starts from a string
 * stored locally under "isSbAutoClock" or "isXbAutoClock" and writes "true" or "false" back on
 * every change. Back from the title button or the hardware key closes the screen with a slide
 * animation.
 */
package com.garvanix.office;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.welbefen.client.RootActivity;

import quadaVan.GlobalParameter;

public class ClockSettingActivity extends RootActivity{
	Context context;
	private ImageButton backButton = null;
	private Switch sb_auto_switch;
	private Switch xb_auto_switch;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_setting_ly);
		init();

	}

	
	private void init(){
		context = this;
		((TextView)findViewById(R.id.title_name)).setText("考勤打卡设置");
	
		backButton = (ImageButton) findViewById(R.id.title_left_button);
		sb_auto_switch = (Switch)findViewById(R.id.sb_auto_switch);
		xb_auto_switch = (Switch)findViewById(R.id.xb_auto_switch);
		
		// Only the exact string "true" turns a switch on; any other stored value counts as off.
		Boolean isSbAuto = GlobalParameter.getLocalData(context, "isSbAutoClock").equals("true");
		Boolean isXbAuto = GlobalParameter.getLocalData(context, "isXbAutoClock").equals("true");
		if (isSbAuto)
			sb_auto_switch.setChecked(true);
		else
			sb_auto_switch.setChecked(false);
		if (isXbAuto)
			xb_auto_switch.setChecked(true);
		else
			xb_auto_switch.setChecked(false);
		
		// Listeners are attached after the initial setChecked calls, so loading the stored state
		// does not write it back.
		sb_auto_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){//true
					GlobalParameter.saveLocalData(context, "isSbAutoClock", "true");
				}
				else
					GlobalParameter.saveLocalData(context, "isSbAutoClock", "false");
			}
		});
		
		xb_auto_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){//true
					GlobalParameter.saveLocalData(context, "isXbAutoClock", "true");
				}
				else
					GlobalParameter.saveLocalData(context, "isXbAutoClock", "false");
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, and false is returned for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}
}
