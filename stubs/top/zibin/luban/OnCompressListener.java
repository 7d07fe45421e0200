// Stand-in for the Luban image compression library (top.zibin.luban 1.0.x), written from its callers.
package top.zibin.luban;

import java.io.File;

/**
 * Told on the main thread how one compression went.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
