// Stand-in for the Baidu location SDK's indoor GeoPoint: a latitude/longitude point of a floor
// graph. IndoorPositioner keeps the node index in floor, and the indices of the edge a point lies
// on in startIndex/endIndex; Integer.MAX_VALUE in any of them means "none".
package com.baidu.location.indoor;

public class GeoPoint {

    public double latitude;
    public double longitude;
    public int floor = Integer.MAX_VALUE;
    public int startIndex = Integer.MAX_VALUE;
    public int endIndex = Integer.MAX_VALUE;

    public GeoPoint() {
    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Straight-line distance to the other point, in degrees, as IndoorPositioner's thresholds take it. */
    public double distanceTo(GeoPoint other) {
        double dLat = other.latitude - latitude;
        double dLon = other.longitude - longitude;
        return Math.sqrt(dLat * dLat + dLon * dLon);
    }

    /** Length of this point taken as a vector (latitude, longitude), in degrees. */
    public double length() {
        return Math.sqrt(latitude * latitude + longitude * longitude);
    }

    @Override
    public String toString() {
        return "GeoPoint(" + latitude + ", " + longitude + ")";
    }
}
