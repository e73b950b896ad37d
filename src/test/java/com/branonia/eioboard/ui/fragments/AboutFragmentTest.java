/*
 * Checks that the About screen shows the app version and the database interface version set on the
 * server, and that its open-source button shows the licence text.
 */
package com.branonia.eioboard.ui.fragments;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branonia.eioboard.BoardCase;
import com.branonia.eioboard.BoardFixture;
import com.branonia.eioboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest extends BoardCase {

	public AboutFragmentTest() {
		super(false);
	}

	@Test
	public void showsVersionsAndLicences() throws Exception {
		// Sets the database interface version before signing in, so the About screen reads this
		// value.
		server.update("UPDATE InterfaceVersion SET VersionNumber = '9.0.80' WHERE InterfaceSys = 4");
		BoardFixture.signedInBoard(server);
		openRow(8, R.id.about_app_version);
		assertEquals("1.0.0", text(R.id.about_app_version));
		assertEquals("9.0.80", text(R.id.about_db_version));

		// The licence view is created after the click, so it is polled until it exists.
		main.findViewById(R.id.about_open_source).performClick();
		waitFor(() -> main.findViewById(R.id.license_text) != null);
		String licences = text(R.id.license_text);
		assertTrue(licences, licences.startsWith("EIOBoard uses the following open source software."));
		assertTrue(licences, licences.contains("Licensed under the Apache License, Version 2.0.")
				&& licences.contains("\n\nGoogle Play services"));
	}
}
