// Stand-in for the Baidu map SDK's Marker: a marker on a BaiduMap. The title and extra-info
// Bundle are the very objects the options were given.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker {

    private final BaiduMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private Bundle extraInfo;
    private boolean draggable;

    Marker(BaiduMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
        extraInfo = options.extraInfo;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /** Takes the marker off its map. */
    public void remove() {
        map.removeMarker(this);
    }
}
