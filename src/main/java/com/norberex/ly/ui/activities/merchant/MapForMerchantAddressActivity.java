/*
 * Shows a merchant's location on an AMap map, keeps a driving route drawn from the user's live
 * position to it, and can hand the address to an external map app. onCreate reads the Merchant
 * parcelable under "data"; if it is missing, the screen finishes before any map setup. Otherwise
 * it enables the my-location layer, places a marker and shows the address. Each location fix calls
 * initNavigationWayLine, which runs an asynchronous drive route search and swaps the drawn overlay
 * for the new one. The MapView receives the activity lifecycle callbacks, and onDestroy releases
 * the marker, the map view and the location client.
 */
package com.norberex.ly.ui.activities.merchant;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.norberex.ly.R;
import com.norberex.ly.bean.Merchant;
import com.norberex.ly.utils.LocationExchangeUtils;
import com.dalvanix.framework.context.BaseActivity;
import com.taobao.accs.ACCSManager;

import overlay.DrivingRouteOverlay;

public class MapForMerchantAddressActivity extends BaseActivity {

    private MapView mShopAddressMapView;

    private AMap aMap;

    private Merchant data;

    private Marker marker;

    private AMapLocationClient mAMapLocationClient;

    TextView mShopAddressTextView;

    /**
     * The merchant position is held in two forms: a LatLonPoint for the route search service and a
     * LatLng for the marker and camera.
     */
    private LatLonPoint mchLatLonPoint;

    private LatLng mchLatLng;

    /**
     * The overlay now on the map, kept so the next route result can replace it rather than stack
     * on top of it.
     */
    private DrivingRouteOverlay mDrivingRouteOverlay;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each release is null-checked and the field then nulled, so anything that was never
        // created is skipped.
        if (marker != null) {
            marker.remove();
            marker.destroy();
            marker = null;
        }
        if (mShopAddressMapView != null) {
            mShopAddressMapView.onDestroy();
            mShopAddressMapView = null;
        }
        if (mAMapLocationClient != null) {
            mAMapLocationClient.stopLocation();
            mAMapLocationClient.onDestroy();
            mAMapLocationClient = null;
        }
    }

    /**
     * The MapView has to be driven by the activity's lifecycle; this and the next three overrides
     * forward resume, pause, saved state and low memory to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        mShopAddressMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mShopAddressMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mShopAddressMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mShopAddressMapView.onLowMemory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_address_in_map);

        mShopAddressMapView = (MapView) findViewById(R.id.mShopAddressMapView);
        // The MapView must receive onCreate with the saved state before getMap is used further
        // down.
        mShopAddressMapView.onCreate(savedInstanceState);

        // The assignment inside the condition stores the extra in data. When it is null, only the
        // toast and finish run, leaving aMap, the marker and the coordinates unset.
        if ((data = getIntent().getParcelableExtra("data")) == null) {
            ToastUtils.show(getApplicationContext(), "数据加载除了点问题!");
            finish();
        } else {
            mchLatLng = new LatLng(data.getLatitudeFloat(), data.getLongitudeFloat());
            mchLatLonPoint = new LatLonPoint(data.getLatitudeFloat(), data.getLongitudeFloat());

            aMap = mShopAddressMapView.getMap();

            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            // Turning on the my-location layer is what produces the fixes delivered to the
            // listener below.
            aMap.setMyLocationEnabled(true);

            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(0);
            // Asks for a new location fix every 2000 ms.
            myLocationStyle.interval(2000);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // Every fix starts a fresh route search from that point to the merchant, so
                    // the route follows the user as they move.
                    initNavigationWayLine(new LatLonPoint(location.getLatitude(),
                            location.getLongitude()));
                }
            });

            MarkerOptions option = new MarkerOptions();
            option.title(data.name).position(mchLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_locate_maker))
                    .draggable(false).setFlat(true);
            marker = aMap.addMarker(option);
            // changeLatLng recenters on the merchant without changing zoom; a later route result
            // reframes the camera through zoomToSpan.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(mchLatLng));

            mShopAddressTextView = (TextView) findViewById(R.id.mShopAddressTextView);
            mShopAddressTextView.setText(data.address);
        }
    }

    private void initNavigationWayLine(LatLonPoint from) {
        // A new RouteSearch is made per fix, and only the driving callback does anything.
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                // Only errorCode 1000 with a non-null result and path list can draw a route; any
                // other code is shown as a toast with the raw number. For example, a result
                // holding three paths draws only the first, and an empty path list leaves the map
                // unchanged.
                if (errorCode == 1000) {
                    if (result != null && result.getPaths() != null) {
                        if (result.getPaths().size() > 0) {
                            DriveRouteResult mDriveRouteResult = result;
                            final DrivePath drivePath = mDriveRouteResult.getPaths()
                                    .get(0);
                            // Node icons are hidden and traffic colouring is turned on before the
                            // overlay is added.
                            DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(ACCSManager.mContext, aMap, drivePath,
                                    mDriveRouteResult.getStartPos(),
                                    mDriveRouteResult.getTargetPos(), null);
                            drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                            drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                            // This removes the overlay drawn for the previous fix before the new
                            // one is added.
                            if (mDrivingRouteOverlay != null) {
                                mDrivingRouteOverlay.removeFromMap();
                            }
                            mDrivingRouteOverlay = drivingRouteOverlay;
                            // The overlay is added first and then the camera is zoomed so the
                            // start and the target both fit.
                            drivingRouteOverlay.addToMap();
                            drivingRouteOverlay.zoomToSpan();
                        } else if (result != null && result.getPaths() == null) {
                            ToastUtils.show(ACCSManager.mContext, "未能规划出路线");
                        }
                    } else {
                        ToastUtils.show(ACCSManager.mContext, "未能规划出路线!");
                    }
                } else {
                    ToastUtils.show(getApplicationContext(), String.valueOf(errorCode));
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

            }
        });
        // The route goes from the fix just received to the merchant's stored point.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, mchLatLonPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * Passes the tap straight to navigation; the View argument is not used.
     */
    public void onNavigationClick(View v) {
        navigation();
    }

    private void navigation() {
        // Starts from the merchant's stored coordinates. If transformFromGCJTOWGS throws, the raw
        // coordinates are used, so the geo URI is always built.
        LatLng latLng = new LatLng(data.getLatitudeFloat(), data.getLongitudeFloat());
        try {
            latLng = LocationExchangeUtils.transformFromGCJTOWGS(latLng);
        } catch (Exception ex) {
            latLng = new LatLng(data.getLatitudeFloat(), data.getLongitudeFloat());
        }

        try {
            // The address is encoded, so any characters it contains stay inside the query value.
            Uri mUri = Uri.parse("geo:" + latLng.latitude + "," + latLng.longitude + "?q=" + Uri.encode(data.address));
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            // NEW_TASK launches whichever app handles the geo URI in its own task.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        } catch (Exception ex) {
            ToastUtils.show(getApplicationContext(), "地图打开失败,请确定已安装有地图软件?");
        }
    }
}
