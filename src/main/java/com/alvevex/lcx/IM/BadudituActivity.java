/*
 * Shows a Baidu map, takes the device location, searches nearby points of interest and returns the
 * one the user taps. onCreate wires the map and list, then initLocation starts a LocationClient.
 * MyLocationListener draws each fix, centres the map on the first, stops the client and calls
 * searchby. The search callback swaps listpoi and pushes it to the adapter on the UI thread. The
 * item click packs the chosen entry as JSON under "mapjson" and returns it with RESULT_OK. The
 * MapView follows the activity's resume, pause and destroy.
 */
package com.alvevex.lcx.IM;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.BaiduPoiAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BadudituActivity extends AppCompatActivity {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Lets only the first fix add the marker and move the camera; later fixes only update the
     * location data.
     */
    private boolean isFirstLocation = true;
    /**
     * Shared by the click handler and the adapter: the search callback replaces it and hands the
     * same list to setdatas, so a tapped position indexes the list that is on screen.
     */
    List<PoiInfo> listpoi = new ArrayList<>();
    BaiduPoiAdapter dituadapter;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    LocationClient mLocationClient;
    PoiSearch mPoiSearch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baduditu);
        ImageView img = (ImageView)findViewById(R.id.dtdw_fa_fanhui);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMapView = (MapView)findViewById(R.id.ditu_map);
        mMapView.showZoomControls(false);
        mMapView.removeViewAt(1);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Draws the location data that each fix sets.
        mBaiduMap.setMyLocationEnabled(true);

        dituadapter = new BaiduPoiAdapter(getBaseContext(),listpoi);
        recyclerView = (RecyclerView)findViewById(R.id.ditu_rec);
        // Copies the name, address, latitude and longitude of the tapped entry into a JSON string
        // under "mapjson" and ends the activity with RESULT_OK. If a put throws JSONException, the
        // stack is printed and the screen stays open.
        dituadapter.setOnItemClickListener(new BaiduPoiAdapter.MyBaiduPoiLinsener() {
            @Override
            public void onItemClick(View view, int postion) {
                JSONObject map  = new JSONObject();
                try {
                    map.put("name",listpoi.get(postion).name);
                    map.put("address",listpoi.get(postion).address);
                    map.put("latitude",listpoi.get(postion).location.latitude);
                    map.put("longitude",listpoi.get(postion).location.longitude);
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putString("mapjson",map.toString());
                    intent.putExtras(b);
                    setResult(RESULT_OK,intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(dituadapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Runs last because the fix callback uses mBaiduMap, and through searchby dituadapter, and
        // both are set above.
        initLocation();
    }
    /**
     * Requests bd09ll coordinates with an address, GPS and a nearby POI list, then starts
     * delivering fixes to MyLocationListener.
     */
    private void initLocation(){
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        MyLocationListener mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // Asks for a fix about every 1000 ms, but the listener stops the client after each fix it
        // handles.
        option.setScanSpan(1000);
        option.setIsNeedLocationPoiList(true);
        mLocationClient.setLocOption(option);
        option.setIsNeedLocationDescribe(true);
        mLocationClient.start();
    }
    /**
     * Creates a new PoiSearch on each call, so each handled fix gets its own search object and
     * listener.
     */
    private void searchby(double latitude ,double longitude){
        // 获取POI检索
        mPoiSearch = PoiSearch.newInstance();
        OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // When getAllPoi returns null, a toast is shown and the adapter update is skipped.
                listpoi = poiResult.getAllPoi();
                if (listpoi == null) {
                    Toast.makeText(getApplicationContext(),"无位置信息",Toast.LENGTH_SHORT).show();
                } else {
                    for (PoiInfo poiInfo:listpoi){
                    }
                    // Posted with runOnUiThread so the adapter change runs on the main thread,
                    // whichever thread delivers the search result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dituadapter.setdatas(listpoi);
                        }
                    });
                }
                // Releases this search instance once its results, or none, have arrived.
                mPoiSearch.destroy();
            }
            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }
            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }
        };
        LatLng lo = new LatLng(latitude,longitude);
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
        // Limits the search to 200 m around the fix, 10 results per page, nearest first; a place
        // 250 m away, for example, is not returned.
        mPoiSearch.searchNearby(new PoiNearbySearchOption().location(lo)
                .keyword("生活服务").radius(200).pageCapacity(10)
                .sortType(PoiSortType.distance_from_near_to_far));
    }
    /**
     * Stops location updates before the map is torn down, turns off the location layer, then
     * destroys the MapView and drops the reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
    }

    /**
     * Forwards resume to the MapView so the map follows the activity lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * For each fix, passes the radius as accuracy, a fixed direction of 100 and the fix's
     * coordinates to the map's location layer.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(data);
            if (isFirstLocation) {
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
                OverlayOptions option = new MarkerOptions().position(ll).icon(bitmap);
                // Sets zoom 18 centred on the fix, applies it at once, then animates to the same
                // status.
                MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(18).build();
                MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.addOverlay(option);
                mBaiduMap.setMapStatus(status);
                mBaiduMap.animateMapStatus(status);
                isFirstLocation = false;
            }
            // Stopping here means one delivered fix normally leads to one nearby search, despite
            // the 1000 ms scan span.
            mLocationClient.stop();
            searchby(location.getLatitude(),location.getLongitude());
        }

        @Override
        public void onConnectHotSpotMessage(String arg0, int arg1) {

        }
    }
}
