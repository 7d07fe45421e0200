// Stand-in for Tencent Cloud's old upload SDK (com.tencent.upload), written from its callers.
package com.tencent.upload.task;

/**
 * What the cloud store would keep about a video.
 */
public class VideoAttr {

    public boolean isCheck;
    public String title;
    public String desc;
}
