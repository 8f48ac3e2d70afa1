package com.braranex.xlocates.util;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * Labels a pie slice with its percentage and its count out of the chart's total.
 */
public class CustomFormatter extends ValueFormatter {
    private final int sum;

    public CustomFormatter(int sum) {
        this.sum = sum;
    }

    @Override
    public String getFormattedValue(float value) {
        // The count is rounded back from the percentage. Value 50 with sum 4 gives "50.0 % (2/4)".
        return String.format(Locale.US, "%.1f %% (%d/%d)", value, Math.round(value * sum / 100f), sum);
    }
}
