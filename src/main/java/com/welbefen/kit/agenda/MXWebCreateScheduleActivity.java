/*
 * Shows MXEditScheduleView in a translucent page and returns a schedule JSON to its caller. The
 * long passed under DATE_PARAM_KEY seeds the view's date. A created schedule or the edit button
 * sets RESULT_OK data under SCHEDULE_RESULT_DATA. Every exit follows one rule: if the soft
 * keyboard is up, wasAllowFinish is set and the keyboard is hidden, and the keyboard detector
 * finishes the activity once it reports the keyboard gone; otherwise the activity finishes at
 * once.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.jakewharton.rxbinding2.view.RxView;
import com.welbefen.kit.R;
import com.welbefen.kit.agenda.bean.EditScheduleData;
import com.welbefen.kit.databinding.ActivityWebCreateScheduleLayoutBinding;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.utils.InputMethodUtils;
import com.welbefen.kit.utils.layoutdetector.MXDetectorManager;
import com.welbefen.kit.utils.layoutdetector.MXSoftKeyboardDetector;

import io.reactivex.functions.Consumer;

/**
 * ClassName:MXWebCreateScheduleActivity
 * Description:日程编辑/创建页
 */
public class MXWebCreateScheduleActivity extends BaseActivity {

    public static final String SCHEDULE_RESULT_DATA = "SCHEDULE_RESULT_DATA";
    public final static String DATE_PARAM_KEY = "DATE_PARAM_KEY";
    private ActivityWebCreateScheduleLayoutBinding mBinding;
    private MXDetectorManager mDetectorManager;
    /**
     * Written only by the keyboard detector, so it stays false until the detector first reports.
     */
    private boolean mKeyboardIsShown = false;
    /**
     * Set when a close was deferred; once true, the next hidden-keyboard event finishes the
     * activity.
     */
    private boolean wasAllowFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_web_create_schedule_layout);
        initEvent();
        initData();
        setupDetectorManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the overlay for a fresh layout each time the activity returns to the foreground.
        mBinding.translucentLayout.requestLayout();
    }

    private void setupDetectorManager() {
        mDetectorManager = new MXDetectorManager.Builder(this)
                .setupLayoutDetector()
                .setupSoftKeyboardDetector(new MXSoftKeyboardDetector.
                        OnKeyboardEventListener() {
                    @Override
                    public void onKeyboardEvent(boolean isShown) {
                        mKeyboardIsShown = isShown;
                        // A hidden keyboard finishes the page only if a close was requested while
                        // it was up; hiding it any other way leaves the page open.
                        if (!mKeyboardIsShown && wasAllowFinish) {
                            finish();
                        }
                    }
                })
                .apply();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate stopped before setupDetectorManager ran; the detector is released
        // before the superclass teardown.
        if (mDetectorManager != null) {
            mDetectorManager.destroy();
        }
        super.onDestroy();
    }

    private void initData() {
        long scheduleDate = getIntentDataAboutDate();
        mBinding.editScheduleContent.setScheduleDate(scheduleDate);
    }

    private long getIntentDataAboutDate() {
        Intent intent = getIntent();
        // A missing intent and a missing extra both yield 0, which setScheduleDate treats as no
        // date.
        return (intent != null ? intent.getLongExtra(DATE_PARAM_KEY, 0) : 0);
    }

    @SuppressLint({"CheckResult", "ClickableViewAccessibility"})
    private void initEvent() {
        mBinding.translucentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 抬起时关闭页面,键盘显示时先收起键盘,待键盘收起后再关闭
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.performClick();
                // Only the lift ends the page. The listener returns false, so the touch is not
                // consumed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mKeyboardIsShown) {
                        wasAllowFinish = true;
                        InputMethodUtils.hideInputMethod(v);
                    } else {
                        finish();
                    }
                }
                return false;
            }
        });

        RxView.clicks(mBinding.ibClose)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        finishByKeyboardState(mBinding.ibClose);
                    }
                });

        RxView.clicks(mBinding.ibEdit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        EditScheduleData editScheduleData = new EditScheduleData();
                        //todo 向编辑H5页加数据
                        Intent intent = new Intent();
                        intent.putExtra(SCHEDULE_RESULT_DATA, JSON.toJSONString(editScheduleData));
                        // The payload is delivered with RESULT_OK, so the caller gets data
                        // under a success result code.
                        setResult(RESULT_OK, intent);
                        finishByKeyboardState(mBinding.ibEdit);
                    }
                });

        // 点击创建日程后回调日程内容
        mBinding.editScheduleContent.setOnCreateScheduleListener(new OnCreateScheduleListener() {
            @Override
            public void onCreateSchedule(String schedule) {
                Intent intent = new Intent();
                intent.putExtra(SCHEDULE_RESULT_DATA, schedule);
                // Same as the edit button: the schedule JSON travels with RESULT_OK.
                setResult(RESULT_OK, intent);
                // The result is set before finishByKeyboardState, so it is already in place even
                // when the finish is deferred to the keyboard detector.
                finishByKeyboardState(mBinding.editScheduleContent);
            }
        });
    }

    /**
     * Shared by the close and edit buttons and the create callback; the overlay touch handler
     * repeats the same check inline.
     */
    private void finishByKeyboardState(View view) {
        if (mKeyboardIsShown) {
            wasAllowFinish = true;
            InputMethodUtils.hideInputMethod(view);
        } else {
            finish();
        }
    }

}
