package com.branonia.eioboard;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EIOBoardWelcomeTest {

	@Test
	public void startsWithItsSignInViews() {
		EIOBoardWelcome welcome = Robolectric.buildActivity(EIOBoardWelcome.class).setup().get();
		assertNotNull(welcome.findViewById(R.id.welcome_usrn));
		assertNotNull(welcome.findViewById(R.id.welcome_pswd));
		assertNotNull(welcome.findViewById(R.id.welcome_remember));
		assertNotNull(welcome.findViewById(R.id.welcome_login));
	}
}
