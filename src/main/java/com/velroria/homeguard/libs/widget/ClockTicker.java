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
		// Once the owner is detached, no further ticks are scheduled.
		if (!owner.detached) {
			owner.calendar.setTimeInMillis(System.currentTimeMillis());
			int d1 = owner.calendar.get(Calendar.HOUR);
			int d2 = owner.calendar.get(Calendar.MINUTE);
			int d3 = owner.calendar.get(Calendar.AM_PM);
			
			// 12-hour display, so HOUR 0 shows as 12.
			if (d1 == 0) d1 = 12;
			
			if (owner.timeSlot5 != null) {
				owner.timeSlot5.setImageDrawable(d3 == Calendar.AM ? owner.placeholderDrawable : owner.altDrawable);
			}
			owner.timeSlot1.setImageDrawable(owner.digitsA[d1 / 10]);
			owner.timeSlot2.setImageDrawable(owner.digitsA[d1 % 10]);
			owner.timeSlot3.setImageDrawable(owner.digitsB[d2 / 10]);
			owner.timeSlot4.setImageDrawable(owner.digitsB[d2 % 10]);
			
			// updateTime runs at each 12:00, twice a day.
			if (d1 == 12 && d2 == 0) {
				owner.updateTime();
			}
	
			owner.invalidate();
			// schedule the next tick at the start of the next second
			long millis = SystemClock.uptimeMillis();
			// Aligns to the next whole second: uptime 12345 wakes at 13000.
			long wake = millis + (1000 - millis % 1000);	
			owner.handler.postAtTime(owner.tickTask, wake);
		}
	}
}
