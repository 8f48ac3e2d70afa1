/*
 * Describes one command aimed at a vehicle: VehicleID, type, header and parameter, each with a
 * getter and setter. RequestAction wraps an instance under the JSON key "Command". Unlike Command,
 * it has no caption.
 */
package com.braranex.xlocates.model;

public class CommandRequest {
    String VehicleID;
    String Type;
    String Header;
    String Param;

    /**
     * All four arguments are Strings in field order, so swapped arguments still compile.
     */
    public CommandRequest(String vehicleID, String type, String header, String param) {
        VehicleID = vehicleID;
        Type = type;
        Header = header;
        Param = param;
    }

    public String getVehicleID() {
        return VehicleID;
    }

    public void setVehicleID(String vehicleID) {
        VehicleID = vehicleID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getHeader() {
        return Header;
    }

    public void setHeader(String header) {
        Header = header;
    }

    public String getParam() {
        return Param;
    }

    public void setParam(String param) {
        Param = param;
    }
}
