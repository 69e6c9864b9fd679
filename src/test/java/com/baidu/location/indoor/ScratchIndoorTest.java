package com.baidu.location.indoor;

import com.baidu.location.BDLocation;
import com.baidu.location.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScratchIndoorTest {
    static void building(String name, String text) throws Exception {
        File dir = new File(StoragePaths.getRootPath(), "indoorinfo/" + name);
        dir.mkdirs();
        Files.write(new File(dir, name + ".txt").toPath(), text.getBytes());
        System.out.println("ROOT " + StoragePaths.getRootPath());
    }
    static BDLocation fix(String b, String type, double lat, double lon) {
        BDLocation l = new BDLocation();
        l.setBuildingName(b); l.setFloor("F1"); l.setNetworkLocationType(type);
        l.setLatitude(lat); l.setLongitude(lon);
        return l;
    }
    static void show(String b, String type, double lat, double lon) {
        BDLocation l = fix(b, type, lat, lon);
        boolean r = IndoorPositioner.getInstance().onLocation(l);
        System.out.println("IN " + type + " " + lat + "," + lon + " -> " + r + " " + l.getNetworkLocationType() + " " + l.getLatitude() + "," + l.getLongitude());
    }
    @Test
    public void explore() throws Exception {
        String file = "Floor:F1\n0,p,0,116.4000,39.9000\n0,p,1,116.4010,39.9000\n0,p,2,116.4010,39.9010\n0,p,3,116.4020,39.9010\n1,0-1,1-2,2-3\n";
        building("B1", file);
        show("B1", "wf", 39.90005, 116.4004);
        show("B1", "dr", 39.90008, 116.4006);
        show("B1", "dr", 39.90002, 116.4008);
        System.out.println("--- north-south edge 1-2");
        show("B1", "wf", 39.9005, 116.40105);
        System.out.println("--- far away");
        show("B1", "wf", 39.95, 116.45);
        System.out.println("--- walk 3 wf");
        show("B1", "wf", 39.90005, 116.4002);
        show("B1", "wf", 39.90004, 116.4004);
        show("B1", "wf", 39.90003, 116.4006);
        show("B1", "wf", 39.90002, 116.4008);
        show("B1", "dr", 39.90002, 116.4009);
    }
}
