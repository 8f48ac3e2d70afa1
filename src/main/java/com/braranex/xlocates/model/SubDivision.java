/*
 * Describes a subdivision by id and name, with two lists: Geofences, read from the JSON key
 * "Geofence", and Vehicles, read from the key "Vehicle".
 */
package com.braranex.xlocates.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubDivision {
    String SubDivisionID;
    String SubDivisionName;
    @SerializedName("Geofence")
    List <Geofence> Geofences;
    /**
     * Unlike Geofences, Vehicles has no setter, so only the constructor or deserialization sets
     * it.
     */
    @SerializedName("Vehicle")
    List <Vehicle> Vehicles;

    /**
     * Arguments follow field order. Both lists are stored by reference, so later changes to a list
     * the caller passed in show up here too.
     */
    public SubDivision (String SubDivisionID, String SubDivisionName,List <Geofence> Geofences, List <Vehicle> Vehicles){
        this.SubDivisionID=SubDivisionID;
        this.SubDivisionName=SubDivisionName;
        this.Geofences=Geofences;
        this.Vehicles=Vehicles;
    }

    public List<Vehicle> getVehicles() {
        return Vehicles;
    }

    public String getSubDivisionID() {
        return SubDivisionID;
    }

    public void setSubDivisionID(String subDivisionID) {
        SubDivisionID = subDivisionID;
    }

    public String getSubDivisionName() {
        return SubDivisionName;
    }

    public void setSubDivisionName(String subDivisionName) {
        SubDivisionName = subDivisionName;
    }

    public List<Geofence> getGeofences() {
        return Geofences;
    }

    public void setGeofences(List<Geofence> geofences) {
        Geofences = geofences;
    }
}
