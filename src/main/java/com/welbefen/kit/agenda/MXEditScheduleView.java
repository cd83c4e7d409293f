/*
 * Hosts an inflated schedule editor with a text field, a date badge and a confirm button, and
 * turns them into a JSON schedule passed to OnCreateScheduleListener. Text changes flow through
 * the RxTextView subscription into mTextContent and into the confirm button's enabled state, which
 * depends only on the text. The date lives in mDateWillToH5. It is set by setScheduleDate, by
 * MXDateChooseDialog through mOnSelectTimeListener, or by the lazily built DatePicker. The date is
 * optional: without one the schedule time is 0. Each date pick updates the badge and reopens the
 * soft keyboard.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.welbefen.kit.R;
import com.welbefen.kit.agenda.bean.AddScheduleData;
import com.welbefen.kit.databinding.MxEditScheduleViewBinding;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.ui.widget.datepick.DatePicker;

import io.reactivex.functions.Consumer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * ClassName:MXEditScheduleView
 * Description:新的创建日程窗口
 */
public class MXEditScheduleView extends FrameLayout {

    /**
     * Created in initView, which every constructor runs, so every other method may assume it is
     * set.
     */
    private MxEditScheduleViewBinding mBinding;

    /**
     * Each view has its own formatters; the date-only pattern serves both the badge text and
     * dropping the time of day in getScheduleTime.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    private DateFormat DEFAULT_FORMAT_WITH_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private OnCreateScheduleListener mOnCreateScheduleListener;
    /**
     * Chosen schedule day, or null when none; only its calendar day matters, since getScheduleTime
     * rebuilds the time itself.
     */
    private Date mDateWillToH5;
    /**
     * The text sent on confirm, kept by the text watcher; it can differ from the EditText when
     * leading line breaks were filtered out.
     */
    private String mTextContent = "";
    /**
     * Built on first use by initDatePicker and reused afterwards.
     */
    private DatePicker mDatePicker;

    /**
     * Handles picks from MXDateChooseDialog by type code. Codes 1, 2 and 4 adopt the given date, 8
     * opens the full date picker instead, and 16 clears the date. Any other code does nothing.
     */
    private TimeSelectType.OnSelectTimeListener mOnSelectTimeListener = new TimeSelectType.OnSelectTimeListener() {
        @Override
        public void onSelectTime(int type, Date date) {
            switch (type) {
                case 1:
                case 2:
                case 4:
                    mDateWillToH5 = date;
                    setScheduleTimeBgContent(date);
                    // The confirm state is recomputed from the current text; the date never
                    // enables or disables it.
                    setConfirmEnabled(mBinding.etScheduleContent.getText().toString());
                    showKeyboard();
                    break;
                case 8:
                    initDatePicker();
                    break;
                case 16:
                    mDateWillToH5 = null;
                    clearScheduleTimeBgContent();
                    setConfirmEnabled(mBinding.etScheduleContent.getText().toString());
                    String clearTipsContent = getResources().getString(R.string.mx_schedule_clear_time_already);
                    WBSysUtils.toast(getContext(), clearTipsContent, Toast.LENGTH_SHORT);
                    showKeyboard();
                    break;
            }
        }
    };

