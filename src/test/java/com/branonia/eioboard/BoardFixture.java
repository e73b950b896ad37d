package com.branonia.eioboard;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import boardserver.BoardServer;

import com.branonia.eioboard.da.DAActiveUser;
import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.da.DAColumnCategoryList;
import com.branonia.eioboard.da.DAColumnFormatList;
import com.branonia.eioboard.da.DAColumnList;
import com.branonia.eioboard.da.DACustomerLocationList;
import com.branonia.eioboard.da.DAGroupList;
import com.branonia.eioboard.da.DAInterfaceVersion;
import com.branonia.eioboard.da.DAMobileCarrierList;
import com.branonia.eioboard.da.DASecurityObjectList;
import com.branonia.eioboard.da.DASession;
import com.branonia.eioboard.da.DAStatusList;
import com.branonia.eioboard.da.DAVersionInfo;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServer;
import com.branonia.eioboard.net.EIOBoardServerException;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Starts the board server stand-in and builds the board that a licensed sign-in would have built:
 * DABoard.loginCheck, then the downloads the splash screen makes after the licence check, then
 * DABoard.saveToCache. No licence key is made: the check itself is left to the app.
 */
public final class BoardFixture {

	public static final String USER = "jsmith";
	public static final String PASSWORD = "Board#101";

	private BoardFixture() {}

	/** A fresh stand-in with its seed data, and the app's eio_server setting pointed at it. */
	public static BoardServer startServer() throws Exception {
		BoardServer server = BoardServer.start(0);
		PreferenceManager.getDefaultSharedPreferences(EIOBoard.getInstance()).edit()
				.putString("eio_server", server.getUrl()).commit();
		return server;
	}

	/** Idles the main looper until the condition holds, failing after 20 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("Timed out waiting");
	}

	/** Runs one request of the app's and answers its result, failing on an error. */
	public static Object call(Consumer<EIOBoardCallback> request) {
		final Object[] result = new Object[2];
		request.accept(new EIOBoardCallback() {
			@Override
			public void onCallbackComplete(Object returnObject) {
				result[0] = returnObject;
				result[1] = Boolean.TRUE;
			}

			@Override
			public void onCallbackError(EIOBoardServerException e) {
				result[0] = e;
				result[1] = Boolean.TRUE;
			}
		});
		waitFor(() -> result[1] != null);
		if (result[0] instanceof EIOBoardServerException)
			fail("Server error: " + ((EIOBoardServerException) result[0]).getMessage());
		return result[0];
	}

	/** Signs in as USER and builds, caches and activates the board behind the licence check. */
	public static DABoard signedInBoard(BoardServer server) {
		return signedInBoard(server, USER, PASSWORD);
	}

	public static DABoard signedInBoard(BoardServer server, String user, String password) {
		EIOBoard app = EIOBoard.getInstance();
		DABoard board = new DABoard(new EIOBoardServer(server.getUrl()));
		app.setActiveBoard(board);
		board.setCurrentUser((DAActiveUser) call(cb -> board.loginCheck(user, password, cb)));
		board.databaseInterfaceInfo = (DAInterfaceVersion) call(board::getDatabaseVersion);
		board.androidInterfaceInfo = (DAInterfaceVersion) call(board::getAndroidInterfaceVersion);
		board.versionInfo = (DAVersionInfo) call(board::getOrganizationSettings);
		board.securityObjects = ((DASecurityObjectList) call(board::getUserSecurity)).getSecurityObjects();
		board.mobileCarriers = ((DAMobileCarrierList) call(board::getMobileCarriers)).getMobileCarriers();
		board.mCurrentUser.setSessionSys(((DASession) call(board::getSessionSys)).getSessionSys());
		board.groupList = ((DAGroupList) call(board::getGroupList)).getGroupList();
		board.columns = ((DAColumnList) call(board::getCustomColumns)).getColumnList();
		board.columnCategories = ((DAColumnCategoryList) call(board::getColumnCategories)).getColumnCategories();
		board.columnFormats = ((DAColumnFormatList) call(board::getDataFormatTypes)).getColumnFormats();
		board.customerLocations = ((DACustomerLocationList) call(board::getCustomerLocations)).getCustomerLocations();
		board.statusList = ((DAStatusList) call(board::getAvailableStatuses)).getStatusList();
		board.saveToCache(app.getCacheDir());
		assertTrue(DABoard.hasCacheFile(app.getCacheDir()));
		return board;
	}
}
