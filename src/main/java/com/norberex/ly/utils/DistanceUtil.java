/*
 * Computes the initial great-circle bearing from the current position to a target whose latitude
 * and longitude arrive as strings.
 */
package com.norberex.ly.utils;

import android.text.TextUtils;

public class DistanceUtil {


    public static float calculateBearing(double myCurrentLatitude, double myCurrentLongitude, String latitudeEnd, String longitudeEnd){
        double dlatitude=0;
        double dlongitude = 0;

        // A null or empty string leaves that coordinate at 0. A non-numeric string makes
        // parseDouble throw NumberFormatException.
        if (!TextUtils.isEmpty(latitudeEnd)){
            dlatitude = Double.parseDouble(latitudeEnd);
        }
        if (!TextUtils.isEmpty(longitudeEnd)){
            dlongitude = Double.parseDouble(longitudeEnd);
        }
        // Degrees are turned into radians before the trig calls; for example, 90 becomes about
        // 1.5708.
        double myCurrent1=(3.141592653589793*myCurrentLatitude/180.0);
        double p1=(3.141592653589793*myCurrentLongitude/180.0);
        double myCurrent2=(3.141592653589793*dlatitude/180.0);
        double p2=(3.141592653589793*dlongitude/180.0);
        // Result is in degrees from atan2, so it spans -180 to 180 and tells north from
        // south.
        double Bearing=Math.atan2(Math.cos(myCurrent2) * Math.sin(p2-p1),
                Math.cos(myCurrent1)*Math.sin(myCurrent2)
                - Math.sin(myCurrent1)*Math.cos(myCurrent2)*Math.cos(p2-p1))* 180.0/ 3.141592653589793;

        // Example: from (0,0) to the target "0","90", y = cos0·sin(π/2) = 1 and x = 0, so
        // atan2(1,0) gives 90 degrees, which is due east.
        return (float) Bearing;
    }
}
