/*
 * An alert record held almost entirely as Strings, with an int id and a news text. A positional
 * constructor fills it once, and each field can then be read or replaced on its own. It mirrors
 * Notif's fields, but here speed, coordinates, cell and status are text, so callers convert them
 * before use. The accessor pair getNews/setNews maps onto the field NEWSTEXT.
 */
package com.braranex.xlocates.model;

import android.content.Context;

public class Notificats {
    int id;
    String NEWSTEXT;
    String ALERT_SID;
    String VEHICLE_SID;
    String ALERT_TYPE;
    String ALERT_TIME;
    String KABUPATEN;
    String KECAMATAN;
    String LOKASI;
    String SPEED;
    /**
     * Turning ALERT_LAT and ALERT_LON into numbers needs Double.parseDouble, which throws on null
     * or empty text. For example, "-6.2" parses to -6.2.
     */
    String ALERT_LAT;
    String ALERT_LON;
    String ALERT_CELL;
    String ALERT_VALUE;
    /**
     * ALERT_CELL and ALERT_STATUS are text here, while Notif stores the same two as ints.
     */
    String ALERT_STATUS;

    /**
     * The constructor takes sixteen arguments: a Context, the id, the news text, and thirteen
     * Strings in the field order declared above. Because those thirteen share one type, passing
     * ALERT_LON before ALERT_LAT compiles and silently swaps the two values. Call sites must keep
     * exactly this order.
     */
    public Notificats(Context ctx,int id,
                      String news,
                      String ALERT_SID,
                      String VEHICLE_SID,
                      String ALERT_TYPE,
                      String ALERT_TIME,
                      String KABUPATEN,
                      String KECAMATAN,
                      String LOKASI,
                      String SPEED,
                      String ALERT_LAT,
                      String ALERT_LON,
                      String ALERT_CELL,
                      String ALERT_VALUE,
                      String ALERT_STATUS){
        this.id=id;
        this.NEWSTEXT=news;
        this.ALERT_SID=ALERT_SID;
        this.VEHICLE_SID=VEHICLE_SID;
        this.ALERT_TYPE=ALERT_TYPE;
        this.ALERT_TIME=ALERT_TIME;
        this.KABUPATEN=KABUPATEN;
        this.KECAMATAN=KECAMATAN;
        this.LOKASI=LOKASI;
        this.SPEED=SPEED;
        this.ALERT_LAT=ALERT_LAT;
        this.ALERT_LON=ALERT_LON;
        this.ALERT_CELL=ALERT_CELL;
        this.ALERT_VALUE=ALERT_VALUE;
        this.ALERT_STATUS=ALERT_STATUS;
    }

    /**
     * Setters replace a field without any check, so null or empty text is stored exactly as given.
     */
    public void setId(int id) {
        this.id=id;
    }
    public void setNews(String news) {
        this.NEWSTEXT=news;
    }
    public void setALERT_SID(String ALERT_SID) {
        this.ALERT_SID=ALERT_SID;
    }
    public void setVEHICLE_SID(String VEHICLE_SID) {
        this.VEHICLE_SID=VEHICLE_SID;
    }
    public void setALERT_TYPE(String ALERT_TYPE) {
        this.ALERT_TYPE=ALERT_TYPE;
    }
    public void setALERT_TIME(String ALERT_TIME) {
        this.ALERT_TIME=ALERT_TIME;
    }
    public void setKABUPATEN(String KABUPATEN) {
        this.KABUPATEN=KABUPATEN;
    }
    public void setKECAMATAN(String KECAMATAN) {
        this.KECAMATAN=KECAMATAN;
    }
    public void setLOKASI(String LOKASI) {
        this.LOKASI=LOKASI;
    }
    public void setSPEED(String SPEED) {
        this.SPEED=SPEED;
    }
    public void setALERT_LAT(String ALERT_LAT) {
        this.ALERT_LAT=ALERT_LAT;
    }
    public void setALERT_LON(String ALERT_LON) {
        this.ALERT_LON=ALERT_LON;
    }
    public void setALERT_CELL(String ALERT_CELL) {
        this.ALERT_CELL=ALERT_CELL;
    }
    public void setALERT_VALUE(String ALERT_VALUE) {
        this.ALERT_VALUE=ALERT_VALUE;
    }
    public void setALERT_STATUS(String ALERT_STATUS) {
        this.ALERT_STATUS=ALERT_STATUS;
    }

    public int getId() {
        return id;
    }
    public String getNews() {
        return NEWSTEXT;
    }
    public String getALERT_SID() {
        return ALERT_SID;
    }
    public String getVEHICLE_SID() {
        return VEHICLE_SID;
    }
    public String getALERT_TYPE() {
        return ALERT_TYPE;
    }
    public String getALERT_TIME() {
        return ALERT_TIME;
    }
    public String getKABUPATEN() {
        return KABUPATEN;
    }
    public String getKECAMATAN() {
        return KECAMATAN;
    }
    public String getLOKASI() {
        return LOKASI;
    }
    public String getSPEED() {
        return SPEED;
    }
    public String getALERT_LAT() {
        return ALERT_LAT;
    }
    public String getALERT_LON() {
        return ALERT_LON;
    }
    public String getALERT_CELL() {
        return ALERT_CELL;
    }
    public String getALERT_VALUE() {
        return ALERT_VALUE;
    }
    public String getALERT_STATUS() {
        return ALERT_STATUS;
    }

}
