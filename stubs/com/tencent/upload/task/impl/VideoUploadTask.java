// Stand-in for Tencent Cloud's old upload SDK (com.tencent.upload), written from its callers.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.VideoAttr;

/**
 * Upload of one video file into a bucket, signed with setAuth.
 */
public class VideoUploadTask extends ITask {

    public VideoUploadTask(String bucket, String srcFilePath, String destFilePath, String bizAttr,
                           VideoAttr videoAttr, boolean insertOnly, IUploadTaskListener listener) {
        super(listener);
    }

    public void setAuth(String sign) {
    }
}
