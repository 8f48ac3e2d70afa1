package com.braranex.xlocates.util;

/**
 * One alert on its way into the notification table, field for field as database.Notifs.
 */
public class RequestNotifs {
    /**
     * All values except ID are strings, speed and coordinates included.
     */
    public int ID;
    public String NEWSTEXT;
    public String ALERT_SID;
    public String VEHICLE_SID;
    public String ALERT_TYPE;
    public String ALERT_TIME;
    public String KABUPATEN;
    public String KECAMATAN;
    public String LOKASI;
    public String SPEED;
    public String ALERT_LAT;
    public String ALERT_LON;
    public String ALERT_CELL;
    public String ALERT_VALUE;
    public String ALERT_STATUS;
}
