/*
 * Holds the available statuses, with each unwrapped, repeated Table element parsed into one
 * DAStatus.
 */
package com.branonia.eioboard.da;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class DAStatusList{

	@ElementList(inline=true, entry="Table", type=DAStatus.class)
	private ArrayList<DAStatus> availableStatuses;

	public ArrayList<DAStatus> getStatusList() {
		return availableStatuses;
	}
}
