/*
 * Wraps an AMap Marker as a TCMarker, passing position, visibility, info-window, icon and z-order
 * calls straight to it. The wrapper also keeps a key/value map of extra data and a list of labels.
 * The BitmapDescriptor given at construction is kept so that delMarker can recycle it together
 * with destroying the marker.
 */
package com.braravik.mapadapter;

import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.braravik.entity.Loc;
import com.braravik.inter.TCLabel;
import com.braravik.inter.TCMarker;

import java.util.ArrayList;
import java.util.HashMap;

public class AMarkerAdapter extends TCMarker {
    private Marker marker;
    /**
     * Extra data of this wrapper, separate from the object stored on the marker through setObject.
     */
    private HashMap<String, Object> extras = new HashMap<>();
    BitmapDescriptor bitmapDescriptor;

    public AMarkerAdapter(Marker marker, BitmapDescriptor bitmapDescriptor) {
        // Inherited label list, starting empty; getLabel searches it.
        this.Labels = new ArrayList<>();

        this.marker = marker;
        this.bitmapDescriptor = bitmapDescriptor;
    }

    @Override
    public void setExt(String key, Object value) {
        extras.put(key, value);
    }

    @Override
    public Object getExt(String key) {
        return extras.get(key);
    }

    @Override
    public void unlockMe(String strEvent) {

    }

    @Override
    public boolean isLock() {
        return false;
    }

    @Override
    public Object getMarker() {
        return marker;
    }

    @Override
    public void setPosition(Loc loc, String strTitle) {
        marker.setPosition(new LatLng(loc.getLat(), loc.getLng()));
        if (strTitle != null) {
            marker.setObject(strTitle);
        }
    }

    @Override
    public boolean isShowWindow() {
        return marker.isInfoWindowShown();
    }

    @Override
    public void hiddenInfoWindow() {
        marker.hideInfoWindow();
    }

    @Override
    public void setObject(Object obj) {
        marker.setObject(obj);
    }

    @Override
    public void setMarkerIcon(View view) {
        marker.setIcon(BitmapDescriptorFactory.fromView(view));
    }

    @Override
    public void setZIndex(float zIndex) {
        marker.setZIndex(zIndex);
    }

    @Override
    public void setinfowindow(boolean hasInfoWindow) {
        // Only whether the snippet is null carries the flag; the empty string adds no text.
        if (hasInfoWindow) {
            marker.setSnippet("");
        } else {
            marker.setSnippet(null);
        }
    }

    @Override
    public void delMarker() {
        marker.destroy();
        // The null check and reset mean that a second delMarker skips recycling.
        if (bitmapDescriptor != null) {
            bitmapDescriptor.recycle();
            bitmapDescriptor = null;
        }
    }

    @Override
    public void showInfoWindow() {
        marker.showInfoWindow();
    }

    @Override
    public void setTop() {
        marker.setToTop();
    }

    @Override
    public void hidden() {
        marker.setVisible(false);
    }

    @Override
    public void show() {
        marker.setVisible(true);
    }

    @Override
    public Loc getPosition() {
        // Loc's two-argument constructor takes longitude first.
        return new Loc(marker.getPosition().longitude, marker.getPosition().latitude);
    }

    @Override
    public TCLabel getLabel(String strLabelName) {
        // Returns the first label whose name equals strLabelName, or null when none matches.
        TCLabel tcLabel = null;
        for (TCLabel tc : Labels) {
            if (tc.getLabelName().equals(strLabelName)) {
                return tc;
            }
        }
        return tcLabel;
    }


}
