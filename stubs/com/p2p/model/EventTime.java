// Part of the stand-in for the P2P library's protocol classes (not available): the 8-byte time of an
// event record: u16 year @0, month 1-12 @2, day @3, weekday @4, hour @5, minute @6, second @7.
package com.p2p.model;

import java.util.Calendar;
import java.util.TimeZone;

public class EventTime {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;

	public EventTime(byte[] b) {
		year = (b[0] & 0xFF) | ((b[1] & 0xFF) << 8);
		month = b[2] & 0xFF;
		day = b[3] & 0xFF;
		hour = b[5] & 0xFF;
		minute = b[6] & 0xFF;
		second = b[7] & 0xFF;
	}

	/** The time in ms; month is read 0-based here, the fields as UTC when utc, else local time. */
	public long toMillis(boolean utc) {
		Calendar c = utc ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute, second);
		return c.getTimeInMillis();
	}
}
