/*
 * Map view contract: createMap builds the map inside a container, and the onCreate, onResume,
 * onPause, onSaveInstanceState and onDestroy methods receive the Android lifecycle calls so an
 * implementation can pass them on to its map. Drawing goes through markers, labels and polylines,
 * events are named strings for bind and triggerEvent, and the viewport is set through bounds,
 * center and zoom.
 */
package com.braravik.inter;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ViewGroup;

import com.braravik.entity.Bounds;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.Loc;
import com.braravik.entity.TCLabelOptions;
import com.braravik.entity.TCMapOptions;
import com.braravik.entity.TCMarkerOptions;
import com.braravik.entity.TCPolylineOptions;

import java.util.ArrayList;

public interface TCMapView {
	public void createMap(ViewGroup container, TCMapOptions options,Context context);
	public float getMinZoom();
	public void setMinZoom(float minZoom);
	public void onCreate(Bundle savedInstanceState);
	public void onResume();
	public void onPause();
	public void onSaveInstanceState(Bundle outState);
	public void onDestroy();
	public void initvalite();
	public Object getMapObject();
	public void changeInfowindowAdapter();
	public void setScale(String scale,Loc loc);
	public String getScale();
	public void setDistance(String Distance);
	public String getRecordScale();
	public TCPolyline drawPolyline(TCPolylineOptions TCPolylineOpts);
	/**
	 * Registers a Functionhandle under an event name; triggerEvent takes the same kind of name.
	 */
	public void bind(String eventName,Functionhandle eventHandle);
	public void hiddenInfoWindow();
	public void triggerEvent(String eventName);
	public void fitBounds(Bounds bounds) ;
	public Bounds getBounds();
	/**
	 * Takes key points, where fitBounds takes a ready Bounds object.
	 */
	public void buildBounds(ArrayList<KeyPoint> bounds);
	public void setCenter(Loc point,float zoomlevel);
	public Loc getCenter();
	/**
	 * Converts a screen Point into a map location.
	 */
	public Loc getProjectLoc(Point point);
	public void labelMarker(TCMarker target, TCLabelOptions labelOpts);
	public TCMarker addCustomMarker(KeyPoint keyPoint);
	public TCMarker addUserMarker(TCMarkerOptions Options);
	public boolean isVisible(Loc point);
	public void clearMarker();
	public void delPolyline();
	public void setIsTraveling(boolean isTraveling);
}
