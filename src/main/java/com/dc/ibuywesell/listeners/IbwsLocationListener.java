/*
 * Callback that receives a location with name and code, or an error id.
 */
package com.dc.ibuywesell.listeners;

import android.location.Location;

public interface IbwsLocationListener {
	public void setLocationInfo(Location myLocation, String locationName, String locationCode);
	public void locationError(int errorId);
}
