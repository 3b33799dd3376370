/*
 * Plain pair of a place name and its numeric code, with public fields and no behaviour.
 */
package com.dc.ibuywesell.entities;

public class PlaceItem {
	
	public String mPlaceName;
	public int mPlaceCode;
    
}
