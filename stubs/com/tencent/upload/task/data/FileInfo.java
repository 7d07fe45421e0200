// Stand-in for Tencent Cloud's old upload SDK (com.tencent.upload), written from its callers.
package com.tencent.upload.task.data;

/**
 * An uploaded file: where it can be fetched.
 */
public class FileInfo {

    public String url;
}
