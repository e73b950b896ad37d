/*
 * Checks that DAEncryption round-trips a string and refuses text it did not produce. It also
 * checks that an organization licence key that is empty or made up grants neither the Pictures
 * add-on nor the mobile licence after a real sign-in.
 */
package com.branonia.eioboard.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.branonia.eioboard.BoardCase;
import com.branonia.eioboard.BoardFixture;
import com.branonia.eioboard.da.DAActiveUser;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAEncryption;
import com.branonia.eioboard.net.EIOBoardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest extends BoardCase {

	public SecurityTest() {
		super(false);
	}

	@Test
	public void decryptsOnlyWhatItEncrypted() throws Exception {
		// The non-ASCII character checks that characters survive the round trip as well as ASCII
		// does.
		String secret = "Board#101 ü";
		String sealed = new DAEncryption().encryptString(secret);
		assertFalse(sealed.contains("Board"));
		assertEquals(secret, new DAEncryption().decryptString(sealed));
		// Three inputs DAEncryption must refuse: plain text, its own output with the last 8
		// characters cut off, and the same secret encrypted by an Encryption built with other key
		// bytes.
		String[] foreign = { "Board#101", sealed.substring(0, sealed.length() - 8),
				new Encryption("other".getBytes(), "other".getBytes()).encryptString(secret) };
		for (String text : foreign) {
			try {
				// Any exception counts as a refusal; returning normally fails the test.
				new DAEncryption().decryptString(text);
				fail("Decrypted " + text);
			} catch (Exception expected) {
				// refused
			}
		}
	}

	@Test
	public void licenceRefusesAMissingOrMadeUpKey() throws Exception {
		// The seed organization has no key; then two made-up ones (no key is made)
		for (String key : new String[] { "", "NOT-A-LICENCE-KEY", "QUJDREVGR0hJSktMTU5PUFFSU1RVVldYWVowMTIzNDU=" }) {
			// The statement has no WHERE clause, so every organization gets the key before each
			// sign-in.
			server.update("UPDATE Organization SET LicenseKey = ?", key);
			DABoard board = new DABoard(new EIOBoardServer(server.getUrl()));
			// BoardFixture.call turns the callback-style loginCheck into a direct return of the
			// signed-in user.
			board.setCurrentUser((DAActiveUser) BoardFixture.call(cb -> board.loginCheck(BoardFixture.USER, BoardFixture.PASSWORD, cb)));
			// The picture licence is checked both before and after validateMobileLicense, so a
			// failed validation cannot leave it turned on.
			assertFalse(board.isPicturesLicensed());
			assertFalse(board.validateMobileLicense());
			assertFalse(board.isPicturesLicensed());
		}
	}
}
