/*
 * A point of interest with id, name, address, type, phone, description and coordinates. A
 * positional constructor fills it, and each field can then be read or replaced through plain
 * getters and setters.
 */
package com.braranex.xlocates.model;

import android.content.Context;

public class Pois {
    /**
     * id holds whatever the caller passes. Nothing here enforces uniqueness.
     */
    int id;
    String PoiName;
    String PoiAddress;
    String PoiType;
    String PoiPhone;
    String PoiDesc;
    /**
     * Latitude and Longitude are stored as text, so numeric use needs parsing. For example,
     * Double.parseDouble("106.8") gives 106.8, while null or empty text throws.
     */
    String Latitude;
    String Longitude;

    /**
     * After the Context and id come seven Strings in field order. Since all seven share one type,
     * swapping two of them, such as Latitude and Longitude, compiles and stores each in the wrong
     * field.
     */
    public Pois(Context ctx,int id,
                          String PoiName,
                          String PoiAddress,
                          String PoiType,
                          String PoiPhone,
                          String PoiDesc,
                          String Latitude,
                          String Longitude){
        this.id=id;
        this.PoiName=PoiName;
        this.PoiAddress=PoiAddress;
        this.PoiType=PoiType;
        this.PoiPhone=PoiPhone;
        this.PoiDesc=PoiDesc;
        this.Latitude=Latitude;
        this.Longitude=Longitude;
    }

    public void setId(int id) {
        this.id=id;
    }
    public void setPoiName(String PoiName) {
        this.PoiName=PoiName;
    }
    public void setPoiAddress(String PoiAddress) {
        this.PoiAddress=PoiAddress;
    }
    public void setPoiType(String PoiType) {
        this.PoiType=PoiType;
    }
    public void setPoiPhone(String PoiPhone) {
        this.PoiPhone=PoiPhone;
    }
    public void setPoiDesc(String PoiDesc) {
        this.PoiDesc=PoiDesc;
    }
    public void setLatitude(String Latitude) {
        this.Latitude=Latitude;
    }
    public void setLongitude(String Longitude) {
        this.Longitude=Longitude;
    }

    public int getId() {
        return id;
    }
    public String getPoiName() {
        return PoiName;
    }
    public String getPoiAddress() {
        return PoiAddress;
    }
    public String getPoiType() {
        return PoiType;
    }
    public String getPoiPhone() {
        return PoiPhone;
    }
    public String getPoiDesc() {
        return PoiDesc;
    }
    public String getLatitude() {
        return Latitude;
    }
    public String getLongitude() {
        return Longitude;
    }
}
