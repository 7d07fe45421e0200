// Stand-in for the small-video-record library (mabeijianxi.camera), written from its callers.
package mabeijianxi.camera.util;

/**
 * Writes to Android's log.
 */
public class Log {

    private Log() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
