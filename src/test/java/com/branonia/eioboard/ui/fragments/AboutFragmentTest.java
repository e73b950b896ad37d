package com.branonia.eioboard.ui.fragments;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import boardserver.BoardServer;

import com.branonia.eioboard.BoardFixture;
import com.branonia.eioboard.EIOBoardMain;
import com.branonia.eioboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

	private BoardServer server;
	private EIOBoardMain main;

	@Before
	public void setUp() throws Exception {
		server = BoardFixture.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void showsVersionsAndLicences() throws Exception {
		server.update("UPDATE InterfaceVersion SET VersionNumber = '9.0.80' WHERE InterfaceSys = 4");
		BoardFixture.signedInBoard(server);
		main = Robolectric.buildActivity(EIOBoardMain.class).setup().get();
		((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(null, 8, 0);
		waitFor(() -> main.findViewById(R.id.about_app_version) != null);
		assertEquals("1.0.0", text(R.id.about_app_version));
		assertEquals("9.0.80", text(R.id.about_db_version));

		main.findViewById(R.id.about_open_source).performClick();
		waitFor(() -> main.findViewById(R.id.license_text) != null);
		String licences = text(R.id.license_text);
		assertTrue(licences, licences.startsWith("EIOBoard uses the following open source software."));
		assertTrue(licences, licences.contains("Licensed under the Apache License, Version 2.0.")
				&& licences.contains("\n\nGoogle Play services"));
	}
}
