/*
 * Exercises DABoard.checkSecurityObject first on a board with no server, swapping its
 * securityObjects list by hand, then on boards signed in through BoardFixture. The assertions show
 * that EBAdmin grants EBUpdateOthersStatus and EBMasterAdmin grants EBAdmin. The EBMasterAdmin
 * check itself also depends on the boolean and number arguments.
 */
package com.branonia.eioboard.da;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branonia.eioboard.BoardCase;
import com.branonia.eioboard.BoardFixture;
import com.branonia.eioboard.security.SecurityObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DABoardSecurityTest extends BoardCase {

	public DABoardSecurityTest() {
		super(false);
	}

	@Test
	public void adminAndMasterAdminBranches() throws Exception {
		// No server is attached, so only the fields set below affect the checks.
		DABoard board = new DABoard(null, false);
		// With no granted objects, even this lesser right is refused.
		assertFalse(board.checkSecurityObject(SecurityObject.EBUpdateOthersStatus, true, 1012));
		board.securityObjects = new ArrayList<Integer>(Arrays.asList(SecurityObject.EBUpdateOthersStatus.getSecurityObjectSys()));
		// Holding exactly the requested object passes whatever the other two arguments are.
		assertTrue(board.checkSecurityObject(SecurityObject.EBUpdateOthersStatus, false, 5));
		assertFalse(board.checkSecurityObject(SecurityObject.EBAdmin, true, 1012));
		board.securityObjects = new ArrayList<Integer>(Arrays.asList(SecurityObject.EBAdmin.getSecurityObjectSys()));
		assertTrue(board.checkSecurityObject(SecurityObject.EBUpdateOthersStatus, false, 5));
		assertFalse(board.checkSecurityObject(SecurityObject.EBMasterAdmin, true, 1012));
		board.securityObjects = new ArrayList<Integer>(Arrays.asList(SecurityObject.EBMasterAdmin.getSecurityObjectSys()));
		assertTrue(board.checkSecurityObject(SecurityObject.EBAdmin, false, 5));
		// Holding EBMasterAdmin is not enough for the EBMasterAdmin check when the flag is false
		// and the number is 5. It passes once the flag is true or the number is 1012.
		assertFalse(board.checkSecurityObject(SecurityObject.EBMasterAdmin, false, 5));
		assertTrue(board.checkSecurityObject(SecurityObject.EBMasterAdmin, true, 5));
		assertTrue(board.checkSecurityObject(SecurityObject.EBMasterAdmin, false, 1012));

		// A signed-in user's organization fills in -1, and the user's intranet flag wins.
		server.update("INSERT INTO UserSecurity (UserSys, SecurityObjectSys) VALUES (1, 1)");
		assertFalse(BoardFixture.signedInBoard(server).checkSecurityObject(SecurityObject.EBMasterAdmin, true, -1));
		// Only the user's Intranet column changes between the two sign-ins, yet the result flips
		// from false to true while the flag argument goes from true to false.
		server.update("UPDATE AppUser SET Intranet = TRUE WHERE UserSys = 1");
		assertTrue(BoardFixture.signedInBoard(server).checkSecurityObject(SecurityObject.EBMasterAdmin, false, -1));
	}
}
