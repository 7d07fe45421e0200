// Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), written from its callers.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices' values and colours (colours repeat when there are fewer than values); the label
 * names the set in a legend, which isn't drawn here.
 */
public class PieDataSet {

    private final List<Entry> yVals;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.isEmpty() ? 0xFF888888 : colors.get(index % colors.size());
    }

    /** Degrees left empty between two slices. */
    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** How far a touched slice moves out; slices aren't touched here. */
    public void setSelectionShift(float shift) {
    }
}
