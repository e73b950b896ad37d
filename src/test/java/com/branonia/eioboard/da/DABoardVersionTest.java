/*
 * Checks DABoard's dotted-version comparisons and the update decisions built on them, using rows
 * parsed from server-style XML. The row helper wraps a Table fragment in a NewDataSet and reads it
 * with a non-strict Persister. A second test compares DAVersionInfo counters and checks its
 * validity rule.
 */
package com.branonia.eioboard.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class DABoardVersionTest {

	/** Reads one row of a server answer, as EIOBoardServer does. */
	private static <T> T row(Class<T> type, String table) throws Exception {
		// Non-strict reading lets a row omit or add elements; a missing element leaves the field
		// at its default.
		return new Persister().read(type, "<NewDataSet><Table>" + table + "</Table></NewDataSet>", false);
	}

	@Test
	public void comparesVersionsPartByPart() throws Exception {
		DABoard board = new DABoard(null);
		// Parts compare as numbers, not text: 9 < 10 in the second part, so 1.9.0 is older than
		// 1.10.0.
		assertTrue(board.hasNewVersion("1.9.0", "1.10.0"));
		// The first part decides before later parts are read: 2 > 1, so 1.10.9 is not newer.
		assertFalse(board.hasNewVersion("2.0.0", "1.10.9"));
		assertTrue(board.isCurrentOrNewer("9.0.74", "9.0.74"));
		assertTrue(board.isCurrentOrNewer("10.0.0", "9.0.74"));
		// 9 < 74 in the third part, so 9.0.9 is older than 9.0.74.
		assertFalse(board.isCurrentOrNewer("9.0.9", "9.0.74"));
		// The app's interface needs a database of 9.0.74 or newer
		assertFalse(board.canUseSys(null));
		assertFalse(board.canUseSys(new DAInterfaceVersion("9.0.73")));
		assertTrue(board.canUseSys(new DAInterfaceVersion("9.1.0")));

		board.androidInterfaceInfo = row(DAInterfaceVersion.class,
				"<VersionNumber>1.2.0</VersionNumber><RequiredVersionNumber>1.1.0</RequiredVersionNumber>");
		// The database version is still unset here, so no update is offered even though 1.1.0 is
		// below 1.2.0.
		assertFalse(board.hasAppUpdate("1.1.0"));
		board.databaseInterfaceInfo = new DAInterfaceVersion("9.0.73");
		assertFalse(board.hasAppUpdate("1.1.0"));
		board.databaseInterfaceInfo = new DAInterfaceVersion("9.0.74");
		// Once the database is at least 9.0.74, an app at 1.1.0 is behind the offered 1.2.0.
		assertTrue(board.hasAppUpdate("1.1.0"));
		assertFalse(board.hasAppUpdate("1.2.0"));
		// With true, the app is compared with the required version: 1.1.0 meets the required
		// 1.1.0, but 1.0.9 falls below it.
		assertFalse(board.hasAppUpdate("1.1.0", true));
		assertTrue(board.hasAppUpdate("1.0.9", true));
		// The required version is optional, and so is the Android interface info
		board.androidInterfaceInfo = row(DAInterfaceVersion.class, "<VersionNumber>1.2.0</VersionNumber>");
		// A missing RequiredVersionNumber reads as 0, so no app version is ever forced to update.
		assertEquals(0, board.androidInterfaceInfo.getRequiredVersionNumber());
		assertFalse(board.hasAppUpdate("1.0.9", true));
		board.androidInterfaceInfo = null;
		// Without Android interface info there is nothing to compare against, so no update is
		// reported.
		assertFalse(board.hasAppUpdate("1.0.9"));
	}

	@Test
	public void versionInfoComparesCountersAndMajorVersion() throws Exception {
		// Shared group and status counters, so each case below differs only in what it appends.
		String counters = "<UpdateVersionGroup>3</UpdateVersionGroup><UpdateVersionStatus>4</UpdateVersionStatus>";
		DAVersionInfo cached = row(DAVersionInfo.class, counters
				+ "<UpdateVersionMobileCarrier>5</UpdateVersionMobileCarrier><VersionMajor>9</VersionMajor>");
		assertTrue(cached.isValid());
		// Equal counters mean no update, even with an extra field and a higher VersionMajor.
		assertFalse(cached.needsUpdate(row(DAVersionInfo.class, counters + "<UpdateVersionMobileCarrier>5</UpdateVersionMobileCarrier>"
				+ "<ShowCustomerLocationWithStatus>1</ShowCustomerLocationWithStatus><VersionMajor>10</VersionMajor>")));
		// The carrier counter differs (5 cached, 4 new), which is enough to require an update.
		assertTrue(cached.needsUpdate(row(DAVersionInfo.class, counters + "<UpdateVersionMobileCarrier>4</UpdateVersionMobileCarrier>")));
		// A missing carrier counter also differs from the cached 5.
		assertTrue(cached.needsUpdate(row(DAVersionInfo.class, counters)));
		// Only the status counter differs, 4 against 5.
		assertTrue(cached.needsUpdate(row(DAVersionInfo.class, "<UpdateVersionGroup>3</UpdateVersionGroup>"
				+ "<UpdateVersionStatus>5</UpdateVersionStatus><UpdateVersionMobileCarrier>5</UpdateVersionMobileCarrier>")));
		// A row is valid only with a VersionMajor; 9 passes while 8 and a missing value do not.
		assertFalse(row(DAVersionInfo.class, counters + "<VersionMajor>8</VersionMajor>").isValid());
		assertFalse(row(DAVersionInfo.class, counters).isValid());
	}
}
