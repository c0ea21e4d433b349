/*
 * Adapts an AMap Polyline to TCPolyline, converting its points between LatLng and the project's
 * Loc type in both directions.
 */
package com.braravik.mapadapter;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.braravik.entity.Loc;
import com.braravik.inter.TCPolyline;

import java.util.ArrayList;
import java.util.List;

public class APolylineAdapter implements TCPolyline {
    Polyline polyline;
    /**
     * A single list that getPath clears and refills, so a list it returned earlier changes on the
     * next call.
     */
    ArrayList<Loc> locs;

    @Override
    public Polyline getPolyline() {
        return polyline;
    }

    @Override
    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    public APolylineAdapter(Polyline polyline) {
        setPolyline(polyline);
        locs = new ArrayList<>();
    }

    @Override
    public ArrayList<Loc> getPath() {
        locs.clear();
        List<LatLng> latLngs = polyline.getPoints();
        for (LatLng ll : latLngs) {
            // Loc takes longitude first, unlike LatLng.
            Loc loc = new Loc(ll.longitude, ll.latitude);
            locs.add(loc);
        }
        return locs;
    }

    @Override
    public void setPath(ArrayList<Loc> arrayList) {
        List<LatLng> latLngs = new ArrayList<>();
        for (Loc loc : arrayList) {
            LatLng latLng = new LatLng(loc.getLat(), loc.getLng());
            latLngs.add(latLng);
        }
        // Replaces all of the polyline's points with the converted list; an empty input leaves the
        // line without points.
        polyline.setPoints(latLngs);
    }

    @Override
    public void setZIndex(float zIndex) {
        polyline.setZIndex(zIndex);
    }

    @Override
    public void delPolyline() {
        getPolyline().remove();
    }
}
