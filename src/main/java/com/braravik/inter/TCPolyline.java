/*
 * Polyline wrapper that pairs a list of locations with the AMap Polyline drawn from it, plus
 * removal and z-index control.
 */
package com.braravik.inter;

import com.amap.api.maps.model.Polyline;
import com.braravik.entity.Loc;

import java.util.ArrayList;

public interface TCPolyline {

	void delPolyline();

	ArrayList<Loc> getPath();

	void setPath(ArrayList<Loc> routeLine);

	Polyline getPolyline();

	void setPolyline(Polyline polyline);

	void setZIndex(float i);

}
