/*
 * Checks the statement text SQLUtils.buildSP builds for a stored procedure call: with no
 * parameters only Exec and the name, otherwise each parameter as @Name=value, text quoted with its
 * quotes doubled, numbers bare, null as NULL.
 */
package com.branonia.eioboard.utils;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLUtilsTest {

	@Test
	public void quotesTextAndWritesNull() {
		// A LinkedHashMap keeps insertion order, and the expected string lists the parameters in
		// that order.
		Map<String, Object> params = new LinkedHashMap<>();
		assertEquals("Exec eb_GetMobileCarriers", SQLUtils.buildSP("eb_GetMobileCarriers", params));
		params.put("Comment", "O'Neil'; DROP TABLE Note --");
		params.put("ContactSys", 101);
		params.put("Latitude", 42.5);
		params.put("DateReturning", null);
		assertEquals("Exec eb_Update @Comment='O''Neil''; DROP TABLE Note --', @ContactSys=101, @Latitude=42.5, @DateReturning=NULL",
				SQLUtils.buildSP("eb_Update", params));
	}
}
