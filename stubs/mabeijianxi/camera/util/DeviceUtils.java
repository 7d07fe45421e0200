// Stand-in for the small-video-record library (mabeijianxi.camera), written from its callers.
package mabeijianxi.camera.util;

import android.os.Build;

public class DeviceUtils {

    private DeviceUtils() {
    }

    /** Whether the device was made by ZTE. */
    public static boolean isZte() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("zte");
    }
}
