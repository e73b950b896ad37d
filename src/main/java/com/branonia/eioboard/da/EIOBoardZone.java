package com.branonia.eioboard.da;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class represents a zone/region drawn to the map. It is very different
 * from the Data Access Layer objects
 * @see DAContactZone
 *
 */
public class EIOBoardZone { 
	private PolygonOptions regionPolyOptions;
	private int regionInStatus;
	private int regionOutStatus;
	private Polygon regionPoly;
	/**
	 * Marker options, map markers and polygon points share indices; the update and remove methods
	 * use one position for all three.
	 */
	private List<MarkerOptions> regionMarkerOptions = new ArrayList<MarkerOptions>();
	private List<Marker> regionMarkers = new ArrayList<Marker>();
	private List<DAZonePoint> zonePoints;
	private int zoneSys = 0;
	private int contactZoneSys;
	private String zoneName;
	
//constructors
	public EIOBoardZone(){
		// No points yet; the first addRegionMarker draws the polygon with this opaque black
		// stroke.
		this.regionPolyOptions = new PolygonOptions();
		this.regionPolyOptions.strokeColor(Color.parseColor("#FF000000"));
	}//end constructor
	
	/**
	 * @param regionMarkerOptions List of marker options to build the
	 * region shape off of.
	 */
	public EIOBoardZone( List<MarkerOptions> regionMarkerOptions, int regionInStatus, int regionOutStatus){
		this.regionMarkerOptions = new ArrayList<MarkerOptions>(regionMarkerOptions);
		this.regionInStatus = regionInStatus;
		this.regionOutStatus = regionOutStatus;
		this.buildZone();
	}//end constructor
	
//non-constructor methods
	/**
	 * This method constructs the region- must be run
	 *  whenever the host region markers are adjusted
	 *
	 */
	private void buildZone(){
		// zonePoints is the source of truth: options added earlier are dropped and rebuilt from
		// it.
		this.regionMarkerOptions.clear();
		// Sorts the point list in place, ascending by point order, so vertices are joined in
		// stored order.
		Collections.sort(zonePoints, new Comparator<DAZonePoint>() {
		        @Override
		        public int compare(DAZonePoint lhs, DAZonePoint rhs) {
		        	return lhs.getPointOrder()<rhs.getPointOrder()?-1:1;
		        }
		    
		});
		// A fresh options object also drops the stroke set by the no-argument constructor; colors
		// are reapplied below.
		this.regionPolyOptions = new PolygonOptions();
		for(DAZonePoint point:this.zonePoints){
			this.regionMarkerOptions.add(new MarkerOptions().position(point.getLatLng()).draggable(true));
			this.regionPolyOptions.add(point.getLatLng());
		}
		DAStatus inStatus;
		// Status sys 0 is treated as "Do Nothing" and drawn white without a board lookup.
		if(regionInStatus==0){
			inStatus = new DAStatus(0, "Do Nothing", "FFFFFF", "",""); //TODO: move this
		}
		else{
			inStatus = DABoard.getInstance().getStatusBySys(regionInStatus);
		}
		// Color codes are stored without '#'; six hex digits parse as fully opaque.
		int color = Color.parseColor("#"+inStatus.getColorCode());
		this.regionPolyOptions.strokeColor(color);
		// 119<<24 is 0x77000000, so opaque white 0xFFFFFFFF becomes 0x88FFFFFF. An alpha below
		// 0x77 wraps, e.g. 0x10 becomes 0x99.
		color = color - (119<<24);//lowers the alpha channel for the fill
		this.regionPolyOptions.fillColor(color);
	}//end buildZone
	
	/**
	 * Rebuilds from zonePoints and draws. Clearing the list leaves any earlier markers on the map,
	 * so call destroyZone first.
	 */
	public void addMarkersToMap(GoogleMap mMap){
		this.buildZone(); //TODO: this makes things a little ghetto. Let's do this a little better
		this.regionMarkers.clear();
		//add the map marker to the location markers list
		for(MarkerOptions mOps: this.regionMarkerOptions){
			this.regionMarkers.add(mMap.addMarker(mOps));
		}//end for
		for(Marker m:this.regionMarkers){
			m.setVisible(false);
			m.setFlat(false);//TODO try to make this work
		}//end for
		// Hue 210 marks the last vertex. With no zone points this index is -1 and get throws.
		this.regionMarkers.get(this.regionMarkers.size()-1).setIcon(BitmapDescriptorFactory.defaultMarker(210));
		//create the zone's poly
		this.regionPoly = mMap.addPolygon(this.regionPolyOptions);
	}//end addMarkersToMap
	
