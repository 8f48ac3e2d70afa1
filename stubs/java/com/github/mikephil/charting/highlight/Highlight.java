package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's highlight. xlocates only passes null to clear highlights, so it
 * carries nothing.
 */
public class Highlight {
}
