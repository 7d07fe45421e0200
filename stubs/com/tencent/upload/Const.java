// Stand-in for Tencent Cloud's old upload SDK (com.tencent.upload), written from its callers.
package com.tencent.upload;

public final class Const {

    private Const() {
    }

    public enum FileType {
        Video
    }
}
