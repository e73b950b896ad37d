/*
 * Checks GeneralUtils' parsing and formatting with fixed inputs: server date strings, phone
 * numbers, contact detail values by format code, and byte sizes. local parses a wall-clock time in
 * the default zone, so expected dates match whatever zone the test runs in; format wraps a value
 * in a ContactDetail with a format code and a system column before formatting it.
 */
package com.branonia.eioboard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GeneralUtilsTest {

	private static Date local(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(text);
	}

	private static String format(String value, int formatSys, String systemColumn) {
		ContactDetail detail = new ContactDetail("Property", value, systemColumn);
		detail.setFormatSys(formatSys);
		return GeneralUtils.tryFormatText(detail);
	}

	@Test
	public void parsesServerDatesWithAndWithoutZones() throws Exception {
		assertEquals(local("2024-05-06 08:30:00.000"), GeneralUtils.tryParseDate("2024-05-06T08:30:00"));
		assertEquals(local("2024-05-06 08:30:00.250"), GeneralUtils.tryParseDate("2024-05-06T08:30:00.250"));
		// With an offset the instant is kept: 08:30 at +0100 is 07:30 UTC.
		assertEquals(Date.from(Instant.parse("2024-05-06T07:30:00.250Z")), GeneralUtils.tryParseDate("2024-05-06T08:30:00.250+0100"));
		// Passing false drops the offset, which leaves 08:30 local wall-clock time.
		assertEquals(local("2024-05-06 08:30:00.000"), GeneralUtils.tryParseDate("2024-05-06T08:30:00-0500", false));
		assertNull(GeneralUtils.tryParseDate("soon"));
		assertNull(GeneralUtils.tryParseDate(""));
	}

	@Test
	public void formatsPhoneNumbersAndDates() throws Exception {
		assertEquals("5552010101", GeneralUtils.unformatPhoneNumber("(555) 201-0101"));
		assertNull(GeneralUtils.unformatPhoneNumber(null));
		assertEquals("(555) 201-0101", format("555-201-0101", 0, null));
		// A 00 international prefix becomes +, and a seven digit number stays as typed.
		assertEquals("+44 20 7946 0000", format("0044 20 7946 0000", 0, null));
		assertEquals("+44 20 7946 0000", format("+442079460000", 0, null));
		assertEquals("555-0101", format("555-0101", 0, null));
		assertEquals("Operations", format("Operations", 150, null));
		assertEquals("3/2/2015", format("2015-03-02T00:00:00", 150, null));
		assertEquals("5/6/2024", format("May 6, 2024", 150, null));
		assertEquals("Monday, March 02, 2015", format("2015-03-02T00:00:00", 151, null));
		// A birth date keeps its day whatever the zone.
		assertEquals("5/6/1980", format("1980-05-06T00:00:00+1400", 150, "DOB"));
		assertEquals(new SimpleDateFormat("M/d/yyyy").format(Date.from(Instant.parse("1980-05-05T10:00:00Z"))),
				format("1980-05-06T00:00:00+1400", 150, "Email"));
	}

	@Test
	public void formatsSizes() {
		// Zero prints with no unit; below 1024 the byte count has digit grouping and B; 1536 is
		// 1.5 KB.
		assertEquals("0", GeneralUtils.formatSize(0));
		assertEquals("1,023 B", GeneralUtils.formatSize(1023));
		assertEquals("1 KB", GeneralUtils.formatSize(1024));
		assertEquals("1.5 KB", GeneralUtils.formatSize(1536));
		// 5 << 30 is five binary gigabytes, shown as 5 GB.
		assertEquals("5 GB", GeneralUtils.formatSize(5L << 30));
	}
}
