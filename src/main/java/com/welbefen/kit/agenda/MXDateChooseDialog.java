package com.welbefen.kit.agenda;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welbefen.kit.databinding.MxDialogFragmentDateChoiseBinding;

import java.util.Calendar;
import java.util.Date;

/**
 * The schedule's date dialog at the bottom of the screen: today, tomorrow, next Monday, a date
 * from the picker, or no date. A choice closes the dialog and is handed to the listener.
 */
public class MXDateChooseDialog extends Dialog {
    private TimeSelectType.OnSelectTimeListener mOnSelectTimeListener;

    public MXDateChooseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MxDialogFragmentDateChoiseBinding binding =
                MxDialogFragmentDateChoiseBinding.inflate(LayoutInflater.from(getContext()));
        setContentView(binding.getRoot());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        choose(binding.llToday, TimeSelectType.TODAY, 0);
        choose(binding.llTomorrow, TimeSelectType.TOMORROW, 1);
        choose(binding.llNextMonday, TimeSelectType.NEXT_MONDAY, daysToNextMonday());
        choose(binding.llSelectTime, TimeSelectType.SELECT_TIME, -1);
        choose(binding.llClearTime, TimeSelectType.CLEAR_TIME, -1);
    }

    public void setOnSelectTimeListener(TimeSelectType.OnSelectTimeListener listener) {
        mOnSelectTimeListener = listener;
    }

    /** A row hands on its type and the date that many days from now (none when days < 0). */
    private void choose(View row, final int type, final int days) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnSelectTimeListener != null) {
                    mOnSelectTimeListener.onSelectTime(type, days < 0 ? null : daysFromNow(days));
                }
            }
        });
    }

    private static Date daysFromNow(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** Monday of next week: 7 days on a Monday, 1 on a Sunday. */
    private static int daysToNextMonday() {
        int days = (Calendar.MONDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        return days == 0 ? 7 : days;
    }
}
