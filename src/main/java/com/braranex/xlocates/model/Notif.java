/*
 * A flat alert record holding vehicle and alert ids, type, time, place names, speed, coordinates,
 * cell, value and status, each with a getter and setter. There is no declared constructor, so a
 * new instance starts with null strings and zeroed numbers until setters or a deserializer fill
 * it.
 */
package com.braranex.xlocates.model;

public class Notif {
    int ALERT_SID;
    String VEHICLE_SID;
    String ALERT_TYPE;
    String ALERT_TIME;
    String KABUPATEN;
    String KECAMATAN;
    String LOKASI;
    /**
     * SPEED is a String, not a number, so callers must parse it before doing any arithmetic.
     */
    String SPEED;
    /**
     * Coordinates are doubles here, while Notificats keeps the same values as Strings. An unset
     * ALERT_LAT or ALERT_LON reads 0.0, which is also a real position, so a zero alone cannot mark
     * a missing value.
     */
    double ALERT_LAT;
    double ALERT_LON;
    int ALERT_CELL;
    String ALERT_VALUE;
    /**
     * ALERT_SID, ALERT_CELL and ALERT_STATUS read 0 when never set.
     */
    int ALERT_STATUS;

    public int getALERT_SID() {
        return ALERT_SID;
    }

    public void setALERT_SID(int ALERT_SID) {
        this.ALERT_SID = ALERT_SID;
    }

    public String getVEHICLE_SID() {
        return VEHICLE_SID;
    }

    public void setVEHICLE_SID(String VEHICLE_SID) {
        this.VEHICLE_SID = VEHICLE_SID;
    }

    public String getALERT_TYPE() {
        return ALERT_TYPE;
    }

    public void setALERT_TYPE(String ALERT_TYPE) {
        this.ALERT_TYPE = ALERT_TYPE;
    }

    public String getALERT_TIME() {
        return ALERT_TIME;
    }

    public void setALERT_TIME(String ALERT_TIME) {
        this.ALERT_TIME = ALERT_TIME;
    }

    public String getKABUPATEN() {
        return KABUPATEN;
    }

    public void setKABUPATEN(String KABUPATEN) {
        this.KABUPATEN = KABUPATEN;
    }

    public String getKECAMATAN() {
        return KECAMATAN;
    }

    public void setKECAMATAN(String KECAMATAN) {
        this.KECAMATAN = KECAMATAN;
    }

    public String getLOKASI() {
        return LOKASI;
    }

    public void setLOKASI(String LOKASI) {
        this.LOKASI = LOKASI;
    }

    public String getSPEED() {
        return SPEED;
    }

    public void setSPEED(String SPEED) {
        this.SPEED = SPEED;
    }

    public double getALERT_LAT() {
        return ALERT_LAT;
    }

    public void setALERT_LAT(double ALERT_LAT) {
        this.ALERT_LAT = ALERT_LAT;
    }

    public double getALERT_LON() {
        return ALERT_LON;
    }

    public void setALERT_LON(double ALERT_LON) {
        this.ALERT_LON = ALERT_LON;
    }

    public int getALERT_CELL() {
        return ALERT_CELL;
    }

    public void setALERT_CELL(int ALERT_CELL) {
        this.ALERT_CELL = ALERT_CELL;
    }

    public String getALERT_VALUE() {
        return ALERT_VALUE;
    }

    public void setALERT_VALUE(String ALERT_VALUE) {
        this.ALERT_VALUE = ALERT_VALUE;
    }

    public int getALERT_STATUS() {
        return ALERT_STATUS;
    }

    public void setALERT_STATUS(int ALERT_STATUS) {
        this.ALERT_STATUS = ALERT_STATUS;
    }
}
