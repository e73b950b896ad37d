/*
 * Renders every row of a ContactDetailAdapter into "label=value|" text to check which contact
 * fields it shows and how. It checks that internal and blocked fields stay hidden, that details
 * added later merge into the list, that rows sort by label, and that home fields appear only when
 * ShowHomeInfo is 1.
 */
package com.branonia.eioboard.ui.adapaters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branonia.eioboard.BoardCase;
import com.branonia.eioboard.EIOBoard;
import com.branonia.eioboard.R;
import com.branonia.eioboard.utils.DetailMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailAdapterTest extends BoardCase {

	/**
	 * Takes alternating keys and values; an odd count would fail on the missing last value.
	 */
	private static DetailMap map(String... pairs) {
		DetailMap map = new DetailMap();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	/** The rows as shown: property=value. */
	private static String rows(ContactDetailAdapter adapter) {
		// A parent lets getView inflate rows with proper layout parameters; no recycled view is
		// passed.
		FrameLayout parent = new FrameLayout(EIOBoard.getInstance());
		String rows = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, parent);
			rows += ((TextView) row.findViewById(R.id.contact_field)).getText() + "="
					+ ((TextView) row.findViewById(R.id.contact_field_value)).getText() + "|";
		}
		return rows;
	}

	@Test
	public void hidesBlockedFieldsAndHomeInfoUnlessShown() {
		String[] contact = {"ContactSys", "102", "FirstName", "Bob", "HomePhone", "5554010102", "HomeAddress", "34 Oak Avenue",
				"MobileCarrierSys", "2", "ContactPictureLocation", "bob.png", "Invisible", "false", "ShowHomeInfo", "0"};
		ContactDetailAdapter adapter = new ContactDetailAdapter(map(contact));
		// Only the first name shows: the number, carrier, picture location and visibility fields
		// are hidden, and so are the home fields while ShowHomeInfo is 0.
		assertEquals("First Name=Bob|", rows(adapter));
		adapter.addDetails(map("ContactSys", "102", "Department", "Sales", "HireDate", "2018-09-17T00:00:00",
				"EmergencyPhone", "5555010102", "AccountRep", "Globe"));
		// The added fields merge in and the rows sort by label. The hire date's timestamp shows as
		// month/day/year, while the other two added fields stay hidden.
		assertEquals("Department=Sales|First Name=Bob|HireDate=9/17/2018|", rows(adapter));
		// A hidden field is still kept in the adapter's map.
		assertEquals("Globe", adapter.getContactDetailMap().get("AccountRep"));

		// Sets the last pair's value, ShowHomeInfo, to 1; the home address then shows, and the
		// ten-digit home phone appears in its formatted form.
		contact[contact.length - 1] = "1";
		assertEquals("First Name=Bob|Home Address=34 Oak Avenue|Home Phone=(555) 401-0102|",
				rows(new ContactDetailAdapter(map(contact))));
	}
}
