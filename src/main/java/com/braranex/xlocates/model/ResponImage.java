/*
 * Holds seven String fields: Nopol, DivisionName, Location, Kecamatan, Kabupaten, WP_IMAGE and
 * LastUpdate, each with a getter and setter. There is no declared constructor, so a new instance
 * has every field null until setters or a reflection-based deserializer such as Gson fill it.
 */
package com.braranex.xlocates.model;

public class ResponImage {
    String Nopol;
    String DivisionName;
    String Location;
    String Kecamatan;
    String Kabupaten;
    String WP_IMAGE;
    String LastUpdate;

    public String getNopol() {
        return Nopol;
    }

    public void setNopol(String nopol) {
        Nopol = nopol;
    }

    public String getDivisionName() {
        return DivisionName;
    }

    public void setDivisionName(String divisionName) {
        DivisionName = divisionName;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getKecamatan() {
        return Kecamatan;
    }

    public void setKecamatan(String kecamatan) {
        Kecamatan = kecamatan;
    }

    public String getKabupaten() {
        return Kabupaten;
    }

    public void setKabupaten(String kabupaten) {
        Kabupaten = kabupaten;
    }

    public String getWP_IMAGE() {
        return WP_IMAGE;
    }

    public void setWP_IMAGE(String WP_IMAGE) {
        this.WP_IMAGE = WP_IMAGE;
    }

    /**
     * LastUpdate is kept as raw text, so comparing two values as times requires parsing them
     * first.
     */
    public String getLastUpdate() {
        return LastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        LastUpdate = lastUpdate;
    }
}
