/*
 * Holds one entry's id, nopol, StActive, place names, last speed, last update text, last position
 * as floats and an engine list of Strings. A positional constructor fills it, and each field can
 * then be read or replaced through getters and setters.
 */
package com.braranex.xlocates.model;

import android.content.Context;

import java.util.ArrayList;

public class Vechiles {

    int id;
    String nopol;
    int StActive;
    String Lokation;
    String Kecamatan;
    String Kabupaten;
    float LastSpeed;
    String LastUpdate;
    /**
     * Coordinates are floats, which carry about seven significant digits. Near a longitude of 106,
     * the step between adjacent floats is 2^-17, about 0.0000076 degrees, which is under a metre
     * at the equator.
     */
    float LastLat;
    float LastLon;
    /**
     * engine is stored by reference: getengine returns the same list that was passed in or set.
     * Adding to that list from outside therefore changes this object too.
     */
    ArrayList<String> engine;


    /**
     * After the Context and id, the arguments follow field order. Three of them are floats, so
     * swapping LastLat and LastLon, or passing a speed where a coordinate belongs, compiles
     * without any error.
     */
    public Vechiles(Context ctx,int id,
                    String nopol,
                    int StActive,
                    String Lokation,
                    String Kecamatan,
                    String Kabupaten,
                    float LastSpeed,
                    String LastUpdate,
                    float LastLat,
                    float LastLon,
                    ArrayList<String> engine){
        this.id=id;
        this.nopol=nopol;
        this.StActive=StActive;
        this.Lokation=Lokation;
        this.Kecamatan=Kecamatan;
        this.Kabupaten=Kabupaten;
        this.LastSpeed=LastSpeed;
        this.LastUpdate=LastUpdate;
        this.LastLat=LastLat;
        this.LastLon=LastLon;
        this.engine=engine;
    }

    public void setId(int id) {
        this.id=id;
    }
    public void setnopol(String nopol) {
        this.nopol=nopol;
    }
    public void setStActive(int StActive) {
        this.StActive=StActive;
    }
    public void setLokation(String Lokation) {
        this.Lokation=Lokation;
    }
    public void setKecamatan(String Kecamatan) {
        this.Kecamatan=Kecamatan;
    }
    public void setKabupaten(String Kabupaten) {
        this.Kabupaten=Kabupaten;
    }
    public void setLastSpeed(float LastSpeed) {
        this.LastSpeed=LastSpeed;
    }
    public void setLastUpdate(String LastUpdate) {
        this.LastUpdate=LastUpdate;
    }
    public void setLastLat(float LastLat) {
        this.LastLat=LastLat;
    }
    public void setLastLon(float LastLon) {
        this.LastLon=LastLon;
    }
    public void setengine(ArrayList<String> engine) {
        this.engine=engine;
    }
    public int getId() {
        return id;
    }
    public String getnopol() {
        return nopol;
    }
    public int getStActive() {
        return StActive;
    }
    public String getLokation() {
        return Lokation;
    }
    public String getKecamatan() {
        return Kecamatan;
    }
    public String getKabupaten() {
        return Kabupaten;
    }
    public float getLastSpeed() {
        return LastSpeed;
    }
    public String getLastUpdate() {
        return LastUpdate;
    }
    public float getLastLat() {
        return LastLat;
    }
    public float getLastLon() {
        return LastLon;
    }
    public ArrayList<String> getengine() {
        return engine;
    }

}
