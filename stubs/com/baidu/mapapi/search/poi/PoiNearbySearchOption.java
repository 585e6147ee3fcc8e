// Stand-in for the Baidu search SDK's nearby-search request (the SDK is not served by any registry).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
    LatLng location;
    int radius = 1000;
    int pageCapacity = 10;

    public PoiNearbySearchOption location(LatLng location) {
        this.location = location;
        return this;
    }

    /** The stand-in's places are all local services; the keyword does not filter them. */
    public PoiNearbySearchOption keyword(String keyword) {
        return this;
    }

    /** In metres. */
    public PoiNearbySearchOption radius(int radius) {
        this.radius = radius;
        return this;
    }

    public PoiNearbySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }

    /** Results always come nearest first. */
    public PoiNearbySearchOption sortType(PoiSortType sortType) {
        return this;
    }
}
