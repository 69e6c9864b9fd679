// Stand-in for the Baidu location SDK's storage helper: the root folder its indoor files
// ("indoorinfo/<building>/<building>.txt") live under, i.e. the external storage folder.
package com.baidu.location.util;

import android.os.Environment;

public final class StoragePaths {

    private StoragePaths() {
    }

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
