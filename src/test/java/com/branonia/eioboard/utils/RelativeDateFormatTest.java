package com.branonia.eioboard.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Calendar;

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
		noon.add(Calendar.DATE, -1);
		for (String day : expected) {
			assertEquals(day, relative.format(noon.getTime()));
			noon.add(Calendar.DATE, 1);
		}
		assertEquals(base.format(noon.getTime()), relative.format(noon.getTime()));
	}
}
