package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart's ValueFormatter: turns the value a chart shows into its label text.
 */
public abstract class ValueFormatter {
    /**
     * Returns the value as a plain number string, such as "42.5".
     */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
