/*
 * Names a geofence and lists the Vehicle objects tied to it. Gson fills Vehicles from the JSON key
 * "Vehicle".
 */
package com.braranex.xlocates.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Geofence {
    String GeofenceName;
    @SerializedName("Vehicle")
    List <Vehicle> Vehicles;

    public Geofence (String GeofenceName, List <Vehicle> Vehicles){
        this.GeofenceName=GeofenceName;
        this.Vehicles=Vehicles;
    }

    /**
     * getGeofence and setGeofence read and write GeofenceName, the name string, not a Geofence
     * object.
     */
    public String getGeofence() {
        return GeofenceName;
    }

    public void setGeofence(String geofenceName) {
        GeofenceName = geofenceName;
    }

    public List<Vehicle> getVehicles() {
        return Vehicles;
    }

    public void setVehicles(List<Vehicle> vehicles) {
        Vehicles = vehicles;
    }
}
