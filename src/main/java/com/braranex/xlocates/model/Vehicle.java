package com.braranex.xlocates.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One vehicle of a "Vehicle" array; Gson fills the fields from the JSON keys of the same names.
 * StActive is 0 for inactive, StColor 0 drive, 1 idle, 2 stop, 3 fan off.
 */
public class Vehicle {
    String VehicleID;
    String Nopol;
    /**
     * When a key is absent, Gson leaves these primitives at 0, which reads as inactive and drive.
     */
    int StActive;
    int StColor;
    String Location;
    String Kecamatan;
    String Kabupaten;
    String LastUpdate;
    float LastSpeed;
    float LastLat;
    float LastLon;
    /**
     * SerializedName maps the singular JSON keys onto the plural field names. Without it, Gson
     * looks for "StEngines" or "Commands" and leaves the list null.
     */
    @SerializedName("StEngine")
    List<StEngine> StEngines;
    @SerializedName("Command")
    List<Command> Commands;

    public String getVehicleID() {
        return VehicleID;
    }

    public String getNopol() {
        return Nopol;
    }

    public int getStActive() {
        return StActive;
    }

    public int getStColor() {
        return StColor;
    }

    public String getLocation() {
        return Location;
    }

    public String getKecamatan() {
        return Kecamatan;
    }

    public String getKabupaten() {
        return Kabupaten;
    }

    public String getLastUpdate() {
        return LastUpdate;
    }

    public float getLastSpeed() {
        return LastSpeed;
    }

    public float getLastLat() {
        return LastLat;
    }

    public float getLastLon() {
        return LastLon;
    }

    public List<StEngine> getStEngines() {
        return StEngines;
    }

    public List<Command> getCommands() {
        return Commands;
    }
}
