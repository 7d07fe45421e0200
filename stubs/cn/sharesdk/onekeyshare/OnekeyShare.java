// Stand-in for Mob's OnekeyShare (cn.sharesdk.onekeyshare), written from its callers.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import cn.sharesdk.framework.Platform;

/**
 * show() offers the platforms in a plain dialog; for the one chosen it fills the share
 * parameters, lets the customize callback change them and logs what would be shared (tag
 * "OnekeyShare"): no platform is reached from here.
 */
public class OnekeyShare {

    private static final String[] PLATFORMS = {"QZone", "SinaWeibo", "Wechat", "WechatMoments"};

    private String title;
    private String url;
    private String imageUrl;
    private ShareContentCustomizeCallback callback;

    /** Authorisation would go through each platform's own client; there is none here. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(PLATFORMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(new Platform(PLATFORMS[which]));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void share(Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setTitleUrl(url);
        params.setUrl(url);
        params.setText(title);
        params.setImageUrl(imageUrl);
        if (callback != null) {
            callback.onShare(platform, params);
        }
        Log.i("OnekeyShare", platform.getName() + ": " + params);
    }
}
