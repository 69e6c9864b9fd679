/*
 * Starts the launcher with a fixed location fix and checks that the map shows one marker for each
 * car, return point and charging point. The expected counts are read from the server's list
 * endpoints, because earlier tests can change them. The test also checks that only the first fix
 * centres the map.
 */
package com.gx.xtcx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class StartTest extends AppHarness {
    private static final LatLng HERE = new LatLng(39.9200, 116.4100);

    /**
     * The location property is process-wide, so it is cleared so that later tests get the default
     * location.
     */
    @After
    public void defaultLocation() {
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
    }

    /** Job 1: the launcher loads the key, draws the server's places and centres on the first fix. */
    @Test
    public void launcherShowsTheServersPlacesAndCentresOnTheFirstFix() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The property is set before the main screen starts, so HERE is the first fix.
        System.setProperty(LocationClient.LOCATION_PROPERTY, HERE.latitude + "," + HERE.longitude);

        MainActivity main = startMain();
        BaiduMap map = ((MapView) main.findViewById(R.id.baiduMapView)).getMap();
        // The server's current lists: the data file's, less any car another test left rented.
        int cars = total("/base/findCarList.do");
        int points = total("/base/findReturnCarPointList.do");
        int charging = total("/base/findChargingPointList.do");
        // The markers are added as the three lists arrive, so the test waits for their sum.
        waitFor(() -> map.getMarkers().size() == cars + points + charging);
        // A marker's title gives its kind: "1" for cars, "2" for return points and "3" for
        // charging points.
        assertEquals(cars, count(map, "1"));
        assertEquals(points, count(map, "2"));
        assertEquals(charging, count(map, "3"));
        assertEquals(HERE, map.getMapStatus().target);

        // Later fixes leave the map where the user moved it.
        LatLng elsewhere = new LatLng(39.95, 116.45);
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(elsewhere));
        // Idling for a second lets further fixes arrive; the centre must stay where the map was
        // moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(elsewhere, map.getMapStatus().target);
    }

    private static int total(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            // Reads the whole UTF-8 response and returns its "total" field; a reply without one
            // throws JSONException.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("total");
        }
    }

    private static int count(BaiduMap map, String kind) {
        int n = 0;
        for (Marker marker : map.getMarkers()) {
            // kind.equals tolerates a null title, so untitled markers count as 0.
            n += kind.equals(marker.getTitle()) ? 1 : 0;
        }
        return n;
    }
}
