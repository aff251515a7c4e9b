// Replacement for the osmdroid bonuspack MapEventsReceiver (not served anywhere): gets the map point of a tap or long press.
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.util.GeoPoint;

public interface MapEventsReceiver {

	/** @return true when the tap was handled */
	boolean singleTapConfirmedHelper(GeoPoint p);

	/** @return true when the long press was handled */
	boolean longPressHelper(GeoPoint p);
}
