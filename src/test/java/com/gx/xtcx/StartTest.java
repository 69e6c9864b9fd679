package com.gx.xtcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.baidu.mapapi.map.MapView;

import org.junit.Test;

public class StartTest extends AppHarness {
    @Test
    public void launcherShowsTheMap() {
        MainActivity main = startMain();
        assertNotNull(main.findViewById(R.id.CarRentalBtn));
        MapView map = main.findViewById(R.id.baiduMapView);
        waitFor(() -> map.getMap().getMarkers().size() > 0);
    }
}
