// Stand-in for Mob's OnekeyShare (cn.sharesdk.onekeyshare), written from its callers.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Lets the app change what goes to the platform the user chose.
 */
public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
