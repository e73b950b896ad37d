/*
 * Represents one parsed point with its ZoneSys, PointOrder and coordinates, and converts the
 * coordinates to a Google Maps LatLng for map use.
 */
package com.branonia.eioboard.da;

import com.google.android.gms.maps.model.LatLng;

import org.simpleframework.xml.Element;

public class DAZonePoint {
	
	@Element
	private long PointSys;
	
	@Element
	private long ZoneSys;
	
	@Element
	private int PointOrder;
	
	@Element
	private double Latitude;
	
	@Element
	private double Longitude;
	
	public double getLatitude()
	{
		return this.Latitude;
	}
	
	public double getLongitude()
	{
		return this.Longitude;
	}
	
	public long getZoneSys()
	{
		return this.ZoneSys;
	}
	
	public long getPointSys()
	{
		return this.PointSys;
	}
	
	public int getPointOrder()
	{
		return this.PointOrder;
	}
	
	/**
	 * Builds a new LatLng on each call from the stored latitude and longitude.
	 */
	public LatLng getLatLng()
	{
		return new LatLng(this.Latitude, this.Longitude);
	}

}
