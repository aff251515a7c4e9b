package com.talrivia.upapp.ui.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Shades the map, except the circles of RADIUS metres around the points added (places visited).
 */
public class ShadeOverlay extends Overlay {

	/** radius of an open circle, in metres */
	private static final int RADIUS = 3000;

	private List<GeoPoint> mPoints = new ArrayList<GeoPoint>();
	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	private Point mPoint = new Point();

	public ShadeOverlay(Context context, MapView mapView) {
		super(context);
		mPaint.setColor(Color.argb(160, 80, 80, 80));
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void addPoint(GeoPoint point) {
		mPoints.add(point);
	}

	/** true unless the point lies within RADIUS of a point added */
	public boolean isMasked(GeoPoint point) {
		for (GeoPoint p : mPoints) {
			if (p.distanceTo(point) <= RADIUS) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection pj = mapView.getProjection();
		float equatorRadius = pj.metersToEquatorPixels(RADIUS);

		mPath.reset();
		for (GeoPoint p : mPoints) {
			pj.toPixels(p, mPoint);
			// metres per pixel shrink with cos(latitude) in the Mercator projection
			float r = (float) (equatorRadius / Math.cos(Math.toRadians(p.getLatitude())));
			mPath.addCircle(mPoint.x, mPoint.y, r, Path.Direction.CW);
		}

		canvas.save();
		canvas.clipPath(mPath, Region.Op.DIFFERENCE);
		canvas.drawPaint(mPaint);
		canvas.restore();
	}
}
