// Stand-in for AMap's PoiOverlay: the map and POIs an overlay was made for, and its default marker icon.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiOverlay {
	private final AMap map;
	private final List<PoiItem> pois;

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.map = map;
		this.pois = pois;
	}

	// null: the SDK's default marker.
	protected BitmapDescriptor getBitmapDescriptor(int index) {
		return null;
	}
}
