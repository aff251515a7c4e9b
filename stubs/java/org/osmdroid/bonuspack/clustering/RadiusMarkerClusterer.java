// Replacement for the osmdroid bonuspack RadiusMarkerClusterer (not served anywhere): markers close on screen are drawn as one counted icon.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups are made again when the zoom level changes and after invalidate(). A group of one draws
 * its marker; a bigger group draws the cluster icon, centred on its first marker, with the count.
 * Taps reach the single markers only.
 */
public class RadiusMarkerClusterer extends Overlay {

	/** Markers within this distance on screen of a group's first marker join that group. */
	protected int mRadiusInPixels = 100;

	protected final ArrayList<Marker> mItems = new ArrayList<Marker>();
	protected Bitmap mClusterIcon;

	private final Paint mTextPaint;
	private List<List<Marker>> mClusters = new ArrayList<List<Marker>>();
	private int mClusteredZoom = -1;
	private final Point mPoint = new Point();
	private final Point mOther = new Point();

	public RadiusMarkerClusterer(Context context) {
		super(context);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(15 * mScale);
		mTextPaint.setFakeBoldText(true);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setIcon(Bitmap icon) {
		mClusterIcon = icon;
	}

	public void add(Marker marker) {
		mItems.add(marker);
	}

	public List<Marker> getItems() {
		return mItems;
	}

	/** The groups are made again at the next draw. */
	public void invalidate() {
		mClusteredZoom = -1;
	}

	@Override
	protected void draw(Canvas c, MapView mapView, boolean shadow) {
		if (shadow) return;
		Projection pj = mapView.getProjection();
		if (mClusteredZoom != pj.getZoomLevel()) {
			mClusters = cluster(pj);
			mClusteredZoom = pj.getZoomLevel();
		}
		for (List<Marker> group : mClusters) {
			if (group.size() == 1) {
				group.get(0).draw(c, mapView, false);
			} else if (mClusterIcon != null) {
				pj.toPixels(group.get(0).getPosition(), mPoint);
				c.drawBitmap(mClusterIcon, mPoint.x - mClusterIcon.getWidth() / 2,
						mPoint.y - mClusterIcon.getHeight() / 2, null);
				float textY = mPoint.y - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
				c.drawText(String.valueOf(group.size()), mPoint.x, textY, mTextPaint);
			}
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		for (List<Marker> group : mClusters) {
			if (group.size() == 1 && group.get(0).onSingleTapConfirmed(e, mapView)) return true;
		}
		return false;
	}

	private List<List<Marker>> cluster(Projection pj) {
		List<List<Marker>> clusters = new ArrayList<List<Marker>>();
		ArrayList<Marker> left = new ArrayList<Marker>(mItems);
		while (!left.isEmpty()) {
			Marker first = left.remove(0);
			List<Marker> group = new ArrayList<Marker>();
			group.add(first);
			pj.toPixels(first.getPosition(), mPoint);
			for (int i = left.size() - 1; i >= 0; i--) {
				GeoPoint p = left.get(i).getPosition();
				pj.toPixels(p, mOther);
				double dx = mOther.x - mPoint.x;
				double dy = mOther.y - mPoint.y;
				if (dx * dx + dy * dy <= mRadiusInPixels * mRadiusInPixels) {
					group.add(left.remove(i));
				}
			}
			clusters.add(group);
		}
		return clusters;
	}
}
