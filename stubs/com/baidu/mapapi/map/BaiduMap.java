// Stand-in for the Baidu map SDK's map controller (the SDK is not served by any registry): no map
// is drawn; it keeps the markers, map state and location it is given and shows them as text in
// its MapView.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus status;
    private MyLocationData location;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        location = data;
        show();
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        show();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        show();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    private void show() {
        StringBuilder s = new StringBuilder();
        if (location != null) {
            s.append(String.format("我的位置 %.5f, %.5f\n", location.latitude, location.longitude));
        }
        if (status != null && status.target != null) {
            s.append(String.format("地图中心 %.5f, %.5f\n", status.target.latitude, status.target.longitude));
        }
        s.append("标记 ").append(overlays.size());
        view.showText(s.toString());
    }
}
