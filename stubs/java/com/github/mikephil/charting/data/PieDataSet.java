package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieDataSet: the slices of one pie and how they are drawn. The
 * stand-in chart draws no highlights, legend or label lines, so the settings for those are
 * accepted and ignored.
 */
public class PieDataSet {
    private static final int DEFAULT_COLOR = Color.rgb(140, 234, 255);

    private final List<PieEntry> entries;
    private int[] colors = {DEFAULT_COLOR};
    private float sliceSpace;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;

    /**
     * The label would name the set in a legend, so it is not kept.
     */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /**
     * Slices take the colours in turn, starting again from the first when there are more slices
     * than colours. An empty array keeps the default colour.
     */
    public void setColors(int... colors) {
        this.colors = colors.length > 0 ? colors.clone() : new int[] {DEFAULT_COLOR};
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    /**
     * The gap between neighbouring slices, in dp.
     */
    public void setSliceSpace(float sliceSpace) {
        // Unlike the library, which clamps the gap to 0..20 dp, any value is kept.
        this.sliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /**
     * Whether value labels sit inside the slices or just outside the pie.
     */
    public void setYValuePosition(ValuePosition position) {
        this.yValuePosition = position;
    }

    public ValuePosition getYValuePosition() {
        return yValuePosition;
    }

    public void setSelectionShift(float shift) {}

    public void setValueLinePart1OffsetPercentage(float percentage) {}

    public void setValueLinePart1Length(float length) {}

    public void setValueLinePart2Length(float length) {}

    public enum ValuePosition {
        INSIDE_SLICE,
        OUTSIDE_SLICE
    }
}
