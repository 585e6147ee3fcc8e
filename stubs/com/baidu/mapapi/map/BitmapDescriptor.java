// Stand-in for the Baidu map SDK's marker icon (the SDK is not served by any registry).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
