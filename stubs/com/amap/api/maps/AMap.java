// Stand-in for AMap's map controller: keeps what the app adds (markers, polylines, circles, camera) and
// calls the app's listeners where a real map would; nothing is drawn.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	static final float MIN_ZOOM = 3, MAX_ZOOM = 20;
	private final TextureMapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	// AMap's default camera: Beijing, zoom 10.
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private final List<Circle> circles = new ArrayList<>();
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener markerClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;
	private Marker shown;
	private View window;

	AMap(TextureMapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	public void clear() {
		if (shown != null) {
			infoWindow(shown, false);
		}
		markers.clear();
		polylines.clear();
		circles.clear();
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition p = update.apply(camera);
		camera = new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)));
		final CameraPosition moved = camera;
		// The renderer reports the move after drawing it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(moved);
					cameraChangeListener.onCameraChangeFinish(moved);
				}
			}
		});
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		int w = view.getWidth(), h = view.getHeight();
		return w > 0 && h > 0 ? new Projection(camera, w, h) : new Projection(camera, 1080, 1920);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	// The links below join Marker/Polyline to their map, as the SDK does internally.
	public void remove(Object overlay) {
		if (overlay == shown) {
			infoWindow(shown, false);
		}
		markers.remove(overlay);
		polylines.remove(overlay);
	}

	public void toTop(Marker marker) {
		if (markers.remove(marker)) {
			markers.add(marker);
		}
	}

	public boolean isInfoWindowShown(Marker marker) {
		return marker == shown;
	}

	// One info window at a time, built by the app's adapter (the SDK's default title window is not drawn)
	// and shown in the map view above the marker; a marker with neither title nor snippet has none.
	public void infoWindow(Marker marker, boolean show) {
		if (window != null && (show || marker == shown)) {
			view.removeView(window);
			window = null;
			shown = null;
		}
		if (!show || marker.getTitle() == null && marker.getSnippet() == null || infoWindowAdapter == null) {
			return;
		}
		View w = infoWindowAdapter.getInfoWindow(marker);
		if (w == null) {
			w = infoWindowAdapter.getInfoContents(marker);
		}
		if (w == null) {
			return;
		}
		window = w;
		shown = marker;
		view.addView(w);
		w.measure(0, 0);
		Point p = getProjection().toScreenLocation(marker.getPosition());
		w.setX(p.x - w.getMeasuredWidth() / 2f);
		w.setY(p.y - w.getMeasuredHeight());
	}

	// A tap within 60 px of a visible marker clicks the topmost such marker; otherwise it clicks the map.
	void tap(float x, float y) {
		Projection projection = getProjection();
		Marker hit = null;
		for (Marker m : markers) {
			Point p = projection.toScreenLocation(m.getPosition());
			if (m.isVisible() && Math.hypot(p.x - x, p.y - y) <= 60 && (hit == null || m.getZIndex() >= hit.getZIndex())) {
				hit = m;
			}
		}
		if (hit != null) {
			if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
				hit.showInfoWindow();
			}
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
		}
	}
}
