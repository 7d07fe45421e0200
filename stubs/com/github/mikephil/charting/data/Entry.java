// Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), written from its callers.
package com.github.mikephil.charting.data;

/**
 * One value, at position xIndex among the labels.
 */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
