// Stand-in for the picker library's com.ai.android.picker.DatePicker: year, month and day wheels
// set from a Calendar. getMonth counts 1-12; the day wheel follows the month and year.
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends LinearLayout {
	private final NumberPicker yearWheel;
	private final NumberPicker monthWheel;
	private final NumberPicker dayWheel;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		yearWheel = addWheel(1900, 2100);
		monthWheel = addWheel(1, 12);
		dayWheel = addWheel(1, 31);
		NumberPicker.OnValueChangeListener follow = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		yearWheel.setOnValueChangedListener(follow);
		monthWheel.setOnValueChangedListener(follow);
		setCalendar(Calendar.getInstance());
	}

	private NumberPicker addWheel(int min, int max) {
		NumberPicker wheel = new NumberPicker(getContext());
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	private void updateDays() {
		Calendar cal = new GregorianCalendar(getYear(), getMonth() - 1, 1);
		dayWheel.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void setCalendar(Calendar cal) {
		yearWheel.setValue(cal.get(Calendar.YEAR));
		monthWheel.setValue(cal.get(Calendar.MONTH) + 1);
		updateDays();
		dayWheel.setValue(cal.get(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return yearWheel.getValue();
	}

	public int getMonth() {
		return monthWheel.getValue();
	}

	public int getDay() {
		return dayWheel.getValue();
	}
}
