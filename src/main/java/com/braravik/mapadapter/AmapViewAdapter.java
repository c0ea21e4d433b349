/*
 * Adapts the AMap SDK map to the app's TCMapView interface, turning the app's Loc, KeyPoint and
 * option objects into AMap markers, polylines, circles and camera moves. createMap must run first,
 * since it inflates the TextureMapView and obtains the AMap that nearly every other method uses;
 * the host then forwards its lifecycle calls to the view through onCreate, onResume, onPause,
 * onDestroy and onSaveInstanceState. Callers register callbacks through bind, and the custom
 * info-window adapter calls them when a user taps inside a sight window or the user's own window.
 * The shared marker field records the marker whose info window opened last, so camera moves, map
 * taps and hiddenInfoWindow can close it.
 */
package com.braravik.mapadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.entity.Bounds;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.Loc;
import com.braravik.entity.LocInfo;
import com.braravik.entity.TCLabelOptions;
import com.braravik.entity.TCMapOptions;
import com.braravik.entity.TCMarkerOptions;
import com.braravik.entity.TCPolylineOptions;
import com.braravik.inter.Functionhandle;
import com.braravik.inter.TCLabel;
import com.braravik.inter.TCMapView;
import com.braravik.inter.TCMarker;
import com.braravik.inter.TCPolyline;
import com.braravik.omapmobile.R;
import com.braravik.view.StrokeText;

import java.util.ArrayList;

public class AmapViewAdapter implements TCMapView {
	/**
	 * Assigned in createMap; methods called before that fail with a NullPointerException.
	 */
	private AMap amap;
	private TextureMapView mapview;
	private float minZoom;
	private Context context;
	/**
	 * The three handles below are set only through bind and are called from info-window clicks, so
	 * they must be bound before a window with that button can be tapped.
	 */
	private Functionhandle sightClickHandle;
	private Functionhandle guideClickHandle;
	private Functionhandle watchRouteHandle;
	/**
	 * Set by the info-window adapter each time a window is built, and used later to hide that same
	 * window.
	 */
	private Marker marker;

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	TextView selfdistance;
	public Polyline polyline = null;
	private boolean istraveling = false;
	/**
	 * Every marker added by addCustomMarker is appended here; clearing the map does not empty this
	 * list.
	 */
	private ArrayList<TCMarker> keyPointMarkers = new ArrayList<TCMarker>();

	@Override
	public TCMarker addUserMarker(TCMarkerOptions markeroptions) {
		MarkerOptions markerOption = new MarkerOptions();
		// 设置自定义的地图标志
		markerOption.position(new LatLng(markeroptions
				.getLoc().getLat(), markeroptions
				.getLoc().getLng()));

		// A 0.5/0.5 anchor centres the icon on the coordinate instead of putting its bottom edge
		// there.
		markerOption.anchor(0.5f, 0.5f);
		markerOption.perspective(true);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(markeroptions
				.getView());
		markerOption.icon(bitmapDescriptor);
		Marker marker = amap.addMarker(markerOption);
		// Z-index 1 keeps the user icon above the key-point markers, which are given 0 in
		// addCustomMarker.
		marker.setZIndex(1.0f);
		marker.setToTop();
		userMarker = new AMarkerAdapter(marker, bitmapDescriptor);
		return userMarker;
	}

	/**
	 * Holds the last marker made by addUserMarker; it stays null until then, which the click and
	 * info-window code checks.
	 */
	TCMarker userMarker;

	boolean isWatchRoute=false;

