/*
 * Shows a single date as a month name, day number and weekday, using Taiwan-locale names and a
 * layout inflated from my_calendar_day_view. Callers set the year, month and day through the
 * setters. Every onDraw rewrites the texts from those fields, so new values appear on the next
 * redraw. Without the setters it shows the defaults: 2013, January, 1.
 */
package tw.com.quariren.CHGH.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import tw.com.quariren.CHGH.R;

public class MyCalendarDayView extends RelativeLayout {
	private TextView textviewMonth;
	private TextView textviewDay;
	private TextView textviewWeekday;
	
	private int year = 2013, month = 0, day = 1;
	
	private View view;
	private Context context;

	public MyCalendarDayView(Context context) {
		super(context);
	}

	public MyCalendarDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.my_calendar_day_view, this);
		// A ViewGroup skips its own onDraw by default; clearing that flag is what lets onDraw
		// below refresh the texts.
		this.setWillNotDraw(false);
		
		initUI();
	}
	
	private void initUI() {
		textviewMonth = (TextView)view.findViewById(R.id.textviewMonth);
    	textviewMonth.setText(this.getMonth());
		textviewDay = (TextView)view.findViewById(R.id.textviewDay);
		textviewDay.setText(this.getDay());
		textviewWeekday = (TextView)view.findViewById(R.id.textviewWeekday);
		textviewWeekday.setText(" " + this.getWeekDay() + " ");
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textviewMonth.setText(this.getMonth());
        textviewDay.setText(this.getDay());
        // Pads the weekday with ideographic (full-width) spaces, whereas initUI used ASCII spaces,
        // so the padding changes at the first draw.
        textviewWeekday.setText("　"+ this.getWeekDay() + "　");
    }
	
	/**
	 * None of the setters call invalidate, so the displayed date changes only when the view is
	 * next drawn.
	 */
	public void setYear(int y) {
		year = y;
	}
	
	public void setMonth(int m) {
		month = m;	//0-indexed
	}
	
	public void setDay(int d) {
		day = d;
	}
	
	public String getYear() {
		return String.valueOf(year) + "年";
	}
	
	public String getMonth() {
		// The month value indexes the locale's month-name array directly, so it must be 0 to 11;
		// for example, 11 gives December.
		return new DateFormatSymbols(Locale.TAIWAN).getMonths()[month];
	}
	
	public String getDay() {
		return String.valueOf(day);
	}
	
	public String getWeekDay() {
		Calendar cal = Calendar.getInstance(Locale.TAIWAN);
		cal.set(year, month, day);
		int wd = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, and getWeekdays leaves index 0 empty, so wd
		// indexes the array without shifting; the defaults 2013, 0, 1 give 3, Tuesday. Calendar is
		// lenient, so an out-of-range day such as 32 first rolls into the next month.
		return new DateFormatSymbols(Locale.TAIWAN).getWeekdays()[wd];
	}
	
}
