// Stand-in for AMap's projection: screen points to and from LatLng, computed from the camera target and
// zoom with Web-Mercator (256 px tiles) and the map view's size.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
	private final CameraPosition camera;
	private final int width, height;
	private final double[] centre;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		centre = world(camera.target, camera.zoom);
	}

	static double[] world(LatLng latLng, float zoom) {
		double size = 256 * Math.pow(2, zoom);
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latLng.latitude))));
		return new double[] { (latLng.longitude + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}

	static LatLng latLng(double x, double y, float zoom) {
		double size = 256 * Math.pow(2, zoom);
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / size))), x / size * 360 - 180);
	}

	public LatLng fromScreenLocation(Point point) {
		return latLng(centre[0] + point.x - width / 2.0, centre[1] + point.y - height / 2.0, camera.zoom);
	}

	public Point toScreenLocation(LatLng latLng) {
		double[] w = world(latLng, camera.zoom);
		return new Point((int) Math.round(w[0] - centre[0] + width / 2.0), (int) Math.round(w[1] - centre[1] + height / 2.0));
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
	}
}
