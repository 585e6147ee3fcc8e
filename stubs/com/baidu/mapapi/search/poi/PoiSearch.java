// Stand-in for the Baidu search SDK's place search (the SDK is not served by any registry): a
// nearby search answers, at once and on the caller's thread, with the places of places.json (on
// the class path next to this class) within the radius, nearest first, at most pageCapacity.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchNearby(PoiNearbySearchOption option) {
        final LatLng c = option.location;
        List<PoiInfo> found = new ArrayList<>();
        try {
            JSONArray places = new JSONArray(new Scanner(PoiSearch.class.getResourceAsStream("places.json"), "UTF-8")
                    .useDelimiter("\\A").next());
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                PoiInfo info = new PoiInfo();
                info.name = p.getString("name");
                info.address = p.getString("address");
                info.location = new LatLng(p.getDouble("lat"), p.getDouble("lng"));
                if (distance(c, info.location) <= option.radius) {
                    found.add(info);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(c, a.location), distance(c, b.location));
            }
        });
        if (listener != null) {
            listener.onGetPoiResult(new PoiResult(found.subList(0, Math.min(found.size(), option.pageCapacity))));
        }
    }

    public void destroy() {
        listener = null;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
