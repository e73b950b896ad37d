package com.branonia.eioboard;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import boardserver.BoardServer;

import com.branonia.eioboard.da.DABoard;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * The base of the tests that use the board server stand-in: a fresh stand-in for each test and, unless
 * the test asks for the stand-in only, the board a sign-in built on it (BoardFixture.signedInBoard);
 * then the queries of its data and the ways into the main screen that the tests share.
 */
public abstract class BoardCase {

	protected BoardServer server;
	protected DABoard board;
	protected EIOBoardMain main;
	private final boolean signIn;

	protected BoardCase() {
		this(true);
	}

	/** With signIn false the stand-in only: the test signs in itself, if at all. */
	protected BoardCase(boolean signIn) {
		this.signIn = signIn;
	}

	@Before
	public void startBoard() throws Exception {
		server = BoardFixture.startServer();
		if (signIn)
			board = BoardFixture.signedInBoard(server);
	}

	@After
	public void stopBoard() {
		server.stop();
	}

	/** The stand-in's rows for the query; an SQL error fails the test. */
	protected List<Map<String, Object>> rows(String sql, Object... params) {
		try {
			return server.query(sql, params);
		} catch (SQLException e) {
			throw new AssertionError(e);
		}
	}

	protected int count(String sql, Object... params) {
		return rows(sql, params).size();
	}

	/** Holds once the query answers this many rows. */
	protected BooleanSupplier counts(String sql, int expected) {
		return () -> count(sql) == expected;
	}

	protected EIOBoardMain startMain() {
		return main = Robolectric.buildActivity(EIOBoardMain.class).setup().get();
	}

	/** Taps this row of the main screen's navigation drawer. */
	protected void tapRow(int row) {
		ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
		drawer.performItemClick(drawer.getChildAt(row), row, row);
	}

	/** Starts the main screen, taps this drawer row and answers the view with this id once it shows. */
	protected <T extends View> T openRow(int row, int id) {
		startMain();
		tapRow(row);
		waitFor(() -> main.findViewById(id) != null);
		return main.findViewById(id);
	}

	/** The status form as the app reaches it: My Info in the main screen's drawer, then its update button. */
	protected EIOBoardDetails statusForm() {
		tapRow(2);
		waitFor(() -> main.findViewById(R.id.btn_update_status) != null && main.findViewById(R.id.btn_update_status).isEnabled());
		main.findViewById(R.id.btn_update_status).performClick();
		return Robolectric.buildActivity(EIOBoardDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	protected String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
