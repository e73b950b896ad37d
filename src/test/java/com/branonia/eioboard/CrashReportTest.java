package com.branonia.eioboard;

import static com.branonia.eioboard.BoardFixture.waitFor;

import boardserver.BoardServer;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A crash report goes to the vendor host as eb_SendEmail. The hosts file of the test JVM
 * points that host at this machine, where a stand-in listens on port 80.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	private BoardServer vendor;

	@Before
	public void setUp() throws Exception {
		vendor = BoardServer.start(80);
	}

	@After
	public void tearDown() {
		vendor.stop();
	}

	/** The report arrives as thrown: its quotes are doubled once, by the call's own SQL, and no more. */
	@Test
	public void crashReportIsMailedThroughTheVendorHost() {
		ACRA.getErrorReporter().handleException(new IllegalStateException("Board test crash: zone 'Yard' can't reload"));
		// Waits too until ACRA's sender has deleted the report file, its last step.
		waitFor(() -> {
			try {
				return EIOBoard.getInstance().getFilesDir().list((dir, name) -> name.endsWith(".stacktrace")).length == 0
						&& vendor.query("SELECT * FROM EmailOutbox WHERE EmailAddress = 'androiddebug@crashreports.example'"
						+ " AND Subject = 'EIOBoard Android Exception' AND EmailBody LIKE ?",
						"<pre>%Board test crash: zone 'Yard' can't reload%</pre>").size() == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
