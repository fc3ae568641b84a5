// Stand-in for the WheelDatePicker library (su.elwood.WheelDatePicker): three wheels side by side
// for year, month (1-12, named in the picker's locale) and day. The day wheel follows the chosen
// month and year (28 to 31 days) and the year wheel stays within setMinMaxYears.
package su.elwood;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WheelDatePicker extends LinearLayout {
	private final NumberPicker yearWheel;
	private final NumberPicker monthWheel;
	private final NumberPicker dayWheel;

	public WheelDatePicker(Context context) {
		this(context, null);
	}

	public WheelDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		Calendar today = Calendar.getInstance();
		yearWheel = addWheel(1900, today.get(Calendar.YEAR) + 100, today.get(Calendar.YEAR));
		monthWheel = addWheel(1, 12, today.get(Calendar.MONTH) + 1);
		dayWheel = addWheel(1, 31, today.get(Calendar.DAY_OF_MONTH));
		setLocale(Locale.getDefault());
		NumberPicker.OnValueChangeListener follow = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		yearWheel.setOnValueChangedListener(follow);
		monthWheel.setOnValueChangedListener(follow);
		updateDays();
	}

	private NumberPicker addWheel(int min, int max, int value) {
		NumberPicker wheel = new NumberPicker(getContext());
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	private void updateDays() {
		Calendar cal = new GregorianCalendar(getYear(), getMonth() - 1, 1);
		dayWheel.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void setLocale(Locale locale) {
		// The symbols hold a 13th, empty month for lunar calendars.
		monthWheel.setDisplayedValues(Arrays.copyOf(DateFormatSymbols.getInstance(locale).getShortMonths(), 12));
	}

	public void setMinMaxYears(int minYear, int maxYear) {
		yearWheel.setMinValue(minYear);
		yearWheel.setMaxValue(maxYear);
		updateDays();
	}

	/** A wheel here always shows three rows; the count only sizes the original's wheels. */
	public void setVisibleItems(int count) {
	}

	public void setYear(int year) {
		yearWheel.setValue(year);
		updateDays();
	}

	public void setMonth(int month) {
		monthWheel.setValue(month);
		updateDays();
	}

	public void setDay(int day) {
		dayWheel.setValue(day);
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
