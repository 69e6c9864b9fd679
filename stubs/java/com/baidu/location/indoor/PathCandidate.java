// Stand-in for the Baidu location SDK's indoor PathCandidate: a fix projected onto one edge of
// the floor graph. The edge's node indices are the floor fields of its end points, which is where
// IndoorPositioner's file loader keeps them.
package com.baidu.location.indoor;

public class PathCandidate {

    /** The projected position on the edge. */
    public GeoPoint point;
    /** Distance from the fix to point, as GeoPoint.distanceTo gives it. */
    public double distance;
    public GeoPoint startPoint;
    public GeoPoint endPoint;
    public double weight;

    public int getStartIndex() {
        return startPoint.floor;
    }

    public int getEndIndex() {
        return endPoint.floor;
    }
}
