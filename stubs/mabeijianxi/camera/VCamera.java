// Stand-in for the small-video-record library (mabeijianxi.camera), written from its callers.
package mabeijianxi.camera;

import android.content.Context;

/**
 * Set-up of the video recorder, which isn't here: the calls are taken and do nothing.
 */
public class VCamera {

    private VCamera() {
    }

    public static void setVideoCachePath(String path) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void initialize(Context context) {
    }
}
