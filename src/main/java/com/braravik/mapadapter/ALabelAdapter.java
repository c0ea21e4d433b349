/*
 * Wraps an AMap Marker as a TCLabel whose only working operation is moving that marker; show, hide
 * and remove do nothing.
 */
package com.braravik.mapadapter;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.braravik.entity.Loc;
import com.braravik.inter.TCLabel;

public class ALabelAdapter extends TCLabel{
    private Marker marker;

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void remove() {

    }

    public ALabelAdapter(Marker m){
        this.marker = m;
    }

    @Override
    public void setPosition(Loc loc) {

        // Loc keeps latitude and longitude apart, and LatLng takes latitude first.
        marker.setPosition(new LatLng(loc.getLat(), loc.getLng()));
    }
}
