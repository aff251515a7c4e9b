/*
 * Tests the overview map tab. It covers the college markers and a shade overlay that masks
 * everything beyond 3000 m of a fix. It also covers taps that open the post lists, the locator
 * button, and loading posts into a clusterer. The overlays are found by class, and the fragment's
 * marker, tap and zoom handlers are called directly. settle runs the main looper and then the
 * map's scroll animation, since no draw pass drives it here.
 */
package com.talrivia.upapp.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.College;
import com.talrivia.upapp.ui.MainActivity_;
import com.talrivia.upapp.ui.PostNearbyActivity_;
import com.talrivia.upapp.ui.TaggedPostListActivity_;
import com.talrivia.upapp.ui.overlays.ShadeOverlay;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;

public class OverviewMapFragmentTest extends AppTestBase {

	@Test
	public void collegesShadeTapsLocatorAndPosts() {
		String userid = loggedIn();
		MainActivity_ a = Robolectric.buildActivity(MainActivity_.class).setup().get();
		final OverviewMapFragment f = (OverviewMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.tab_overview);
		MapView map = (MapView) f.getView().findViewById(R.id.mapview);
		FolderOverlay colleges = null;
		ShadeOverlay shade = null;
		RadiusMarkerClusterer clusterer = null;
		// Overlays are picked out by class; if a class repeats, the last one wins.
		for (Overlay o : map.getOverlays()) {
			if (o instanceof FolderOverlay) colleges = (FolderOverlay) o;
			if (o instanceof ShadeOverlay) shade = (ShadeOverlay) o;
			if (o instanceof RadiusMarkerClusterer) clusterer = (RadiusMarkerClusterer) o;
		}
		// raw/colleges.json; all masked while no place is visited
		assertEquals(4, colleges.getItems().size());
		// The first entry of the bundled list.
		Marker zju = (Marker) colleges.getItems().get(0);
		assertEquals("浙江大学", ((College) zju.getRelatedObject()).getName());
		GeoPoint p = zju.getPosition();
		// A marker in the masked area takes no tap: the handler returns false and starts nothing.
		assertFalse(f.onMarkerClick(zju, map));
		assertNull(shadowOf(a).getNextStartedActivity());

		// the first fix opens 3000 m around it and centres the map
		setLocation(p.getLatitude(), p.getLongitude());
		settle(map);
		assertTrue(p.distanceTo(map.getMapCenter()) < 100);
		// 0.026° of latitude is about 2.9 km and 0.028° about 3.1 km, bracketing the 3000 m edge.
		assertFalse(shade.isMasked(new GeoPoint(p.getLatitude() + 0.026, p.getLongitude())));
		assertTrue(shade.isMasked(new GeoPoint(p.getLatitude() + 0.028, p.getLongitude())));

		// Once unmasked, the marker tap is consumed and opens the college's post list with typeInt
		// 1 and its index 0 as tagSelection.
		assertTrue(f.onMarkerClick(zju, map));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TaggedPostListActivity_.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("typeInt", -1));
		assertEquals(0, i.getIntExtra("tagSelection", -1));

		// A tap 0.05°, about 5.6 km, away falls in the mask and opens nothing, while a tap at the
		// fix opens the nearby posts.
		f.singleTapConfirmedHelper(new GeoPoint(p.getLatitude() + 0.05, p.getLongitude()));
		assertNull(shadowOf(a).getNextStartedActivity());
		f.singleTapConfirmedHelper(p);
		assertEquals(PostNearbyActivity_.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		map.getController().setCenter(new GeoPoint(31.0, 121.0));
		// The locator brings the map back to the last fix from anywhere.
		a.findViewById(R.id.btn_locator).performClick();
		settle(map);
		assertTrue(p.distanceTo(map.getMapCenter()) < 100);

		final RadiusMarkerClusterer posts = clusterer;
		createPost(userid, "map", p.getLatitude(), p.getLongitude(), null);
		// The zoom handler triggers a post query, whose results reach the clusterer
		// asynchronously.
		f.onZoom(null);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !posts.getItems().isEmpty();
			}
		});
	}

	/** Runs the looper on, then the map's scroll animation (its draw pass does not run here). */
	private static void settle(MapView map) {
		// Runs everything the main looper has queued over the next two seconds of clock time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Advances the scroller so that getMapCenter reads the animation's target.
		map.computeScroll();
	}
}
