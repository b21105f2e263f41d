/*
 * Clock widget that shows the date as images, picking one drawable per decimal digit for year,
 * month and day, plus one for the weekday. The drawables are loaded in the constructor, the slot
 * ImageViews are looked up after inflation, and updateTime fills the slots from the current time.
 * Each attach creates a new Handler and ClockTicker and runs the ticker once immediately; detach
 * sets the detached flag.
 */
package com.velroria.homeguard.libs.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velroria.homeguard.R;

import java.util.Calendar;

public class HgClockWidget extends HgAbstractWidget {

	private ImageView yearThousands;
	private ImageView yearHundreds;
	private ImageView yearTens;
	private ImageView yearOnes;
	private ImageView monthTens;
	private ImageView monthOnes;
	private ImageView colonView;
	private ImageView dayTens;
	private ImageView dayOnes;

	private ImageView dashView;

	private ImageView weekdayView;

	ImageView hourTens;
	ImageView hourOnes;
	ImageView minuteTens;
	ImageView minuteOnes;
	ImageView amPmView;

	Calendar calendar;

	Handler handler;
	Runnable tickTask;
	
	/**
	 * True once the view leaves the window, and reset to false on each attach.
	 */
	boolean detached = false;

	/**
	 * Each digit set holds ten drawables, indexed by the digit value 0 to 9.
	 */
	Drawable[] hourDigits = new Drawable[10];
	Drawable[] minuteDigits = new Drawable[10];
	private Drawable[] yearDigits = new Drawable[10];
	private Drawable[] dayDigits = new Drawable[10];
	private Drawable[] weekdayDrawables = new Drawable[7];

	Drawable amDrawable;
	Drawable pmDrawable;

	private Drawable dashDrawable;

	private Drawable colonDrawable;

	private LinearLayout yearRow;

	private LinearLayout weekRow;

	

