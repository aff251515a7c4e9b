// Replacement for the osmdroid bonuspack FolderOverlay (not served anywhere): a group of overlays drawn and tapped as one.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;

import java.util.List;

public class FolderOverlay extends Overlay {

	/** osmdroid's own overlay list; it draws the items and hands taps to the top one first. */
	protected final OverlayManager mItems = new OverlayManager(null);

	public FolderOverlay(Context context) {
		super(context);
	}

	public boolean add(Overlay item) {
		return mItems.add(item);
	}

	public List<Overlay> getItems() {
		return mItems;
	}

	@Override
	protected void draw(Canvas c, MapView mapView, boolean shadow) {
		// onDraw runs both passes of every item, so it is called once.
		if (!shadow) mItems.onDraw(c, mapView);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		return mItems.onSingleTapConfirmed(e, mapView);
	}
}
