/*
 * Shows an osmdroid map that follows the device location, turns a heading arrow with the
 * orientation sensor, plots college markers, and clusters nearby posts fetched from the server
 * whenever the view zooms or moves far enough. onCreate loads the colleges and the sensor, and
 * onActivityCreated then registers the location listener, builds the overlays and sets up the map,
 * in that order. Location updates move the arrow and feed points to the shade overlay, whose
 * masked area blocks college taps and map taps. The sensor listener runs only between onResume and
 * onPause, while the location listener stays registered until onDestroy.
 */
package com.talrivia.upapp.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talrivia.upapp.R;
import com.talrivia.upapp.UPApp;
import com.talrivia.upapp.dao.CollegeDao;
import com.talrivia.upapp.domain.College;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.ui.PostNearbyActivity_;
import com.talrivia.upapp.ui.TaggedPostListActivity_;
import com.talrivia.upapp.ui.overlays.ShadeOverlay;
import com.talrivia.upapp.utils.LocationClient;
import com.talrivia.upapp.utils.UPPrefs_;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DirectedLocationOverlay;

@EFragment
public class OverviewMapFragment extends Fragment implements  
	SensorEventListener, MapEventsReceiver, MapListener, Marker.OnMarkerClickListener {

	@Pref UPPrefs_ mPrefs;
	
	private MapView mMapView;
	private IMapController mMapController;
	private ShadeOverlay mShadeOverlay;
	private DirectedLocationOverlay mMyLocationOverlay;
	private RadiusMarkerClusterer mPostMarkers;
	private FolderOverlay mCollegeMarkers;
	private Marker mMessageMarker;
	/**
	 * Bounding box at the time of the last scroll-triggered query, used as the baseline for
	 * measuring how far the map has since moved.
	 */
	private BoundingBoxE6 mMapBounding;
	/**
	 * Makes only the first location fix animate the map to the user.
	 */
	private boolean mFirstLocate = true;
	private List<College> mColleges;
	/**
	 * Last location handed to the shade overlay; new fixes are added only when they are more than
	 * 50 m from it.
	 */
	private Location mLocation;
	
	//陀螺仪
	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * Last heading applied to the arrow, in degrees, kept within -180 to 180.
	 */
	private float mAngle;
	private long mLastTime = 0;
	/**
	 * Minimum milliseconds between two applied heading updates.
	 */
	private final int TIME_SENSOR = 100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initColleges();
		
		// 获取传感器管理器的实例
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	/**
	 * The bundled JSON list is the default; if the DAO table holds any rows they replace it
	 * entirely, and an empty table keeps the bundled list. The same list object is kept, which
	 * onMarkerClick later searches with indexOf.
	 */
	void initColleges(){
		//read presaved data
		Type listType = new TypeToken<List<College>>(){}.getType();
		mColleges = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.colleges)), listType);
		CollegeDao collegeDao = UPApp.sDaoSession.getCollegeDao();
		List<College> results = collegeDao.queryBuilder().list();
		if(results.size() > 0){
			mColleges.clear();
			mColleges.addAll(results);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_overview_map, null);
		mMapView = (MapView)v.findViewById(R.id.mapview);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// enableMyLocation must come before setUpMap, which reads mLocationClient to pick the
		// starting center.
		enableMyLocation();
		addOverlays();
		setUpMap();		
	}
	
	private void setUpMap() {

		mMapView.setMultiTouchControls(true);

		//Use delayed map listener
		mMapView.setMapListener(new DelayedMapListener(this));
		// Zoom is clamped to 12–15 and starts at 13.
		mMapView.setMaxZoomLevel(15);
		mMapView.setMinZoomLevel(12);

		mMapController = mMapView.getController();
		mMapController.setZoom(13);

		if (mLocationClient.getCurrentLocation() != null) {
			Location loc = mLocationClient.getCurrentLocation();
			mMapController.setCenter(new GeoPoint(loc.getLatitude(), loc.getLongitude()));
		} else {
			// Fixed fallback center used when no location is known yet.
			mMapController.setCenter(new GeoPoint(39.916670, 116.416670)); 
		}
	}
	
	//Set overlays meet the requirements
	protected void addOverlays() {

		// receive map events
		MapEventsOverlay overlay = new MapEventsOverlay(getActivity(), this);
		// Inserted at index 0 so it lies beneath the markers and the shade, which get touch events
		// before it.
		mMapView.getOverlays().add(0, overlay);

		//my location overlay
		addMyLocationOverlay();
		
		//mapping posts
		mPostMarkers = new RadiusMarkerClusterer(getActivity());
		Drawable clusterIconD = getResources().getDrawable(R.mipmap.point_mess_group);
		Bitmap clusterIcon = ((BitmapDrawable) clusterIconD).getBitmap();
		mPostMarkers.setIcon(clusterIcon);
		mMapView.getOverlays().add(mPostMarkers);
		
		//mapping colleges
		mCollegeMarkers = new FolderOverlay(getActivity());
		addCollegeMarkers();
		mMapView.getOverlays().add(mCollegeMarkers);
		
		//shade, we add after the markers overlay, so markers can be 
		//seen on the transparent area of the shade.
		mShadeOverlay = new ShadeOverlay(getActivity(), mMapView);
		mMapView.getOverlays().add(mShadeOverlay);

		mMapView.postInvalidate();
	}
	
	
	@SuppressWarnings("deprecation")
	private void addMyLocationOverlay() {
		mMyLocationOverlay = new DirectedLocationOverlay(getActivity(), new DefaultResourceProxyImpl(getActivity()){
			@Override
			public Bitmap getBitmap(ResourceProxy.bitmap pResId) {
				Resources res = getActivity().getResources();
				if (pResId == ResourceProxy.bitmap.direction_arrow) return BitmapFactory.decodeResource(res, R.mipmap.direction_arrow);
				else return super.getBitmap(pResId);
			}
		});
		mMapView.getOverlays().add(mMyLocationOverlay);
	}

	/**
	 * when map scrolling,
	 * if the map moved too much, query the posts again from the server.
	 * TODO: need to handle some abnormal responses.
	 */
	@Override
	public boolean onScroll(ScrollEvent event) {
		// The first scroll event has no baseline yet, so it records the current box and queries at
		// once.
		if(mMapBounding == null){
			mMapBounding = mMapView.getBoundingBox();
			queryPosts();
		}else{
			double distMoved = mMapBounding.getCenter().distanceTo(mMapView.getMapCenter());
			// Requeries when the center has moved more than 20% of the baseline diagonal, e.g. a
			// 10,000 m diagonal and 2,500 m of movement gives 0.25 and a new query with a new
			// baseline, while 1,500 m gives 0.15 and nothing.
			if((distMoved / mMapBounding.getDiagonalLengthInMeters()) > 0.2){
				mMapBounding = mMapView.getBoundingBox();
				queryPosts();
			}
		}
		return false;
	}

	/**
	 * when map zooming, 
	 * query the posts again from the server.
	 * TODO: need to handle some abnormal responses.
	 */
	@Override
	public boolean onZoom(ZoomEvent event) {
		// Queries on every zoom but leaves mMapBounding unchanged, so later scrolls are still
		// measured against the older box's diagonal.
		queryPosts();
		return false;
	}
	
	/**
	 * query the posts around the map center.
	 */
	public void queryPosts(){
		String userid = mPrefs.userid().get();  
		IGeoPoint centerGeo = mMapView.getMapCenter();
		//query for half screen size
		int radius = (int)(mMapView.getBoundingBox().getDiagonalLengthInMeters() / 2);
		int renum = 50;
		UPRestClient.queryNearbyPosts(userid, (float)centerGeo.getLatitude(), (float)centerGeo.getLongitude(), radius, renum, new AsyncRestCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						BaseRestResponse response) {
					// Replaces the clustered post markers with this response; the failure
					// callbacks leave the markers from the last successful query on the map.
					addPostMarkersToMap((List<Post>)response.getData());
					mPostMarkers.invalidate();
					mMapView.postInvalidate();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {
					
				}
			});
	}
	
	private void addMessageMarker() {

		mMessageMarker = new Marker(mMapView);
		mMessageMarker.setIcon(getResources().getDrawable(R.mipmap.point_place_mess_group));
		mMessageMarker.setAnchor(0.5f, 0.5f);
		//don't show info window
		mMessageMarker.setInfoWindow(null);
		mMessageMarker.setOnMarkerClickListener(this);
		mMapView.getOverlays().add(mMessageMarker);

	}
	
	private void addCollegeMarkers(){
		
		Drawable icon = getResources().getDrawable(R.mipmap.point_place_mess_group);
		
		for (College c: mColleges) {
		
			Marker collegeMarker = new Marker(mMapView);
			collegeMarker.setIcon(icon);
			// Latitude and longitude are narrowed to float precision before building the position.
			collegeMarker.setPosition(new GeoPoint(c.getLat().floatValue(), c.getLng().floatValue()));
			collegeMarker.setAnchor(0.5f, 0.5f);
			//don't show info window
			collegeMarker.setInfoWindow(null);
			collegeMarker.setOnMarkerClickListener(this);
			collegeMarker.setRelatedObject(c);
			mCollegeMarkers.add(collegeMarker);
	
		}
	
	}
	
	private void addPostMarkersToMap(List<Post> posts){
		// Clearing first makes each response replace, not extend, the previous set of posts.
		mPostMarkers.getItems().clear();
		Drawable icon = getResources().getDrawable(R.mipmap.point_mess);
		for(Post p : posts){
			Marker m = new Marker(mMapView);
			m.setIcon(icon);
			
			m.setPosition(new GeoPoint(p.getLat(), p.getLng()));
			m.setAnchor(0.5f, 0.5f);
			//don't show info window
			m.setInfoWindow(null);
			m.setOnMarkerClickListener(this);
			mPostMarkers.add(m);
		}
	}
	

	@Override
	public boolean onMarkerClick(Marker marker, MapView mapView) {

		// Only college markers act on a click; for post markers the listener returns false and
		// leaves the tap unconsumed.
		if (mCollegeMarkers.getItems().contains(marker)) {
			
			College college = (College)marker.getRelatedObject();
			
			//if the marker hidden by shade
			if (mShadeOverlay.isMasked(marker.getPosition())) return false; 
			
			// The related object is an element of mColleges itself, so indexOf finds its position.
			int collegePos = mColleges.indexOf(college);
			
			// Passes the whole college list as JSON tags, with the clicked college's index as the
			// selection.
			TaggedPostListActivity_.intent(getActivity()).jsonTags(new Gson().toJson(mColleges))
			.typeInt(1).tagSelection(collegePos).start();
			return true;
		}
		
		return false;
	}

	@Override
	public boolean singleTapConfirmedHelper(GeoPoint p) {
		//open nearby posts activity
		if (!mShadeOverlay.isMasked(p)) {
			PostNearbyActivity_.intent(getActivity()).start();
		}
		return false;
	}

	@Override
	public boolean longPressHelper(GeoPoint p) {
		return false;
	}

	@Click(R.id.btn_locator)
	void onLocatorButtonClick(){
		
		// The overlay has no location before the first fix, in which case the button does nothing.
		GeoPoint center = mMyLocationOverlay.getLocation();
		if(center != null){
			mMapController.animateTo(center);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerSensorListener();
	}

	@Override
	public void onPause() {
		super.onPause();
		unRegisterSensorListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The location listener outlives onPause, so shade points keep being collected while the
		// fragment is paused.
		disableMyLocation();
	}
		
	LocationListener mMyLocationListener = new LocationListener(){
		@Override
		public void onLocationChanged(Location location) {
			// Fixes that arrive before the map view has been laid out are dropped entirely.
			if (mMapView.getWidth() > 0) {
				mMyLocationOverlay.setLocation(new GeoPoint(location));

				// add shade point
				if(mLocation == null ||
						location.distanceTo(mLocation) > 50){
					mLocation = location;
					mShadeOverlay.addPoint(new GeoPoint(location));
				}

				mMapView.postInvalidate();
				// After the first fix the user pans freely, and the locator button recenters on
				// demand.
				if (mFirstLocate) {
					mMapController.animateTo(mMyLocationOverlay.getLocation());
					mFirstLocate = false;
				}
			}
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
	};
	private LocationClient mLocationClient;
	public void enableMyLocation() {
		// The null check keeps the listener from being registered twice.
		if(mLocationClient == null){
			mLocationClient = LocationClient.getInstanceForApplication(getActivity());
			mLocationClient.registerLocationListener(mMyLocationListener);
		}
	}

	public void disableMyLocation() {
		if(mLocationClient != null){
			mLocationClient.removeLocationListener(mMyLocationListener);
		}
		// Clearing the field lets a later enableMyLocation register the listener again.
		mLocationClient = null;
	}
	
	
	/** 计算角度 */

	private static final int SENSOR_DELAY = SensorManager.SENSOR_DELAY_FASTEST;
	
	public void registerSensorListener(){
		mSensorManager.registerListener(this, mSensor, SENSOR_DELAY);
	}

	public void unRegisterSensorListener(){
		mSensorManager.unregisterListener(this, mSensor);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Throttles updates to one per 100 ms; mLastTime is set only when a new heading is
		// applied, so rejected small changes do not restart the wait.
		if ((System.currentTimeMillis()-mLastTime) >= TIME_SENSOR) {

			float x;
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				// Azimuth plus the screen rotation, wrapped into -180 to 180, e.g. 300 + 90 = 390,
				// which becomes 30, and 200 + 0 stays 200, which is over 180 and becomes -160.
				x = event.values[0];
				x += getScreenRotationOnPhone(getActivity());
				x %= 360.0F;
				if (x > 180.0F)
					x -= 360.0F;
				else if (x < -180.0F)
					x += 360.0F;
				// Changes under 5 degrees are skipped to avoid redrawing for jitter.
				if (Math.abs(mAngle - x) < 5.0f) {
					break;
				}

				mAngle = x;
				// we can use same degrees for osdroid
				mMyLocationOverlay.setBearing(mAngle);
				mMapView.postInvalidate();
				mLastTime = System.currentTimeMillis();
				break;
			}
		}
	}

	/**
	 * Converts the display rotation into a degree offset for the azimuth; 270 is given as -90,
	 * which is the same angle modulo 360, and any other value yields 0.
	 */
	public static int getScreenRotationOnPhone(Context context) {
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		switch (display.getRotation()) {

		case Surface.ROTATION_0:
			return 0;

		case Surface.ROTATION_90:
			return 90;

		case Surface.ROTATION_180:
			return 180;

		case Surface.ROTATION_270:
			return -90;
		}
		return 0;
	}

}