    /**
     * Opens the soft keyboard 100 ms later on the main thread. If no InputMethodManager is
     * available, the field is made focusable but is neither focused nor given the keyboard.
     */
    private void showKeyboard() {
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditText editText = mBinding.etScheduleContent;
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        InputMethodManager inputManager =
                                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            editText.requestFocus();
                            inputManager.showSoftInput(editText, 0);
                        }
                    }
                }, 100);
    }

    /**
     * The badge shows the day of month on a circle background; clearScheduleTimeBgContent restores
     * the icon with no text.
     */
    private void setScheduleTimeBgContent(Date date) {
        mBinding.tvScheduleTime.setBackgroundResource(R.drawable.mx_circle_solid_bg);
        mBinding.tvScheduleTime.setText(getOnlyDay(date));
    }

    private void clearScheduleTimeBgContent() {
        mBinding.tvScheduleTime.setBackgroundResource(R.drawable.mx_icon_schedule_time);
        mBinding.tvScheduleTime.setText(null);
    }

    /**
     * 获取日期的"天"
     *
     * @param date 日期对象
     * @return 日期的"天"
     */
    private String getOnlyDay(Date date) {
        // With yyyy-MM-dd the part after the last '-' is the zero-padded day, so day 7 of any
        // month gives "07".
        String simpleDateContent = date2String(date, DEFAULT_FORMAT);
        int startIndex = simpleDateContent.lastIndexOf('-') + 1;
        return simpleDateContent.substring(startIndex);
    }

    /**
     * Returns milliseconds for 09:00 local time on the chosen day, whatever time mDateWillToH5
     * carries; a Date at 18:30 becomes that same day at 09:00. Returns 0 when no date is set or
     * when the rebuilt string fails to parse.
     */
    private long getScheduleTime() {
        long scheduleTime = 0;
        if (mDateWillToH5 != null) {
            String targetStr = date2String(mDateWillToH5, DEFAULT_FORMAT) + " 09:00";
            Date targetDate = string2Date(targetStr, DEFAULT_FORMAT_WITH_TIME);
            if (targetDate != null) {
                scheduleTime = targetDate.getTime();
            }
        }
        return scheduleTime;
    }

    private String date2String(Date date, @NonNull DateFormat format) {
        return format.format(date);
    }

    /**
     * Returns null instead of throwing when the text does not match the format.
     */
    private Date string2Date(String date, @NonNull DateFormat format) {
        Date result;
        try {
            result = format.parse(date);
        } catch (ParseException e) {
            result = null;
        }
        return result;
    }

    public MXEditScheduleView(Context context) {
        this(context, null);
    }

    public MXEditScheduleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the layout and listeners exist before any public setter can
     * run.
     */
    public MXEditScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("CheckResult")
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mBinding = DataBindingUtil.inflate(inflater, R.layout.mx_edit_schedule_view, this, true);

        // Stays disabled until the text watcher sees content that survives filterLineBreak.
        mBinding.ibConfirm.setEnabled(false);
        mBinding.ibConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a type 0 payload from mTextContent and getScheduleTime() and serialises
                // it with fastjson; nothing is sent when no listener is registered.
                AddScheduleData scheduleData = new AddScheduleData();
                scheduleData.setType(0);
                AddScheduleData.ScheduleContent scheduleContent =
                        new AddScheduleData.ScheduleContent(mTextContent, getScheduleTime());
                scheduleData.setValue(scheduleContent);
                if (mOnCreateScheduleListener != null) {
                    mOnCreateScheduleListener.onCreateSchedule(JSON.toJSONString(scheduleData));
                }
            }
        });

        mBinding.tvScheduleTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is made on each tap, all sharing mOnSelectTimeListener.
                MXDateChooseDialog dialog = new MXDateChooseDialog(getContext());
                dialog.setOnSelectTimeListener(mOnSelectTimeListener);
                dialog.show();
            }
        });

        // Runs after every text change, including those made by setScheduleTextMessage, keeping
        // the confirm button and mTextContent in step with the field.
        RxTextView.afterTextChangeEvents(mBinding.etScheduleContent)
                .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void accept(TextViewAfterTextChangeEvent afterTextChangeEvent) throws Exception {
                        Editable editable = afterTextChangeEvent.editable();
                        if (editable != null) {
                            String inputContent = editable.toString();
                            setConfirmEnabled(inputContent);
                            // Line breaks are filtered while nothing is stored yet or the text
                            // starts with one. Otherwise later edits are stored verbatim, so "a"
                            // then "a\n" keeps the break.
                            if (TextUtils.isEmpty(mTextContent) || inputContent.startsWith("\n")) {
                                mTextContent = filterLineBreak(inputContent);
                            } else {
                                mTextContent = inputContent;
                            }
                        }
                    }
                });
    }

    private void setConfirmEnabled(String editTextContent) {
        boolean validate = checkValidateForTextContent(editTextContent);
        mBinding.ibConfirm.setEnabled(validate);
    }

    /**
     * Removes every line break, but only when the text starts with one: "\nab\nc" becomes "abc"
     * while "ab\nc" comes back unchanged. Null and empty input pass through.
     */
    private String filterLineBreak(String textContent) {
        String result = textContent;
        if (!TextUtils.isEmpty(textContent) && textContent.startsWith("\n")) {
            result = textContent.replace("\n", "");
        }
        return result;
    }

    /**
     * Text is valid when something remains after filterLineBreak, so "\n\n" fails while "a\n" or a
     * single space passes.
     */
    private boolean checkValidateForTextContent(String textContent) {
        return !TextUtils.isEmpty(filterLineBreak(textContent));
    }

    /**
     * Null or empty content is ignored. Smiley codes are replaced before display and the cursor
     * moves to the end. Setting the text fires the text watcher, which updates mTextContent and
     * the confirm button.
     */
    public void setScheduleTextMessage(String content) {
        if (!TextUtils.isEmpty(content)) {
            String emojiTextContent =
                    ConversationSmileyConversionUtil.getInstace(getContext()).replaceSmileyCodeWithText(content);
            mBinding.etScheduleContent.setText(emojiTextContent);
            mBinding.etScheduleContent.setSelection(mBinding.etScheduleContent.getText().length());
        }
    }

    /**
     * A value of 0 means no date and clears the badge; any other value is taken as epoch
     * milliseconds. Unlike the picker paths, this neither reopens the keyboard nor touches the
     * confirm button.
     */
    public void setScheduleDate(long date) {
        if (date != 0) {
            mDateWillToH5 = new Date(date);
            setScheduleTimeBgContent(mDateWillToH5);
        } else {
            mDateWillToH5 = null;
            clearScheduleTimeBgContent();
        }
    }

    public void setOnCreateScheduleListener(OnCreateScheduleListener listener) {
        mOnCreateScheduleListener = listener;
    }

    /**
     * 创建[DatePicker],可选范围为当前时间起五年内
     */
    private void initDatePicker() {
        // The five-year range is computed on every call but only passed in when the picker is
        // first built, so a reused picker keeps the range from its first creation.
        Calendar instance = Calendar.getInstance();
        long startTime = instance.getTimeInMillis();
        instance.add(Calendar.YEAR, 5);
        long endTime = instance.getTimeInMillis();
        if (mDatePicker == null) {
            mDatePicker = new DatePicker(getContext(), new DatePicker.Callback() {
                @Override
                public void onTimeSelected(long timestamp) {
                    mDateWillToH5 = new Date(timestamp);
                    setScheduleTimeBgContent(mDateWillToH5);
                    setConfirmEnabled(mBinding.etScheduleContent.getText().toString());
                    showKeyboard();
                }
            }, startTime, endTime);
        }
        // Set on every call, so the keyboard reopens whenever the picker is dismissed, in addition
        // to the call in onTimeSelected.
        mDatePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showKeyboard();
            }
        });
        mDatePicker.setCancelable(false);
        mDatePicker.setCanShowPreciseTime(false);
        mDatePicker.setScrollLoop(false);
        mDatePicker.setCanShowAnim(true);
        // Opens on the chosen date if one is set, otherwise on now, which is the start of the
        // range.
        mDatePicker.show((mDateWillToH5 != null ? mDateWillToH5.getTime() : startTime));
    }
}
