// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served): the date picker, handing on to Android's
// DatePickerDialog opened on today; the chosen day goes to the listener.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The listener gets no view: show() was given none. */
    public void show() {
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(context, (picker, year, month, dayOfMonth) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.set(year, month, dayOfMonth);
            listener.onTimeSelect(chosen.getTime(), null);
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }
}
