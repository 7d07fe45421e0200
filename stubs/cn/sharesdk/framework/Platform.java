// Stand-in for Mob's ShareSDK 2.x (cn.sharesdk.framework), written from its callers.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

/**
 * A place to share to, known by its name ("QZone", "SinaWeibo", "Wechat", "WechatMoments").
 */
public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** What goes out to a platform. */
    public static class ShareParams {

        private String title;
        private String titleUrl;
        private String url;
        private String text;
        private String imageUrl;
        private Bitmap imageData;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        @Override
        public String toString() {
            return "title=" + title + " titleUrl=" + titleUrl + " url=" + url + " text=" + text
                    + " imageUrl=" + imageUrl + " image=" + (imageData != null);
        }
    }
}
