/*
 * Builds StatusViewAdapater from status lists fetched for group filters and checks its name
 * filter, its reset and generateDiff. The filter runs asynchronously, so its results are polled.
 */
package com.branonia.eioboard.ui.adapaters;

import static com.branonia.eioboard.BoardFixture.call;
import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.branonia.eioboard.BoardCase;
import com.branonia.eioboard.da.DAUser;
import com.branonia.eioboard.da.DAUserList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StatusViewAdapaterTest extends BoardCase {

	/** The users of a group filter (0 all, 10 Sales, 11 Support), each numbered within it. */
	private ArrayList<DAUser> users(int group) {
		// call blocks until getStatusList's callback delivers the list.
		return ((DAUserList) call(cb -> board.getStatusList(group, cb))).getUserList();
	}

	private static String names(StatusViewAdapater adapter) {
		String names = "";
		for (int i = 0; i < adapter.getCount(); i++)
			names += ((DAUser) adapter.getItem(i)).getFullName() + "|";
		return names;
	}

	@Test
	public void filtersAndResetsByName() {
		StatusViewAdapater adapter = new StatusViewAdapater(users(0));
		// Filtering runs off the calling thread, so the result is polled instead of read at once.
		adapter.getFilter().filter("o");
		waitFor(() -> names(adapter).equals("Carol Davis|Bob Jones|Dan O'Neil|"));
		adapter.getFilter().filter("smith");
		// Lowercase "smith" matches a capitalised surname, so matching ignores case.
		waitFor(() -> names(adapter).equals("Jane Smith|"));
		// Reset restores the whole list at once, with no wait.
		adapter.reset();
		assertEquals("Carol Davis|Bob Jones|Dan O'Neil|Jane Smith|", names(adapter));
	}

	@Test
	public void diffAddsAndRemovesUsersKeepingTheShownOnes() {
		ArrayList<DAUser> support = users(11);
		StatusViewAdapater adapter = new StatusViewAdapater(support);
		DAUser carol = support.get(0);
		// Moving from the Support list to the full list adds the missing users in order.
		adapter.generateDiff(users(0));
		assertEquals("Carol Davis|Bob Jones|Dan O'Neil|Jane Smith|", names(adapter));
		// The user already shown stays the same object rather than being replaced by the newly
		// fetched copy.
		assertSame(carol, adapter.getItem(0));
		adapter.generateDiff(users(10));
		// Moving to the Sales filter removes the users who are not in that group.
		assertEquals("Bob Jones|Jane Smith|", names(adapter));
	}
}
