// Replacement for the osmdroid bonuspack MapEventsOverlay (not served anywhere): hands taps and long presses to a MapEventsReceiver.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Draws nothing. Added first, it gets only the taps no other overlay took.
 */
public class MapEventsOverlay extends Overlay {

	private final MapEventsReceiver mReceiver;

	public MapEventsOverlay(Context context, MapEventsReceiver receiver) {
		super(context);
		mReceiver = receiver;
	}

	@Override
	protected void draw(Canvas c, MapView mapView, boolean shadow) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		return mReceiver.singleTapConfirmedHelper(toGeoPoint(e, mapView));
	}

	@Override
	public boolean onLongPress(MotionEvent e, MapView mapView) {
		return mReceiver.longPressHelper(toGeoPoint(e, mapView));
	}

	private GeoPoint toGeoPoint(MotionEvent e, MapView mapView) {
		return (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
	}
}
