package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart description. xlocates only switches it off, and the
 * stand-in chart never draws a description, so the setting is accepted and ignored.
 */
public class Description {
    public void setEnabled(boolean enabled) {}
}