	@Override
	public void changeInfowindowAdapter() {
		amap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			// 重写getInfoContents

			@Override
			public View getInfoContents(Marker arg0) {
				return null;
			}

			// 重写getInfoWindow
			@Override
			public View getInfoWindow(final Marker marker) {
				// Recorded before the layout is chosen, so even a marker that gets no window
				// becomes the one that hide calls act on.
				setMarker(marker);
				View layout = null;
				// The user's own marker is recognised only by exact coordinate equality with
				// userMarker; before addUserMarker has run, every marker is a key point.
				if (userMarker != null && userMarker.getPosition()
						.getLat() == marker.getPosition().latitude
						&& userMarker.getPosition().getLng() == marker
								.getPosition().longitude) {
					// When not travelling, null means this adapter supplies no custom window for
					// the user's own marker.
					if (!istraveling) {
						return null;
					} else {
						layout = LayoutInflater.from(context).inflate(
								R.layout.selfwindow, null);

						// Kept in a field so setDistance can update the text of this open window
						// later.
						selfdistance = (TextView) layout
								.findViewById(R.id.selfdistance);
						if (marker.getObject() != null) {
							selfdistance.setText(""
									+ marker.getObject().toString());
						}

						final TextView watchroute = (TextView) layout
								.findViewById(R.id.watchroute);
						watchroute.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Disabling the button for 2000 ms through a Handler on the
								// current thread's looper blocks double taps from firing the route
								// callback twice.
								watchroute.setClickable(false);

								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										watchroute.setClickable(true);
									}
								}, 2000);
								marker.hideInfoWindow();
								watchRouteHandle.functionhandle(null);

							}
						});

					}

				} else {
					// Key-point windows are filled only when the marker's attached object is a
					// LocInfo; any other object yields the bare, unfilled sight layout.
					final Object object = marker.getObject();
					layout = LayoutInflater.from(context).inflate(
							R.layout.sightmarer, null);
					if (object != null && object instanceof LocInfo) {

						final LocInfo locInfo = (LocInfo) object;

						StrokeText infowindowtitle = (StrokeText) layout
								.findViewById(R.id.infowindowtitle);
						RatingBar selfwindowratingbar = (RatingBar) layout
								.findViewById(R.id.selfwindowratingbar);
						// Expects the name list to have at least one entry, because get(0) throws
						// on an empty list.
						infowindowtitle.setText(locInfo.getNameList()
								.get(0).getName());
						ImageView infowindowimage = (ImageView) layout
								.findViewById(R.id.infoback);
						if ((locInfo.getStarRate()) != null
								&& !(locInfo.getStarRate()).equals("")) {
							// A non-numeric star rate throws NumberFormatException here; null or
							// empty leaves the rating bar at its default.
							int starCount = Integer.valueOf((locInfo
									.getStarRate()));
							System.out.println(starCount + "星星数目");
							selfwindowratingbar.setRating(starCount);
						}

						if (locInfo.getExtend() != null
								&& (locInfo.getExtend().getAddress()) != null
								&& (locInfo.getExtend().getPhotoID()) != null) {
							// The URL is base path + photo ID + "." + extension + first
							// image-style suffix, e.g. ID "p1" and extension "jpg" give ImageUrl +
							// "p1.jpg" + style. It is loaded only when extend, address and photo
							// ID are all non-null.
							String photo = Myapplication.ImageUrl
									+ locInfo.getExtend()
											.getPhotoID() + "."
									+ locInfo.getExtend().getFileExt()
									+ Myapplication.ImgStyle_Qiniu[0];
							ImageLoader
									.getInstance().displayImage(
											photo,
											infowindowimage,
											Myapplication
													.getSinstance()
													.getOptions(
															150,
															R.drawable.infowhiteback));

						}
						// Looks up the same view ID as infowindowimage, so the loaded photo is
						// also the tap target that opens the sight.
						ImageView infoback = (ImageView) layout
								.findViewById(R.id.infoback);
						ImageView imageguide = (ImageView) layout
								.findViewById(R.id.infowindowguide);
						infoback.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								sightClickHandle.functionhandle(locInfo);
							}
						});
						imageguide.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								guideClickHandle.functionhandle(locInfo);
							}
						});

					}
				}

				return layout;
			}

		});

	}

	@Override
	public void clearMarker() {
		amap.clear();
	}

	@Override
	public void fitBounds(Bounds bounds) {
		// Draws a 100-metre circle with a black 1-pixel outline around the current camera centre.
		CircleOptions circleOptions = new CircleOptions();
		circleOptions.center(new LatLng(getCenter().getLat(), getCenter()
				.getLng()));
		circleOptions.radius(100);
		circleOptions.strokeColor(Color.BLACK);
		circleOptions.strokeWidth(1);
		Circle circle = amap.addCircle(circleOptions);
		// HSVToColor with alpha 50 makes the fill mostly see-through.
		circle.setFillColor(Color.HSVToColor(50, new float[] { 123, 100, 100 }));
	}

	@Override
	public Bounds getBounds() {
		return null;
	}

	@Override
	public String getScale() {
		// Returns the zoom level as text, e.g. a zoom of 16 gives "16.0"; setScale parses that
		// form back with Float.valueOf.
		return amap.getCameraPosition().zoom + "";
	}

	@Override
	public void setCenter(Loc loc, float zoom) {
		// A zoom of 0 means "not given" and becomes 16.
		if (zoom == 0) {
			zoom = 16;
		}
		LatLng latLng = new LatLng(loc.getLat(), loc.getLng());
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng,
				zoom);
		amap.moveCamera(cameraUpdate);
	}

	@Override
	public Loc getCenter() {
		// Loc takes longitude first here, the same order getProjectLoc uses.
		return new Loc(amap.getCameraPosition().target.longitude,
				amap.getCameraPosition().target.latitude);
	}

	@SuppressLint("NewApi")
	@Override
	public void createMap(ViewGroup line, TCMapOptions mapOptions,
			Context context) {
		// The context is kept for inflating marker views and info windows later.
		this.context = context;
		View mapLayout = LayoutInflater.from(context).inflate(R.layout.mapview,
				null);
		mapview = (TextureMapView) mapLayout.findViewById(R.id.map);
		line.addView(mapLayout);
		amap = mapview.getMap();
		// Records the SDK's minimum zoom so callers can read it through getMinZoom.
		setMinZoom(amap.getMinZoomLevel());

		amap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker clickedMarker) {
				// Brings the user marker back on top after a tap, so the user icon is not hidden
				// under other markers.
				if (userMarker != null) {
					userMarker.setTop();
				}

				if (!clickedMarker.isInfoWindowShown()) {
					clickedMarker.showInfoWindow();
				}
				// Returning false lets the map's own marker-click handling run as well.
				return false;
			}
		});

	}

	@Override
	public void triggerEvent(String strEvent) {

	}

	@Override
	public void bind(String strEvent, final Functionhandle functionhandle) {
		// Unrecognised event names fall through to default and do nothing.
		switch (strEvent) {

		// 移动地图事件监听
		case "OnCameraChangeListenser":
			amap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

				@Override
				public void onCameraChangeFinish(CameraPosition position) {
					// Reports the final zoom only after a move ends, so the handler is not called
					// on every frame.
					functionhandle.functionhandle(position.zoom);
				}

				@Override
				public void onCameraChange(CameraPosition arg0) {
					// Any open info window is closed as soon as the camera starts moving.
					if (getMarker() != null
							&& getMarker().isInfoWindowShown()) {
						getMarker().hideInfoWindow();
					}
				}
			});

			break;

		// 地图点击事件监听
		case "OnMapClickListenser":
			amap.setOnMapClickListener(new AMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng arg0) {
					if (userMarker != null) {
						userMarker.setTop();
					}
					if (getMarker() != null
							&& getMarker().isInfoWindowShown()) {
						getMarker().hideInfoWindow();
					}
				}
			});

			break;

		// 景点弹出框点击监听
		case "onSightClickListener":
			sightClickHandle = functionhandle;
			break;

		// 查看路线点击监听
		case "onClickWatchRouteListener":
			watchRouteHandle = functionhandle;
			break;

		// Removes both map-level listeners; handles stored for info-window buttons stay in place.
		case "cancelListener":
			amap.setOnCameraChangeListener(null);
			amap.setOnMapClickListener(null);
			break;
		// 地图指示点击监听
		case "onGuideClickListener":
			guideClickHandle = functionhandle;
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mapview.onCreate(savedInstanceState);
		UiSettings uiSettings = amap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setScaleControlsEnabled(true);
		
		// Replaces the marker-click listener set in createMap, so after onCreate a tap only shows
		// the window and no longer raises the user marker.
		amap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker clickedMarker) {
				clickedMarker.showInfoWindow();
				// Returning true consumes the tap, so the map's default marker handling does not
				// run.
				return true;
			}
		});

	}

	@Override
	public void onResume() {
		mapview.onResume();
	}

	@Override
	public void onPause() {
		mapview.onPause();
	}

	@Override
	public void onDestroy() {
		mapview.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mapview.onSaveInstanceState(outState);

	}

	/**
	 * Zoom text saved by setScale before it moves to a location; getRecordScale returns it.
	 */
	private String recordScale;

	@Override
	public void setScale(String scale, Loc loc) {
		CameraUpdate cameraUpdate;

		if (loc == null) {
			// Without a location only the zoom changes; a non-numeric scale throws
			// NumberFormatException.
			cameraUpdate = CameraUpdateFactory.zoomTo(Float.valueOf(scale));
		} else {
			// The zoom before the move is saved only in the location case.
			recordScale = getScale();
			cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(loc
					.getLat(), loc.getLng()), Float.valueOf(scale));
		}

		amap.moveCamera(cameraUpdate);

	}

	public TCPolyline tcPolyline;

	@Override
	public TCPolyline drawPolyline(TCPolylineOptions tcPolylineOptions) {
		System.out.println("划线");
		PolylineOptions polylineOptions = new PolylineOptions();
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		for (Loc loc : tcPolylineOptions.getPath()) {
			latLngs.add(new LatLng(loc.getLat(), loc.getLng()));
		}
		polylineOptions.addAll(latLngs);
		// 设置选中线路宽度
		polylineOptions.width(10);
		// 显示线路颜色
		polylineOptions.color(Color.rgb(50, 149, 233));
		// Only the last drawn line is tracked, so delPolyline removes that one alone.
		polyline = amap.addPolyline(polylineOptions);
		tcPolyline = new APolylineAdapter(polyline);
		tcPolyline.setZIndex(1.0f);
		return tcPolyline;
	}

	@Override
	public Object getMapObject() {
		return amap;
	}

	@Override
	public TCMarker addCustomMarker(KeyPoint keypoint) {
		MarkerOptions markerOption = new MarkerOptions();

		// A key point without a position gets Loc(0, 0), so the marker is still created.
		if (keypoint.getPosition() == null) {
			keypoint.setPosition(new Loc(0, 0));
		}
		// 设置自定义的地图标志
		markerOption.position(new LatLng(keypoint.getPosition()
				.getLat(), keypoint.getPosition().getLng()));

		markerOption.anchor(0.5f, 0.5f);
		BitmapDescriptor bitmapDescriptor;
		// Type "START" uses the fixed start icon; any other type builds a view with the key
		// point's name.
		if (keypoint.getType().equals("START")) {
			bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.start);
			markerOption.icon(bitmapDescriptor);
		} else {

			View v = LayoutInflater.from(context).inflate(R.layout.sightmarker,
					null);
			TextView sightmarker_text = (TextView) v
					.findViewById(R.id.sightmarker_text);
			ImageView sightmarker_image = (ImageView) v
					.findViewById(R.id.sightmarker_image);
			// The lower-cased type is looked up as a drawable name in the app package, e.g. type
			// "VIEW" looks for a drawable named "view".
			int drawableID = context.getResources().getIdentifier(keypoint.getType().toLowerCase(), "drawable",
					"com.braravik.omapmobile");

			// getIdentifier returns 0 when no such drawable exists, and the layout's own
			// background is kept.
			if (drawableID != 0) {
				sightmarker_image.setBackgroundResource(drawableID);
			}

			sightmarker_text.setText(keypoint.getName());

			System.out.println(keypoint.getName() + "name");
			markerOption.title("").snippet("");
			markerOption.setInfoWindowOffset(0, 0);
			bitmapDescriptor = BitmapDescriptorFactory.fromView(v);
			markerOption.icon(bitmapDescriptor);
		}
		Marker marker = amap.addMarker(markerOption);
		// Z-index 0 puts key points below the user marker and the route line, both of which use 1.
		marker.setZIndex(0.0f);

		TCMarker tcMarker = new AMarkerAdapter(marker, bitmapDescriptor);
		tcMarker.setMarkerType(keypoint.getType());
		keyPointMarkers.add(tcMarker);
		return tcMarker;
	}

	@Override
	public void labelMarker(TCMarker tcMarker, TCLabelOptions tcLabelOptions) {
		MarkerOptions markerOption2 = new MarkerOptions();
		// 设置自定义的地图标志
		markerOption2.position(new LatLng(tcMarker.getPosition().getLat(),
				tcMarker.getPosition().getLng()));
		markerOption2.perspective(true);
		markerOption2.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_launcher));

		Marker marker = amap.addMarker(markerOption2);
		// Anchor x 0.8 with y 1 puts the coordinate near the bottom-right of the icon, so the
		// label sits up and to the left of the marked point.
		marker.setAnchor(0.8f, 1);
		marker.setToTop();
		TCLabel tcLabel = new ALabelAdapter(marker);
		tcMarker.addLabel(tcLabel);

	}

	@Override
	public void initvalite() {
		// Clears every overlay on the map, including user, key-point and label markers, the
		// polyline and circles, then redraws the view.
		amap.clear();

		mapview.invalidate();

	}

	@Override
	public Loc getProjectLoc(Point point) {
		LatLng latLng = amap.getProjection().fromScreenLocation(point);
		// Converts a screen pixel into map coordinates through the current projection.
		return new Loc(latLng.longitude, latLng.latitude);
	}

	@Override
	public boolean isVisible(Loc loc) {
		LatLng latLng = new LatLng(loc.getLat(), loc.getLng());
		VisibleRegion visibleRegion = amap.getProjection().getVisibleRegion();
		LatLngBounds latLngBounds = visibleRegion.latLngBounds;
		// True only when the point lies inside the bounds of the area currently on screen.
		return latLngBounds.contains(latLng);
	}

	@Override
	public void hiddenInfoWindow() {
		// Closes the window of the marker last passed through the info-window adapter, if any.
		if (marker != null) {
			marker.hideInfoWindow();
		}

	}

	@Override
	public float getMinZoom() {
		return minZoom;
	}

	@Override
	public void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}

	@Override
	public void buildBounds(ArrayList<KeyPoint> arrayList) {
		System.out.println(arrayList.size() + "===================");
		// The bounds start from the current visible area and only grow, so this call never zooms
		// in past the present view.
		VisibleRegion visibleRegion = amap.getProjection().getVisibleRegion();
		LatLngBounds latLngBounds = visibleRegion.latLngBounds;
		for (KeyPoint keypoint : arrayList) {

			// Each key point needs a position here; a null position throws, unlike in
			// addCustomMarker.
			Loc loc = keypoint.getPosition();
			LatLng latLng = new LatLng(loc.getLat(), loc.getLng());

			boolean isContain = latLngBounds.contains(latLng);
			if (!isContain) {
				latLngBounds = latLngBounds.including(latLng);
			}
		}
		// Fits the grown bounds to the stored screen size with 40-pixel padding.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
				latLngBounds, Myapplication.Phone_width,
				Myapplication.Phone_Height, 40);
		amap.moveCamera(cameraUpdate);

	}
	@Override
	public void setIsTraveling(boolean istraveling) {
		// The flag is passed to the user marker and also kept here, where the info-window adapter
		// reads it.
		if (userMarker != null) {
			userMarker.setinfowindow(istraveling);
		}
		this.istraveling = istraveling;
	}
	@Override
	public String getRecordScale() {
		if (recordScale != null && !recordScale.equals("")) {
			return recordScale;
		} else {
			// "12" is the fallback zoom when no scale has been recorded yet.
			return "12";
		}

	}

	@Override
	public void setDistance(String distance) {
		// Does nothing until a travelling user window has been inflated, and then updates only the
		// last such window.
		if (selfdistance != null) {
			selfdistance.setText(distance);
		}

	}

	@Override
	public void delPolyline() {
		if (polyline != null) {
			polyline.remove();
			// Clearing the field keeps a second call from removing the line again.
			polyline = null;
		}

	}

}
