package com.lanmefen.pingkrproject.lanmefen.main.selectors.listener;

/**
 * Interface definition for a callback to be invoked when dialog will dismiss
 */
public interface OnDismissListener {
    /**
     * The argument is a plain Object, so listeners must cast it themselves.
     */
    void onDismiss(Object o);
}