	public HgClockWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDrawables();
	}

	/**
	 * Runs from the constructor, before onFinishInflate, so the colon and dash images are ready
	 * when their views are found.
	 */
	private void loadDrawables() {
		Resources res = getContext().getResources();

		// digit images are consecutive resource ids starting at 0
		for (int i = 0; i < hourDigits.length; i++) {
			hourDigits[i] = res.getDrawable(R.drawable.clock_hour_0 + i);
			minuteDigits[i] = res.getDrawable(R.drawable.clock_minute_0 + i);
			yearDigits[i] = res
					.getDrawable(R.drawable.clock_year_0 + i);
			dayDigits[i] = res
					.getDrawable(R.drawable.clock_day_0 + i);
		}

		// indexed by Calendar.DAY_OF_WEEK - 1
		weekdayDrawables[0] = res.getDrawable(R.drawable.clock_week_sun);
		weekdayDrawables[1] = res.getDrawable(R.drawable.clock_week_mon);
		weekdayDrawables[2] = res.getDrawable(R.drawable.clock_week_tue);
		weekdayDrawables[3] = res.getDrawable(R.drawable.clock_week_wed);
		weekdayDrawables[4] = res.getDrawable(R.drawable.clock_week_thu);
		weekdayDrawables[5] = res.getDrawable(R.drawable.clock_week_fri);
		weekdayDrawables[6] = res.getDrawable(R.drawable.clock_week_sat);

		amDrawable = res.getDrawable(R.drawable.clock_am);
		pmDrawable = res.getDrawable(R.drawable.clock_pm);
		dashDrawable = res.getDrawable(R.drawable.clock_dash);
		colonDrawable = res.getDrawable(R.drawable.clock_colon);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The colon and dash views are used without null checks, so the layout must contain them;
		// updateTime checks each digit slot for null before setting it.
		yearRow = findViewById(R.id.row_top);
		weekRow = findViewById(R.id.row_bottom);

		yearThousands = findViewById(R.id.slot_year_thousands);
		yearHundreds = findViewById(R.id.slot_year_hundreds);
		yearTens = findViewById(R.id.slot_year_tens);
		yearOnes = findViewById(R.id.slot_year_ones);
		monthTens = findViewById(R.id.slot_month_tens);
		monthOnes = findViewById(R.id.slot_month_ones);
		colonView = findViewById(R.id.slot_month_colon);
		colonView.setImageDrawable(colonDrawable);
		dayTens = findViewById(R.id.slot_day_tens);
		dayOnes = findViewById(R.id.slot_day_ones);

		hourTens = findViewById(R.id.slot_time_tens);
		hourOnes = findViewById(R.id.slot_time_ones);
		dashView = findViewById(R.id.slot_time_dash);
		dashView.setImageDrawable(dashDrawable);
		minuteTens = findViewById(R.id.slot_time_tens2);
		minuteOnes = findViewById(R.id.slot_time_ones2);

		weekdayView = findViewById(R.id.slot_weekday);

		amPmView = findViewById(R.id.slot_time_ampm);

		// Fills the date once at inflation, before the ticker is created on attach.
		updateTime();
	}

	@Override
	protected void onAttachedToWindow() {
		detached = false;
		super.onAttachedToWindow();
		
		// The ticker is run directly rather than posted, so its first pass happens inside
		// onAttachedToWindow.
		handler = new Handler();
		tickTask = new ClockTicker(this);
		tickTask.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
	}

	/**
	 * Reads the current time into a Calendar that is created once and reused, then splits year,
	 * month and day into decimal digits.
	 */
	final void updateTime() {
		if (calendar == null)
			calendar = Calendar.getInstance();

		long now = System.currentTimeMillis();

		calendar.setTimeInMillis(now);

		int y = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, hence the + 1, giving 1 to 12.
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		int w = calendar.get(Calendar.DAY_OF_WEEK);

		int year_1000;
		int year_100;
		int year_10;
		int year_1;

		int month_10;
		int month_1;

		int day_10;
		int day_1;

		// Example for y = 1234: 1234 / 1000 = 1, 1234 % 1000 / 100 = 2, 1234 % 100 / 10 = 3, 1234
		// % 10 = 4. A year of 10000 or more would give year_1000 above 9, outside the 10-entry
		// array.
		year_1000 = y / 1000;
		year_100 = (y / 1) % 1000 / 100;
		year_10 = (y / 1) % 100 / 10;
		year_1 = (y / 1) % 10;

		// For months 1 to 12 and days 1 to 31, % 100 changes nothing. Example: day 7 gives tens 0
		// and ones 7, and month 12 gives 1 and 2.
		month_10 = (m / 1) % 100 / 10;
		month_1 = (m / 1) % 10;

		day_10 = (d / 1) % 100 / 10;
		day_1 = (d / 1) % 10;

		if (yearThousands != null) {
			yearThousands.setImageDrawable(yearDigits[year_1000]);
		}

		if (yearHundreds != null) {
			yearHundreds.setImageDrawable(yearDigits[year_100]);
		}

		if (yearTens != null) {
			yearTens.setImageDrawable(yearDigits[year_10]);
		}

		if (yearOnes != null) {
			yearOnes.setImageDrawable(yearDigits[year_1]);
		}

		// Month digits reuse the year digit images, while the day uses its own set.
		if (monthTens != null) {
			monthTens.setImageDrawable(yearDigits[month_10]);
		}

		if (monthOnes != null) {
			monthOnes.setImageDrawable(yearDigits[month_1]);
		}

		if (dayTens != null) {
			dayTens.setImageDrawable(dayDigits[day_10]);
		}

		if (dayOnes != null) {
			dayOnes.setImageDrawable(dayDigits[day_1]);
		}

		if (weekdayView != null) {
			weekdayView.setImageDrawable(weekdayDrawable(w));
		}
	}

	/**
	 * Maps Calendar.SUNDAY to SATURDAY (values 1 to 7) onto array slots 0 to 6. Any other value
	 * returns null, and setImageDrawable(null) clears the image.
	 */
	private Drawable weekdayDrawable(int weekday) {
		Drawable res = null;

		switch (weekday) {
		case Calendar.SUNDAY:
			res = weekdayDrawables[0];
			break;

		case Calendar.MONDAY:
			res = weekdayDrawables[1];
			break;

		case Calendar.TUESDAY:
			res = weekdayDrawables[2];
			break;

		case Calendar.WEDNESDAY:
			res = weekdayDrawables[3];
			break;

		case Calendar.THURSDAY:
			res = weekdayDrawables[4];
			break;

		case Calendar.FRIDAY:
			res = weekdayDrawables[5];
			break;

		case Calendar.SATURDAY:
			res = weekdayDrawables[6];
			break;

		default:
			break;
		}

		return res;
	}

	
}
