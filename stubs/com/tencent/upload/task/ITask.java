// Stand-in for Tencent Cloud's old upload SDK (com.tencent.upload), written from its callers.
package com.tencent.upload.task;

/**
 * One upload, with the listener told how it goes.
 */
public abstract class ITask {

    public enum TaskState {
        WAITING, SENDING, SUCCEED, FAILED
    }

    private final IUploadTaskListener listener;

    protected ITask(IUploadTaskListener listener) {
        this.listener = listener;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }
}
