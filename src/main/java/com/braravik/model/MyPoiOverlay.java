/*
 * Draws AMap POI markers through the library's PoiOverlay. The marker icon is replaced with the
 * mapsight drawable.
 */
package com.braravik.model;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.braravik.omapmobile.R;

import java.util.List;

public class MyPoiOverlay extends PoiOverlay {
	

	public MyPoiOverlay(AMap aMap, List<PoiItem> poiItems) {
		super(aMap, poiItems);
	}

	/**
	 * Returns the same icon whatever the index, so all POIs look alike.
	 */
	@Override
	protected BitmapDescriptor getBitmapDescriptor(int index) {
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.mapsight);
		return bitmapDescriptor;
	}

}
