/*
 * Parses the SessionSys integer nested in the response's Table element.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

public class DASession {
	
	@Element
	@Path("Table")
	private int SessionSys;
	
	public int getSessionSys() {
		return SessionSys;
	}
}
