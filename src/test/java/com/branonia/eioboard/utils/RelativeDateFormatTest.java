/*
 * Checks that RelativeDateFormat puts Yesterday, Today or Tomorrow in place of the date part of
 * its wrapped format, and leaves other days as the base format prints them.
 */
package com.branonia.eioboard.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RelativeDateFormatTest {

	@Test
	public void namesTodayTomorrowAndYesterday() {
		DateFormat base = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		DateFormat relative = new RelativeDateFormat(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(noon.getTime());
		String[] expected = {"Yesterday, " + time, "Today, " + time, "Tomorrow, " + time};
		// The calendar starts at yesterday noon and steps a day at a time through the three named
		// days; after the loop it stands two days ahead, which must fall back to the base format.
		noon.add(Calendar.DATE, -1);
		for (String day : expected) {
			assertEquals(day, relative.format(noon.getTime()));
			noon.add(Calendar.DATE, 1);
		}
		assertEquals(base.format(noon.getTime()), relative.format(noon.getTime()));
	}

	/** A text that holds today's date after its start, as "11/5/27" holds "1/5/27", is not today. */
	@Test
	public void takesTheDateOnlyAtTheStartOfTheText() {
		String shortDate = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern();
		// A literal 1 before the short date pattern means the text holds today's date only from
		// its second character, so the wrapper must leave it unchanged.
		DateFormat base = new SimpleDateFormat("'1'" + shortDate);
		Date now = new Date();
		assertEquals(base.format(now), new RelativeDateFormat(base).format(now));
	}
}
