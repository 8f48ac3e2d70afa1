package com.braranex.xlocates.model;

/**
 * One engine or sensor state of a vehicle, such as Key "Door" with Value "Open".
 */
public class StEngine {
    /**
     * Names match the JSON keys, which Gson fills through Vehicle.
     */
    String Key;
    String Value;

    public String getKey() {
        return Key;
    }

    public String getValue() {
        return Value;
    }
}
