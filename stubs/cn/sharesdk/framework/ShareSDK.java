// Stand-in for Mob's ShareSDK 2.x (cn.sharesdk.framework), written from its callers.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Nothing to set up: sharing here only goes as far as the chooser (see onekeyshare.OnekeyShare).
 */
public class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }
}
