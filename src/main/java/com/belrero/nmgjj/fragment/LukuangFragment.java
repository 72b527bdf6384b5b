/*
 * Shows an AMap map that marks the device position and follows it with the camera until the user
 * drags the map. The fragment forwards its lifecycle callbacks to the MapView: create, resume,
 * pause, save state and destroy. Location updates start in setListener and stop in onDestroy.
 * canCenter is shared by the location callback, the map touch listener and the location source: a
 * drag clears it and activation of the location source sets it again.
 */
package com.belrero.nmgjj.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.util.LocationUtil;

/**
 * 路况页面
 */
public class LukuangFragment extends Fragment implements View.OnClickListener{
	private View rootView;
	private TextView tvTitle,tvAddress;
	private ImageView ivRight;
	private boolean canCenter=true;
	private AMap mAmap;
	private MapView mMapView;
	/**
	 * Only one position marker exists at a time; each accepted fix removes the previous marker
	 * before it adds a new one.
	 */
	private Marker myMarker;
	private LocationUtil locationUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_main_lukuang_page,
					container, false);
			// initMap must run before init, because init reads mMapView; the saved state reaches
			// mMapView.onCreate only on the first inflation.
			initMap(rootView, savedInstanceState);
			init(rootView);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}
	private void init(View v) {
		ivRight = (ImageView) v.findViewById(R.id.imgRight);
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvAddress=(TextView) v.findViewById(R.id.tvAddress);
		locationUtil= new LocationUtil(getActivity());
		mAmap=mMapView.getMap();
		mAmap.setLocationSource(new LocationSource() {

			@Override
			public void activate(LocationSource.OnLocationChangedListener listener) {
				// Activation only turns following back on; the listener passed in is not stored,
				// so the position marker comes solely from locationListener.
				canCenter=true;
			}

			@Override
			public void deactivate() {
			}
		});
		mAmap.getUiSettings().setMyLocationButtonEnabled(true); 
		setListener();
	}

	private void initMap(View v, Bundle savedInstanceState) {
		mMapView = (MapView) v.findViewById(R.id.mv_map);
		mMapView.onCreate(savedInstanceState);
		mAmap=mMapView.getMap();
	}
	AMapLocationListener locationListener=new AMapLocationListener() {
		
		@Override
		public void onLocationChanged(AMapLocation location) {
			if(location==null){
				return;
			}
			// A fix with a zero latitude or longitude is ignored, so it neither moves the marker
			// nor recenters the camera.
			if(location.getLatitude()!=0&&location.getLongitude()!=0){
				if(myMarker!=null){
					myMarker.remove();
				}
				myMarker=mAmap.addMarker(new MarkerOptions()
				.visible(true)
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_my_location)))
				.position(new LatLng(location.getLatitude(), location.getLongitude()))
				.anchor(0.5f, 0.5f).draggable(false));
				if(canCenter){
					mAmap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
				}
			}
		}
		
	};
	private void setListener() {
		ivRight.setOnClickListener(this);
		locationUtil.startLocation(locationListener, false, 1000L);
		mAmap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
				// Only ACTION_MOVE clears canCenter, so a simple tap keeps the camera following
				// while a drag stops it.
				if(event.getAction()==MotionEvent.ACTION_MOVE){
					canCenter=false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.equals(ivRight)){
			
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Location updates are stopped here and not in onPause, so they keep arriving while the
		// fragment is paused.
		locationUtil.stopLocation();
		mMapView.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mMapView is still null if no view was ever created.
		if(mMapView!=null){
			mMapView.onSaveInstanceState(outState);
		}
	}
}
