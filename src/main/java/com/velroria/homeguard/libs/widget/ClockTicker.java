/*
 * Runnable that redraws a twelve-hour digital clock from per-digit drawables, then reposts the
 * owner's tick task for the next whole second of uptime, so ticking stops once the owner is
 * detached.
 */
package com.velroria.homeguard.libs.widget;

import android.os.SystemClock;

import java.util.Calendar;

class ClockTicker implements Runnable {
	final HgClockWidget owner;
	
	ClockTicker(HgClockWidget owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (!owner.detached) {
			owner.calendar.setTimeInMillis(System.currentTimeMillis());
			int hour = owner.calendar.get(Calendar.HOUR);
			int minute = owner.calendar.get(Calendar.MINUTE);
			int amPm = owner.calendar.get(Calendar.AM_PM);
			
			// Calendar.HOUR runs 0 to 11, so midnight and noon become 12. Then 12:07 gives digits
			// 1, 2, 0 and 7.
			if (hour == 0) hour = 12;
			
			if (owner.amPmView != null) {
				owner.amPmView.setImageDrawable(amPm == Calendar.AM ? owner.amDrawable : owner.pmDrawable);
			}
			owner.hourTens.setImageDrawable(owner.hourDigits[hour / 10]);
			owner.hourOnes.setImageDrawable(owner.hourDigits[hour % 10]);
			owner.minuteTens.setImageDrawable(owner.minuteDigits[minute / 10]);
			owner.minuteOnes.setImageDrawable(owner.minuteDigits[minute % 10]);
			
			// This only fires on a tick that falls inside the 12:00 minute, at midnight or noon.
			if (hour == 12 && minute == 0) {
				owner.updateTime();
			}
	
			owner.invalidate();
			// schedule the next tick at the start of the next second
			long millis = SystemClock.uptimeMillis();
			// Rounds up to the next whole second, for example uptime 12345 gives 12345 + 655 =
			// 13000. It must use uptimeMillis because postAtTime counts on that clock.
			long wake = millis + (1000 - millis % 1000);	
			owner.handler.postAtTime(owner.tickTask, wake);
		}
	}
}
