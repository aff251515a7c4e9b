// Replacement for the osmdroid bonuspack Marker (not served anywhere): an icon at a map point that reports taps on it.
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * No info window is shown. A marker without an icon or a position draws nothing and takes no tap.
 */
public class Marker extends Overlay {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker, MapView mapView);
	}

	protected Drawable mIcon;
	protected GeoPoint mPosition;
	/** Anchor as fractions of the icon's width and height; the centre by default. */
	protected float mAnchorU = 0.5f;
	protected float mAnchorV = 0.5f;
	protected Object mRelatedObject;
	protected OnMarkerClickListener mOnMarkerClickListener;

	private final Point mPositionPixels = new Point();
	private final Rect mBounds = new Rect();

	public Marker(MapView mapView) {
		super(mapView.getContext());
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setPosition(GeoPoint position) {
		mPosition = position;
	}

	public GeoPoint getPosition() {
		return mPosition;
	}

	public void setAnchor(float anchorU, float anchorV) {
		mAnchorU = anchorU;
		mAnchorV = anchorV;
	}

	/** Info windows are not supported; the app passes null. */
	public void setInfoWindow(Object infoWindow) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setRelatedObject(Object relatedObject) {
		mRelatedObject = relatedObject;
	}

	public Object getRelatedObject() {
		return mRelatedObject;
	}

	/** Public so that a clusterer can draw its single markers. */
	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {
		if (shadow || !screenBounds(mapView, mBounds)) return;
		// The icon may be shared by several markers, so its bounds are set right before drawing.
		mIcon.setBounds(mBounds);
		mIcon.draw(c);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		if (!screenBounds(mapView, mBounds) || !mBounds.contains((int) e.getX(), (int) e.getY())) {
			return false;
		}
		return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(this, mapView);
	}

	/** The icon's rectangle on screen; false when there is nothing to draw. */
	private boolean screenBounds(MapView mapView, Rect out) {
		if (mIcon == null || mPosition == null) return false;
		mapView.getProjection().toPixels(mPosition, mPositionPixels);
		int w = mIcon.getIntrinsicWidth();
		int h = mIcon.getIntrinsicHeight();
		int left = mPositionPixels.x - (int) (w * mAnchorU);
		int top = mPositionPixels.y - (int) (h * mAnchorV);
		out.set(left, top, left + w, top + h);
		return true;
	}
}
