// Stand-in for the picker library's com.ai.android.picker.TimePicker: hour and minute wheels, with
// an AM/PM wheel when not in 24-hour mode, set from a Calendar. getHourOfDay counts 0-23.
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class TimePicker extends LinearLayout {
	private final NumberPicker hourWheel;
	private final NumberPicker minuteWheel;
	private final NumberPicker amPmWheel;
	private boolean is24Hour = true;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		hourWheel = addWheel(0, 23);
		minuteWheel = addWheel(0, 59);
		minuteWheel.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.US, "%02d", value);
			}
		});
		amPmWheel = addWheel(0, 1);
		amPmWheel.setDisplayedValues(DateFormatSymbols.getInstance().getAmPmStrings());
		amPmWheel.setVisibility(View.GONE);
		setCalendar(Calendar.getInstance());
	}

	private NumberPicker addWheel(int min, int max) {
		NumberPicker wheel = new NumberPicker(getContext());
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	/** Switches between a 0-23 hour wheel and a 1-12 one with AM/PM, keeping the time. */
	public void setIs24Hour(boolean is24Hour) {
		int hourOfDay = getHourOfDay();
		this.is24Hour = is24Hour;
		hourWheel.setMinValue(is24Hour ? 0 : 1);
		hourWheel.setMaxValue(is24Hour ? 23 : 12);
		amPmWheel.setVisibility(is24Hour ? View.GONE : View.VISIBLE);
		setHourOfDay(hourOfDay);
	}

	public void setCalendar(Calendar cal) {
		setHourOfDay(cal.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setValue(cal.get(Calendar.MINUTE));
	}

	private void setHourOfDay(int hourOfDay) {
		if (is24Hour) {
			hourWheel.setValue(hourOfDay);
		} else {
			hourWheel.setValue(hourOfDay % 12 == 0 ? 12 : hourOfDay % 12);
			amPmWheel.setValue(hourOfDay < 12 ? 0 : 1);
		}
	}

	public int getHourOfDay() {
		if (is24Hour) {
			return hourWheel.getValue();
		}
		return hourWheel.getValue() % 12 + (amPmWheel.getValue() == 1 ? 12 : 0);
	}

	public int getMinute() {
		return minuteWheel.getValue();
	}
}
