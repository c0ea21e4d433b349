// Stand-in for AMap's camera update factory: computes the new camera (Web-Mercator, 256 px tiles).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(latLng, zoom);
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(current.target, zoom);
			}
		};
	}

	// The largest zoom at which bounds fit in width x height less padding on each side, centred on them.
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) {
				double[] sw = Projection.world(bounds.southwest, 0), ne = Projection.world(bounds.northeast, 0);
				double dx = ne[0] - sw[0], dy = sw[1] - ne[1];
				double scale = Math.min(Math.max(1, width - 2 * padding) / Math.max(dx, 1e-9),
						Math.max(1, height - 2 * padding) / Math.max(dy, 1e-9));
				float zoom = (float) Math.min(AMap.MAX_ZOOM, Math.log(scale) / Math.log(2));
				return new CameraPosition(Projection.latLng((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0), zoom);
			}
		};
	}
}
