/*
 * Forms the top of a tree: a Response names a division by DivisioId and DivisionName and holds
 * SubDivision objects, which Gson reads from the JSON key "SubDivision". Each SubDivision in turn
 * holds Geofences and Vehicles, and each Geofence holds further Vehicles.
 */
package com.braranex.xlocates.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response {
    String DivisioId;
    String DivisionName;
    @SerializedName("SubDivision")
    List <SubDivision> subDivisions;
    /**
     * isCollspan is not a constructor argument. It starts false and changes through setCollspan.
     */
    boolean isCollspan =false;

    public Response(String divisioId, String divisionName, List <SubDivision> subDivisions) {
        this.DivisioId = divisioId;
        this.DivisionName = divisionName;
        this.subDivisions = subDivisions;
    }

    public boolean isCollspan() {
        return isCollspan;
    }

    public void setCollspan(boolean collspan) {
        isCollspan = collspan;
    }

    public String getDivisioId() {
        return DivisioId;
    }

    public void setDivisioId(String divisioId) {
        DivisioId = divisioId;
    }

    public String getDivisionName() {
        return DivisionName;
    }

    public void setDivisionName(String divisionName) {
        DivisionName = divisionName;
    }

    public List<SubDivision> getSubDivisions() {
        return subDivisions;
    }

    public void setSubDivisions(List<SubDivision> subDivisions) {
        this.subDivisions = subDivisions;
    }
}