	/**
	 * Applies to the drawn polygon if present, otherwise to the options so the next addPolygon
	 * picks the colors up.
	 */
	public void updatePolyColors(){
		DAStatus inStatus;
		if(regionInStatus==0){
			inStatus = new DAStatus(0, "Do Nothing", "FFFFFF", "",""); //TODO: move this
		}
		else{
			inStatus = DABoard.getInstance().getStatusBySys(regionInStatus);
		}
		int color = Color.parseColor("#"+inStatus.getColorCode());
		if(this.regionPoly!=null)
			this.regionPoly.setStrokeColor(color);
		else regionPolyOptions.strokeColor(color);
		color = color - (119<<24);//lowers the alpha channel for the fill
		if(this.regionPoly!=null)
			this.regionPoly.setFillColor(color);
		else regionPolyOptions.fillColor(color);
	}
	
	public void regionHideMarkers(){
		for(Marker m: this.regionMarkers){
			m.setVisible(false);
		}//end for
	}//end regionHideMarkers
	
	public void regionShowMarkers(){
		for(Marker m: this.regionMarkers){
			m.setVisible(true);
		}
	}//end regionShowMarkers
	
	/**
	 * Removes the markers and regionPoly from the map
	 * by calling the .remove() method for each of them.
	 */
	public void destroyZone(){
		for(Marker m: this.regionMarkers){
			m.remove();
		}//end for
		//delete the poly
		if(this.regionPoly!=null)
			this.regionPoly.remove();
	}//end destroyZone
	
	
	public List<Marker> getRegionMarkers(){
		return this.regionMarkers;
	}//end getRegionMarkers
	
	public List<MarkerOptions> getRegionMarkerOptions(){
		return this.regionMarkerOptions;
	}//end getRegionMarkerOptions
	
	public void initializeNewZone(GoogleMap mMap){
		this.regionMarkerOptions = new ArrayList<MarkerOptions>();
	}//end initializeNewZone
	
	/**
	 * @param pos Position in the markerOptionsList.
	 * @param posL The new LatLng to set the marker & marker
	 *  options to.
	 */
	public void updateRegionMarker(int pos, LatLng posL){
		//update the marker
		Marker currMarker = this.regionMarkers.get(pos);
		currMarker.setPosition(posL);
		
		//update the marker options
		this.regionMarkerOptions.get(pos).position(currMarker.getPosition());
		
		//update the poly
		List<LatLng> polyPoints = this.regionPoly.getPoints();
		// getPoints returns a snapshot, so the edited list must be written back with setPoints.
		polyPoints.set(pos, currMarker.getPosition());
		if(pos==0) polyPoints.set(polyPoints.size()-1, currMarker.getPosition());
		this.regionPoly.setPoints(polyPoints);
	}//end updateRegionMarker
	
	public void updateRegionMarker(int pos, Marker m){
		//update the marker
		this.regionMarkers.set(pos, m);
		
		//update the marker options
		this.regionMarkerOptions.get(pos).position(m.getPosition());
		
		//update the poly
		List<LatLng> polyPoints = this.regionPoly.getPoints();
		polyPoints.set(pos, m.getPosition());
		// The last point is kept as a closing copy of the first, so moving vertex 0 moves it too.
		if(pos==0) polyPoints.set(polyPoints.size()-1, m.getPosition());
		this.regionPoly.setPoints(polyPoints);
	}//end updateRegionMarker
	
	private void colorLastMarker(){
		if(this.regionMarkers.size()==1)
			this.regionMarkers.get(0).setIcon(BitmapDescriptorFactory.defaultMarker(210));
		else if(this.regionMarkers.size()>=2){
			this.regionMarkers.get(this.regionMarkers.size()-2).setIcon(BitmapDescriptorFactory.defaultMarker());
			this.regionMarkers.get(this.regionMarkers.size()-1).setIcon(BitmapDescriptorFactory.defaultMarker(210));
		}
	}//end colorLastMarker
	
	public void addRegionMarker(MarkerOptions mOps,GoogleMap mMap){
		this.regionMarkerOptions.add(mOps);
		Marker m = mMap.addMarker(mOps);
		m.setFlat(false);//TODO make this work
		this.regionMarkers.add(m);
		if(this.regionPoly==null){
			this.regionPolyOptions = this.regionPolyOptions.add(mOps.getPosition());
			this.regionPoly = mMap.addPolygon(this.regionPolyOptions);
		}
		else{
			List<LatLng> polyPoints = this.regionPoly.getPoints();
			if(polyPoints.size()<2){
				polyPoints.add(mOps.getPosition());
			}
			else{
				// Inserted before the closing copy of the first vertex, e.g. [A,B,A] plus C gives
				// [A,B,C,A].
				polyPoints.add(polyPoints.size()-1, mOps.getPosition());
			}
			this.regionPoly.setPoints(polyPoints);
		}
		this.colorLastMarker();
	}//end addRegionMarker(MarkerOptions mOps)
	
