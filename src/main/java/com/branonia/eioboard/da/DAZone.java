/*
 * Parses the ZoneSys integer nested in the response's Table element.
 */
package com.branonia.eioboard.da;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

public class DAZone {
	
	@Element
	@Path("Table")
	private int ZoneSys;
	
	public int getZoneSys()
	{
		return this.ZoneSys;
	}
}
