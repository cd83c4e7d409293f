/*
 * Screen that turns a conversation text message into a schedule entry. startActivity passes the
 * message to the edit view; when the view reports a schedule as JSON, the activity builds
 * add-schedule params and submits them through the schedule service. Every close path (tapping the
 * translucent backdrop, the back button, or a successful create) hides the soft keyboard first if
 * it is shown and leaves the finish to the keyboard detector through wasAllowFinish. The detector
 * manager is built in onCreate and destroyed in onDestroy.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.agenda.bean.AddScheduleData;
import com.welbefen.kit.agenda.service.MXAddScheduleParams;
import com.welbefen.kit.agenda.service.MXScheduleService;
import com.welbefen.kit.databinding.ActivityCreateScheduleLayoutBinding;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.InputMethodUtils;
import com.welbefen.kit.utils.layoutdetector.MXDetectorManager;
import com.welbefen.kit.utils.layoutdetector.MXSoftKeyboardDetector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MXCreateScheduleActivity extends BaseActivity {
    private static final String CONVERSATION_TEXT_MESSAGE_KEY = "CONVERSATION_TEXT_MESSAGE_KEY";
    private MXDetectorManager mDetectorManager;
    /**
     * Set when a close is requested while the keyboard is up; the keyboard listener then finishes
     * once it reports the keyboard hidden.
     */
    private boolean wasAllowFinish = false;
    /**
     * Kept current by the soft-keyboard detector callback and read by every close path.
     */
    private boolean mKeyboardIsShown = false;
    private ActivityCreateScheduleLayoutBinding mBinding;

    /**
     * The extra is added only for a non-empty message, so the edit view receives null otherwise.
     */
    public static void startActivity(Activity fromActivity, String textMessage){
        Intent intent = new Intent(fromActivity, MXCreateScheduleActivity.class);
        if (!TextUtils.isEmpty(textMessage)){
            intent.putExtra(CONVERSATION_TEXT_MESSAGE_KEY, textMessage);
        }
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_create_schedule_layout);
        mBinding.editScheduleContent.setScheduleTextMessage(getIntent().getStringExtra(CONVERSATION_TEXT_MESSAGE_KEY));
        initEvent();
        setupDetectorManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBinding.translucentLayout.requestLayout();
    }

    private void setupDetectorManager(){
        mDetectorManager = new MXDetectorManager.Builder(this)
                .setupLayoutDetector()
                .setupSoftKeyboardDetector(new MXSoftKeyboardDetector.OnKeyboardEventListener() {
                    @Override
                    public void onKeyboardEvent(boolean isShown) {
                        mKeyboardIsShown = isShown;
                        // Hiding the keyboard by hand while editing does not close the screen;
                        // only a hide that follows a close request does.
                        if (!isShown && wasAllowFinish){
                            finish();
                        }
                    }
                })
                .apply();
    }

    @Override
    protected void onDestroy() {
        if (mDetectorManager != null){
            mDetectorManager.destroy();
        }
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent(){
        mBinding.translucentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting this gesture so the up event reaches the
                // listener; returning false lets the view's own touch handling still run.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.performClick();
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (mKeyboardIsShown){
                        wasAllowFinish = true;
                        InputMethodUtils.hideInputMethod(v);
                    } else {
                        finish();
                    }
                }
                return false;
            }
        });

        mBinding.ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mKeyboardIsShown){
                    wasAllowFinish = true;
                    InputMethodUtils.hideInputMethod(v);
                } else {
                    finish();
                }
            }
        });

        mBinding.editScheduleContent.setOnCreateScheduleListener(new OnCreateScheduleListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onCreateSchedule(String scheduleStr) {
                // The JSON is expected to hold a value with text and date; a date of 0 means no
                // date, and the task date is then left unset.
                AddScheduleData addScheduleData = JSON.parseObject(scheduleStr, AddScheduleData.class);
                AddScheduleData.ScheduleContent scheduleContent = addScheduleData.getValue();
                MXAddScheduleParams params = new MXAddScheduleParams();
                // Creation time is sent in seconds: 1700000000123 ms becomes 1700000000.
                params.setCreateAt(System.currentTimeMillis() / 1000);
                params.setTitle(scheduleContent.getText());
                if (scheduleContent.getDate() != 0){
                    // The date is treated as epoch milliseconds and formatted as yyyy-MM-dd in the
                    // device's default time zone.
                    params.setTaskDate(millis2String(scheduleContent.getDate(), new SimpleDateFormat("yyyy-MM-dd")));
                }
                Log.d(getClass().getSimpleName(), params.toString());
                MXScheduleService.addSchedule(params, new WBViewCallBack(MXCreateScheduleActivity.this, false, null, null){
                    @Override
                    public void success(Object object) {
                        if (mKeyboardIsShown){
                            wasAllowFinish = true;
                            InputMethodUtils.hideInputMethod(mBinding.editScheduleContent);
                        } else {
                            finish();
                        }

                        String tip = context.getResources().getString(R.string.mx_create_schedule_success);
                        WBSysUtils.toast(context, tip, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Formats with the supplied format; the caller creates a new SimpleDateFormat for each call.
     */
    public String millis2String(final long millis, @NonNull final DateFormat format) {
        return format.format(new Date(millis));
    }
}
