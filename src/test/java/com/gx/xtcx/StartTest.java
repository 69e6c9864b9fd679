package com.gx.xtcx;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.map.MapView;

import org.junit.Test;

public class StartTest extends AppHarness {
    @Test
    public void loggedInUserIsLoaded() {
        MainActivity main = startLoggedIn();
        assertEquals(true, app().getStatus());
    }
}
