// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: makes marker icons from drawable
// resources (nothing is decoded, as nothing is drawn).
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
