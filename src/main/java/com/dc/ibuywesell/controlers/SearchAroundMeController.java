/*
 * Shows a map for a search around the user's position, with a seek bar that sets the search
 * radius. The position comes from global state when one is stored; otherwise it comes from network
 * or GPS location updates, and the search activity's dialogs show the wait or report that no
 * provider is on. Once a position is held, every map redraw runs MapOverlay, which writes the map
 * centre and radius into global state for the search and draws the circle. Seek bar moves only
 * invalidate the map, so the overlay's draw is what keeps the search data current.
 */
package com.dc.ibuywesell.controlers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.layouts.SearchMainLayout;
import com.dc.ibuywesell.listeners.IbwsKeyListener;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.zaldavik.R;

import java.util.List;

public class SearchAroundMeController implements IbwsKeyListener, SeekBar.OnSeekBarChangeListener,
        LocationListener, View.OnTouchListener,  DialogInterface.OnCancelListener {
    // Handler used to post UI updates
    private Handler mHandler= new Handler();
    private View mSearchAroundMeView= null;

    private boolean mGpsIsEnabled= false;
    private boolean mNetworkPositioningIsEnabled= false;
    /**
     * Set once a position is known. The overlay draws and writes search data only while this is
     * true, and cancelling a dialog without it shows dialog 26.
     */
    private boolean mHasValidPosition= false;
    Point point= new Point();

    /**
     * Half the map size, read in the constructor and here only logged.
     */
    final int mHalfWidth;
    final int mHalfHeight;
    /**
     * The position marked by the overlay's circle and dot, in microdegrees.
     */
    GeoPoint mGeoPoint;

    private Context mContext= null;
    private SearchMainLayout mParentView;

    private MapController mMapController;
    private LocationManager mLocationManager;

    private SeekBar mSeekBar;

    private GlobalData mAppState;

    private MapView mMapView;

    public SearchAroundMeController(Context context, SearchMainLayout parentView) {
        mContext= context;
        mParentView= parentView;
        mAppState= GlobalData.getInstance();

        mSearchAroundMeView= View.inflate(mContext, R.layout.map_view_layout, null);
        mSeekBar= (SeekBar) mSearchAroundMeView.findViewById(R.id.AroundSeekBar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mMapView= (MapView) mSearchAroundMeView.findViewById(R.id.mapview);
        mMapView.setOnTouchListener(this);
        List<Overlay> list= mMapView.getOverlays();
        // The overlay is added before any position is known and draws nothing until
        // mHasValidPosition is set.
        list.add(new MapOverlay());
        mMapView.setBuiltInZoomControls(true);
        mMapController= mMapView.getController();
        mLocationManager= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mAppState.getCurrentPosition() != null) {
            mHasValidPosition= true;
            // Degrees are multiplied by one million and truncated to int microdegrees, so
            // 12.3456789 becomes 12345678.
            int latitude= (int) (mAppState.getCurrentPosition().getLatitude() * 1E6);
            int longitude= (int) (mAppState.getCurrentPosition().getLongitude() * 1E6);
            mGeoPoint= new GeoPoint(latitude, longitude);
            mMapController.setCenter(mGeoPoint);
            mMapController.setZoom(11);
        }
        else {
            mHasValidPosition= false;
            // With no stored position, the map starts at these fixed microdegree coordinates at
            // zoom 11, and the overlay stays hidden.
            int latitude= 59337440;
            int longitude= 18070540;
            mGeoPoint= new GeoPoint(latitude, longitude);
            mMapController.setCenter(mGeoPoint);
            mMapController.setZoom(11);
        }
        mHalfWidth= (mMapView.getWidth() / 2);
        mHalfHeight= (mMapView.getHeight() / 2);
        Log.i("iBuyweSell", "AroundMeSearch halfWidth= " + mHalfWidth + " halfHeight= " + mHalfHeight);
    }

    public void setGpsStatusFromSettings(boolean gpsIsEnabled, boolean networkPositioningIsEnabled) {
        Log.i("iBuyweSell", "setGpsStatusFromSettings: gpsEnabled= " + gpsIsEnabled
                + " networkEnabled= " + networkPositioningIsEnabled);
        mGpsIsEnabled= gpsIsEnabled;
        mNetworkPositioningIsEnabled= networkPositioningIsEnabled;
        // Network positioning is chosen over GPS when both are on. Updates are requested at most
        // every 500 ms with no minimum distance, and dialog 22 stays up until a fix or an error
        // dismisses it.
        if (mNetworkPositioningIsEnabled) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, this);
            mParentView.getSearchActivity().showDialog(22);
        }
        else if (mGpsIsEnabled) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
            mParentView.getSearchActivity().showDialog(22);
        }
        else
            mParentView.getSearchActivity().showDialog(26);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Invalidating reruns MapOverlay.draw, which picks up the new radius and stores it in
        // global state.
        mMapView.invalidate();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i("iBuyweSell", "SearchAroundMeController.onStartTrackingTouch()");
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i("iBuyweSell", "SearchAroundMeController.onStopTrackingTouch()");
        mMapView.invalidate();
    }

    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        // Any key that reaches this listener stops location updates. Returning false leaves the
        // key unconsumed, so the caller still handles it.
        mLocationManager.removeUpdates(this);
        return false;
    }

    public View getView() {
        // The constructor has already built the view, so this branch only runs if the view is
        // absent; it then centres on other fixed coordinates at zoom 13.
        if (mSearchAroundMeView == null) {
            mSearchAroundMeView= View.inflate(mContext, R.layout.map_view_layout, null);
            MapView mapView= (MapView) mSearchAroundMeView.findViewById(R.id.mapview);
            mapView.setBuiltInZoomControls(true);
            mMapController= mapView.getController();

            int latitude= 59332150;
            int longitude= 18063930;
            mGeoPoint= new GeoPoint(latitude, longitude);
            mMapController.setCenter(mGeoPoint);
            mMapController.setZoom(13);
        }
        // Asks the system which providers are on, instead of taking flags from the caller as
        // setGpsStatusFromSettings does. When neither is on, the activity is asked to build an
        // alert and is passed this controller.
        if (mAppState.getCurrentPosition() == null) {
            mHasValidPosition= false;
            // Get information about GPS provider and network positioning
            mGpsIsEnabled= mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            mNetworkPositioningIsEnabled= mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (mNetworkPositioningIsEnabled) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, this);
                mParentView.getSearchActivity().showDialog(22);
            }
            else if (mGpsIsEnabled) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
                mParentView.getSearchActivity().showDialog(22);
            }
            else
                mParentView.getSearchActivity().buildAndShowAlertMessageNoGps(this);
        }
        else {
            mHasValidPosition= true;
            int latitude= (int) (mAppState.getCurrentPosition().getLatitude() * 1E6);
            int longitude= (int) (mAppState.getCurrentPosition().getLongitude() * 1E6);
            mGeoPoint= new GeoPoint(latitude, longitude);
            mMapController.setCenter(mGeoPoint);
            mMapController.setZoom(11);
        }
        return mSearchAroundMeView;
    }

    public void locationError(int errorCode) {
        // Posting through mHandler runs the dialog swap on the thread whose looper the Handler was
        // bound to, which is the thread that created the controller.
        Runnable r= new Runnable() {
            public void run() {
                mParentView.getSearchActivity().dismissDialog(22);
                mParentView.getSearchActivity().showDialog(23);
            }
        };
        mHandler.post(r);
    }

    public void setLocationInfo(final Location loc, final String address, final String postcode) {
        Runnable r= new Runnable() {
            public void run() {
                mParentView.getSearchActivity().dismissDialog(22);
                // Moves both the map centre and the marked point to the given location. The
                // address and postcode are not used here.
                int latitude= (int) (loc.getLatitude() * 1E6);
                int longitude= (int) (loc.getLongitude() * 1E6);
                mGeoPoint= new GeoPoint(latitude, longitude);
                mMapController.setCenter(new GeoPoint(latitude, longitude));
            }
        };
        mHandler.post(r);
    }

    // The LocationListener interface
    public void onLocationChanged(Location location) {
        mHasValidPosition= true;
        // The first fix ends the wait. The dialog closes, updates stop so no later fix moves the
        // map, and the position is saved in global state for the next time the view is built.
        mParentView.getSearchActivity().dismissDialog(22);
        mLocationManager.removeUpdates(this);
        mAppState.setCurrentPosition(location);
        int latitude= (int) (location.getLatitude() * 1E6);
        int longitude= (int) (location.getLongitude() * 1E6);
        mGeoPoint= new GeoPoint(latitude, longitude);
        mMapController.setCenter(new GeoPoint(latitude, longitude));
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    class MapOverlay extends Overlay {
        private Paint paint= new Paint();

        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
            if (mHasValidPosition) {
                Projection proj= mapView.getProjection();
                GeoPoint gp= proj.fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
                // The search centre is the drawn map's centre pixel,
                // and the radius in km is progress + 5, so a seek bar at 0 still searches 5 km.
                mAppState.setAroundMeData(gp.getLatitudeE6(),
                        gp.getLongitudeE6(), (mSeekBar.getProgress() + 5));
                // metersToEquatorPixels converts the radius at the equator's scale. With progress
                // 10 the radius is 15 km, so 15000 metres are converted.
                float radiusOnScreenOfCircle= proj.metersToEquatorPixels((mSeekBar.getProgress() + 5) * 1000);
                // The circle and the 5-pixel dot are centred on mGeoPoint's screen pixel, held in
                // the shared point field, rather than on the map-centre point sent to the search.
                mapView.getProjection().toPixels(mGeoPoint, point);
                paint.setColor(0x280000ff);
                canvas.drawCircle(point.x, point.y, radiusOnScreenOfCircle, paint);
                paint.setColor(0xff0000ff);
                canvas.drawCircle(point.x, point.y, 5, paint);
            }
            return super.draw(canvas, mapView, shadow, when);
        }
    }

    public boolean onTouch(View view, MotionEvent event) {
        Log.i("iBuyweSell", "SearchAroundMeController.onTouch");
        // Returning false leaves the touch unconsumed, so the map still receives it.
        return false;
    }

    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog before any fix shows dialog 26, the same one shown when no provider
        // is on.
        if (!mHasValidPosition) {
            mParentView.getSearchActivity().showDialog(26);
        }
    }
}