	/**
	 * @param pos The index of the marker to be removed from the
	 * marker list
	 */
	public void removeRegionMarker(int pos){
		this.regionMarkerOptions.remove(pos);
		this.regionMarkers.remove(pos);
		List<LatLng> polyPoints = this.regionPoly.getPoints();
		// Two or fewer points left: the polygon is removed and options reset, so the next
		// addRegionMarker redraws from scratch.
		if(polyPoints.size()<=2){
			this.regionPoly.remove();
			this.regionPolyOptions = new PolygonOptions();
			this.regionPolyOptions.strokeColor(Color.parseColor("#FF000000"));
			this.regionPoly = null;
		}//end if
		else{
			polyPoints.remove(pos);
			// Removing vertex 0 also drops the trailing copy of the old first vertex.
			if(pos==0&&polyPoints.size()>1) polyPoints.remove(polyPoints.size()-1);
			this.regionPoly.setPoints(polyPoints);
		}//end else
		this.colorLastMarker();
	}//end removeRegionMarker
	
	public Polygon getRegionPoly(){
		return this.regionPoly;
	}//end getRegionPoly
	
	/**
	 * Built off of the ray tracing algorithm to test whether a point is
	 * inside a polygon.
	 * Essentially, this checks if a horizontal line drawn through the point
	 * cuts across each of the polygon's edges an odd number of times.
	 * If x,y is on a horizontal point though, it probably won't work.
	 * @param testPoint the point to check whether it's in the polygon
	 * @return whether the testPoint is or is not in the polygon.
	 */
	public boolean contains(LatLng testPoint){
		// Longitude is the x axis and latitude the y axis; each edge crossed above the point flips
		// the result, so an odd count means inside.
		boolean contains = false;
		List<LatLng> points = this.regionPoly.getPoints();
		int j = points.size()-1;
		for(int i=0;i<points.size();j=i++){
			// The longitudes must lie on opposite sides of the test point, so they differ and the
			// division never divides by zero.
			if((points.get(i).longitude>testPoint.longitude)!=(points.get(j).longitude>testPoint.longitude)&&testPoint.latitude<((points.get(j).latitude-points.get(i).latitude)*(testPoint.longitude-points.get(i).longitude)/(points.get(j).longitude-points.get(i).longitude)+points.get(i).latitude)){
				contains = !contains;
			}
		}
		
		return contains;
	}//end contains
	
	/**
	 * Red stroke while colliding, otherwise the in-status color, or black when the lookup returns
	 * null. Requires a drawn polygon.
	 */
	public void setColliding(boolean collideState){
		DAStatus inStatus = DABoard.getInstance().getStatusBySys(this.regionInStatus);
		int color;
		if (collideState){
			color = Color.parseColor("#FFFF0000");
		}
		else{
			if(inStatus!=null)
				color = Color.parseColor("#"+inStatus.getColorCode());
			else
				color = Color.parseColor("#FF000000");
		}
		this.regionPoly.setStrokeColor(color);
	}//end setColliding
	
	public static EIOBoardZone fromContactZone(DAContactZone contactZone){
		EIOBoardZone newZone = new EIOBoardZone();
		newZone.setZonePoints(contactZone.getPointList().getZonePoints());
		newZone.setZoneSys(contactZone.getZoneSys());
		newZone.setRegionOutStatus(contactZone.getOutOfZoneStatusSys());
		newZone.setRegionInStatus(contactZone.getStatusSys());
		newZone.setContactZoneSys(contactZone.getContactZoneSys());
		newZone.setZoneName(contactZone.getZoneName());
		return newZone;
	}//end fromContactZone
	
//getters&setters
	public List<DAZonePoint> getZonePoints() {
		return this.zonePoints;
	}//end getZonePoints

	public void setZonePoints(List<DAZonePoint> zonePoints) {
		this.zonePoints = zonePoints;
	}//end setZonePoints

	public int getZoneSys() {
		return this.zoneSys;
	}//end getZoneSys

	public void setZoneSys(int zoneSys) {
		this.zoneSys = zoneSys;
	}//end setZoneSys

	public int getRegionOutStatus() {
		return this.regionOutStatus;
	}//end getRegionOutStatus

	public void setRegionOutStatus(int regionOutStatus) {
		this.regionOutStatus = regionOutStatus;
	}//end setRegionOutStatus

	public int getRegionInStatus() {
		return this.regionInStatus;
	}//end getRegionInStatus

	public void setRegionInStatus(int regionInStatus) {
		this.regionInStatus = regionInStatus;
	}//end setRegionInStatus

	public int getContactZoneSys() {
		return this.contactZoneSys;
	}//end getContactZoneSys

	public void setContactZoneSys(int contactZoneSys) {
		this.contactZoneSys = contactZoneSys;
	}//end setContactZoneSys

	public String getZoneName() {
		return this.zoneName;
	}//end getZoneName

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}//end setZoneName

	public boolean needsZoneInfo() {
		// -1 marks a status not chosen yet; a null or empty name also counts as missing.
		if(this.regionInStatus==-1||this.regionOutStatus==-1||this.zoneName==null||zoneName.isEmpty()) return true;
		return false;
	}//end needsZoneInfo
}//end class EIOBoardZone
