package com.baidu.location.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.location.BDLocation;
import com.baidu.location.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Building "B": on F1 an east-west corridor 0-1 (latitude 39.9000) turning north at 1 into 1-2
 * (longitude 116.4010), and a ring room 5-6-7-8; on F2 a corridor 10-11 at latitude 39.9005; on
 * F3 a corridor 20-21-22 (latitude 39.9100) turning north at 22 into 22-23, and apart from it 24-25.
 * Distances are in degrees, as GeoPoint takes them.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorPositionerTest {
    private static final String BUILDING = String.join("\n",
            "Floor:F1",
            "0,n,0,116.4000,39.9000", "0,n,1,116.4010,39.9000", "0,n,2,116.4010,39.9010",
            "0,n,5,116.4000,39.9020", "0,n,6,116.4010,39.9020", "0,n,7,116.4010,39.9030",
            "0,n,8,116.4000,39.9030",
            "1,0-1,1-2",
            "2,5-6-7-8",
            "Floor:F2",
            "0,n,10,116.4000,39.9005", "0,n,11,116.4010,39.9005",
            "1,10-11",
            "Floor:F3",
            "0,n,20,116.4000,39.9100", "0,n,21,116.4002,39.9100", "0,n,22,116.4004,39.9100",
            "0,n,23,116.4004,39.9102", "0,n,24,116.4010,39.9110", "0,n,25,116.4012,39.9110",
            "1,20-21,21-22,22-23,24-25");
    private static final double EPS = 1e-7;

    private IndoorPositioner positioner;

    @Before
    public void freshPositionerAndBuildingFile() throws Exception {
        Field instance = IndoorPositioner.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        positioner = IndoorPositioner.getInstance();
        File dir = new File(StoragePaths.getRootPath(), "indoorinfo/B");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "B.txt").toPath(), BUILDING.getBytes("UTF-8"));
    }

    private BDLocation fix(String floor, String type, double lat, double lon) {
        BDLocation location = new BDLocation();
        location.setBuildingName("B");
        location.setFloor(floor);
        location.setNetworkLocationType(type);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /** The first Wi-Fi fix on a floor loads the building, starts the matching and keeps its place. */
    private void enter(String floor, double lat, double lon) {
        assertAt(lat, lon, send(floor, "wf", lat, lon));
    }

    /** Sends the fix, checks it was handled, and returns it as rewritten. */
    private BDLocation send(String floor, String type, double lat, double lon) {
        BDLocation location = fix(floor, type, lat, lon);
        assertTrue(positioner.onLocation(location));
        return location;
    }

    private static void assertAt(double lat, double lon, BDLocation location) {
        assertEquals(lat, location.getLatitude(), EPS);
        assertEquals(lon, location.getLongitude(), EPS);
    }

    @Test
    public void wifiFixThenDeadReckoningFixesAreMatchedOntoTheCorridor() {
        enter("F1", 39.90005, 116.4002);
        // The next Wi-Fi fix, 0.00005 north of corridor 0-1, snaps onto it.
        BDLocation wifi = send("F1", "wf", 39.90005, 116.4004);
        assertEquals("wf2", wifi.getNetworkLocationType());
        assertAt(39.9000, 116.4004, wifi);
        // DR fixes are offset by the snap and dropped onto the corridor.
        BDLocation dr = send("F1", "dr", 39.90008, 116.4006);
        assertEquals("dr2", dr.getNetworkLocationType());
        assertAt(39.9000, 116.4006, dr);
        assertAt(39.9000, 116.4008, send("F1", "dr", 39.89990, 116.4008));
    }

    @Test
    public void routeMatchedWalkCarriesDeadReckoningRoundTheCorner() {
        // Four Wi-Fi fixes east along 0-1: the fourth is matched by route over the queued three.
        enter("F1", 39.90003, 116.4001);
        double[] lons = {116.4002, 116.4004, 116.4006, 116.4008};
        for (double lon : lons) {
            assertAt(39.9000, lon, send("F1", "wf", 39.90003, lon));
        }
        // Walking 0.0005 past the last snap: 0.0002 to the corner node 1, then north along 1-2.
        assertAt(39.9003, 116.4010, send("F1", "dr", 39.90003, 116.4013));
        assertAt(39.9005, 116.4010, send("F1", "dr", 39.90003, 116.4015));
    }

    @Test
    public void fixesWithoutMapMatchPassThroughOrAreRefused() {
        // Inside the ring room the Wi-Fi fix keeps its place, and so does the DR fix after it.
        BDLocation room = send("F1", "wf", 39.9025, 116.4005);
        assertEquals("wf2", room.getNetworkLocationType());
        assertAt(39.9025, 116.4005, room);
        BDLocation dr = send("F1", "dr", 39.9026, 116.4007);
        assertEquals("dr2", dr.getNetworkLocationType());
        assertAt(39.9026, 116.4007, dr);
        // A floor the file does not have is not handled.
        assertFalse(positioner.onLocation(fix("F9", "wf", 39.9, 116.4004)));
        // Nor is a building without a file; its fix keeps its type.
        BDLocation elsewhere = fix("F1", "wf", 39.90005, 116.4004);
        elsewhere.setBuildingName("NoSuchBuilding");
        assertFalse(positioner.onLocation(elsewhere));
        assertEquals("wf", elsewhere.getNetworkLocationType());
    }

    @Test
    public void wifiFixBesideNorthSouthCorridorSnapsOntoIt() {
        enter("F1", 39.9003, 116.40105);
        // 0.00005 east of corridor 1-2, 0.0003 north of node 1: the corridor is nearer.
        assertAt(39.9003, 116.4010, send("F1", "wf", 39.9003, 116.40105));
    }

    @Test
    public void changingFloorRestartsTheMatching() {
        for (double lon : new double[] {116.4002, 116.4004, 116.4006, 116.4008}) {
            send("F1", "wf", 39.90003, lon);
        }
        // On F2 the F1 states no longer count: the first F2 fix restarts and keeps its place,
        // the second is snapped onto 10-11.
        enter("F2", 39.90053, 116.4002);
        assertAt(39.9005, 116.4004, send("F2", "wf", 39.90053, 116.4004));
    }

    @Test
    public void routesThatMissTheQueuedFixesAreAllRefused() {
        enter("F3", 39.91003, 116.4001);
        send("F3", "wf", 39.91003, 116.4001);
        send("F3", "wf", 39.91103, 116.4011);
        send("F3", "wf", 39.91103, 116.4011);
        // Beside the corner 22 the fix has a candidate on 21-22 and one on 22-23. Neither route
        // from 20-21 passes the fixes on 24-25, so both are refused and the fix keeps its place.
        BDLocation corner = send("F3", "wf", 39.91005, 116.40035);
        assertEquals("wf2", corner.getNetworkLocationType());
        assertAt(39.91005, 116.40035, corner);
    }
}
