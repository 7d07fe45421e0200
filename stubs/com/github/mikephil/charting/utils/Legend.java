// Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), written from its callers.
package com.github.mikephil.charting.utils;

/**
 * Where and how a chart would draw its legend; PieChart here draws none, so the settings are
 * taken and not used.
 */
public class Legend {

    public enum LegendPosition {
        BELOW_CHART_LEFT, NONE
    }

    public void setPosition(LegendPosition position) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }
}
