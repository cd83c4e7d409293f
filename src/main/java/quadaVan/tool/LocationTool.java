package quadaVan.tool;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

/**
 * Distances between located points.
 */
public class LocationTool {

    /**
     * Whether the point (lat, lng) lies within distance metres of the place (ptLat, ptLng), both in
     * the located coordinates.
     */
    public static boolean isInAreaDistance(double lat, double lng, double distance, double ptLat, double ptLng) {
        return CoordinateConverter.calculateLineDistance(new DPoint(lat, lng), new DPoint(ptLat, ptLng)) <= distance;
    }
}
