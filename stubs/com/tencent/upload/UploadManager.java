// Stand-in for Tencent Cloud's old upload SDK (com.tencent.upload), written from its callers.
package com.tencent.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.upload.task.ITask;

/**
 * There is no cloud store here: every upload fails, reported to the task's listener on the main
 * thread.
 */
public class UploadManager {

    public UploadManager(Context context, String appId, Const.FileType type, String persistenceId) {
    }

    public void upload(final ITask task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (task.getListener() != null) {
                    task.getListener().onUploadFailed(-1, "no cloud upload service here");
                }
            }
        });
    }
}
