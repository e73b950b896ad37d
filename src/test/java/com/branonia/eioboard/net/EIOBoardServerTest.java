/*
 * Runs the same three failing calls through EIOBoardServer, both in place (callMethod) and in the
 * background (callMethodAsync), and checks the exception each one hands to onCallbackError. An
 * unreachable address, a server-side fault and an answer that does not fit the requested type each
 * produce their own error code and message.
 */
package com.branonia.eioboard.net;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branonia.eioboard.BoardCase;
import com.branonia.eioboard.da.DAInterfaceVersion;
import com.branonia.eioboard.da.DANoteCount;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a call, run in place or as a NetworkTask, turns each kind of failure into an error. */
@RunWith(RobolectricTestRunner.class)
public class EIOBoardServerTest extends BoardCase {

	public EIOBoardServerTest() {
		super(false);
	}

	@Test
	public void noServerFaultAndUnreadableAnswerBecomeErrors() {
		for (boolean async : new boolean[] { false, true }) {
			// Nothing listens on port 1, so the connection fails and is reported as 408.
			EIOBoardServerException e = error(async, "http://127.0.0.1:1", "Exec eb_GetVersion @InterfaceSys=4", DAInterfaceVersion.class);
			assertEquals(408, e.getErrorCode());
			assertEquals("Unable to communicate with the server", e.getMessage());

			// The server answers with a fault for an unknown procedure. It arrives as an
			// EIOBoardAPIException carrying code 204, the server's message and the called method's
			// name.
			e = error(async, server.getUrl(), "Exec eb_NoSuch @InterfaceSys=4", DAInterfaceVersion.class);
			assertEquals(204, e.getErrorCode());
			assertEquals("Could not find stored procedure 'eb_NoSuch'.", e.getMessage());
			assertEquals("SQLLoadData", ((EIOBoardAPIException) e).getMethod());

			// A version row read as a note count lacks the NoteCount it needs.
			e = error(async, server.getUrl(), "Exec eb_GetVersion @InterfaceSys=4", DANoteCount.class);
			// A parse failure is reported as 882, with the parser's detail after the fixed prefix.
			assertEquals(882, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().startsWith("Unexpected return format"));
			assertEquals("SQLLoadData", ((EIOBoardAPIException) e).getMethod());
		}
	}

	/**
	 * Sends the SQL through SQLLoadData and waits for either callback, failing unless an
	 * EIOBoardServerException arrived.
	 */
	private static EIOBoardServerException error(boolean async, String url, String sql, Class<?> type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bytSQLString", sql);
		// A one-element array lets the anonymous callback store its result, since a captured local
		// cannot be reassigned.
		final Object[] result = new Object[1];
		EIOBoardCallback callback = new EIOBoardCallback() {
			@Override
			public void onCallbackComplete(Object returnObject) {
				// A success is stored as a string so the instanceof assertion fails with a message
				// that shows what came back.
				result[0] = "answered " + returnObject;
			}

			@Override
			public void onCallbackError(EIOBoardServerException e) {
				result[0] = e;
			}
		};
		if (async)
			new EIOBoardServer(url).callMethodAsync("SQLLoadData", params, type, callback);
		else
			new EIOBoardServer(url).callMethod("SQLLoadData", params, type, callback);
		// Needed for the background path; in the in-place path result[0] may already be set.
		waitFor(() -> result[0] != null);
		assertTrue(String.valueOf(result[0]), result[0] instanceof EIOBoardServerException);
		return (EIOBoardServerException) result[0];
	}
}
