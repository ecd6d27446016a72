// Stand-in for the AMap demo's DrivingRouteOverlay (package overlay), not a published library: draws a drive path on the served AMap.
package overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/** One line from start through the path's steps to end; no node icons and no traffic colours. */
public class DrivingRouteOverlay {
    private final AMap aMap;
    private final List<LatLng> points = new ArrayList<>();
    private Polyline polyline;

    /**
     * Ignores context and throughPoints, and addToMap draws only the line, while the demo's
     * overlay also places start, end and through-point markers.
     */
    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPoints) {
        this.aMap = aMap;
        points.add(toLatLng(start));
        for (DriveStep step : path.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) {
                points.add(toLatLng(p));
            }
        }
        points.add(toLatLng(end));
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    public void setNodeIconVisibility(boolean visible) {
    }

    public void setIsColorfulline(boolean colorful) {
    }

    public void addToMap() {
        polyline = aMap.addPolyline(new PolylineOptions().addAll(points).color(Color.BLUE).width(12));
    }

    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    public void zoomToSpan() {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng p : points) {
            bounds.include(p);
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }
}
