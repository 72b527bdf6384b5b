/*
 * Shows a single service outlet on an AMap map. onCreate reads the coordinates, name, address and
 * phone from the intent, and initMap binds the text views, creates the map with the saved state
 * and fills in the texts. The init step drops a marker and zooms to it when coordinates were
 * supplied. Because init reads mAmap, it depends on initMap having run first. The MapView is kept
 * in step by forwarding onResume, onPause, onSaveInstanceState and onDestroy to it.
 */
package com.belrero.nmgjj;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.belrero.nmgjj.common.BaseActivity;

/**
 * 办事网点
 */

public class BswdActivity extends BaseActivity {

    private MapView mMapView;
    private AMap mAmap;

    private double lat;
    private double lng;
    private String address;
    private String name;
    private String phone;

    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("办事网点");
        setBaseContentLayout(R.layout.activity_bswd);
        Intent intent = getIntent();
        // -1 is the default when an extra is missing, and init treats it as the marker for no
        // coordinate.
        lat = intent.getDoubleExtra("lat", -1);
        lng = intent.getDoubleExtra("lng", -1);
        address = intent.getStringExtra("address");
        name = intent.getStringExtra("name");
        phone = intent.getStringExtra("phone");
        // Must run before anything that uses mAmap, since only initMap assigns it.
        initMap(savedInstanceState);
        loadFrame();
    }

    public void initMap(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.mv_map);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvName = (TextView) findViewById(R.id.tv_name);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        //初始化AMap对象
        mAmap = mMapView.getMap();
        mAmap.getUiSettings().setMyLocationButtonEnabled(true);
        // Missing string extras are shown as empty text rather than passed as null.
        tvName.setText(name==null?"":name);
        tvAddress.setText(address==null?"":address);
        tvPhone.setText(phone==null?"":phone);
    }

    @Override
    public void init() {
        super.init();

        // Both coordinates must differ from -1; a real coordinate of exactly -1 is also treated as
        // absent, and in that case no marker or camera move happens.
        if (lat!=-1&&lng!=-1){
            mAmap.addMarker(new MarkerOptions()
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_wfcl)))
                    .position(new LatLng(lat,lng))
                    .draggable(false));
            // Animates to the marker at zoom level 13.
            mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 13));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed after the activity's own teardown, which completes the lifecycle
        // forwarding started by mMapView.onCreate in initMap.
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume()，重新绘制加载地图
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause()，暂停地图的绘制
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }
}
