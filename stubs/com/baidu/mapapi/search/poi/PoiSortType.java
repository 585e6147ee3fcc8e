// Stand-in for the Baidu search SDK's result order (the SDK is not served by any registry).
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    distance_from_near_to_far
}
