/*
 * Holds one notification as a plain object: an int ID and fourteen text fields that
 * DatabaseHandler copies one to one to and from the data columns of its notification table. Values
 * pass through unchanged and are never parsed or checked, so time, speed and coordinates stay
 * strings. The fields are package-private, so code in this package can reach them without the
 * accessors.
 */
package com.braranex.xlocates.database;

public class Notifs {
	 
    //private variables
	int _id;
    /**
     * Each field holds the value of the table column with the same name; a field that was never
     * set stays null and is written to the table as NULL.
     */
    String NEWSTEXT;
    String ALERT_SID;
    String VEHICLE_SID;
    String ALERT_TYPE;
    String ALERT_TIME;
    String KABUPATEN;
    String KECAMATAN;
    String LOKASI;
    String SPEED;
    String ALERT_LAT;
    String ALERT_LON;
    String ALERT_CELL;
    String ALERT_VALUE;
    String ALERT_STATUS;
     
    // Empty constructor
    public Notifs(){
         
    }
    // constructor
    public Notifs( int id, String newstext, String alertSid, String vehicleSid, String alertType, String alertTime, String kabupaten, String kecamatan, String lokasi, String speed, String alertLat, String alertLon, String alertCel, String alertValue, String alertStatus){
        // Argument order matches column positions 0 to 14, which lets getNotifs pass cursor
        // columns in sequence.
        this._id = id;
        this.NEWSTEXT = newstext;
        this.ALERT_SID = alertSid;
        this.VEHICLE_SID = vehicleSid;
        this.ALERT_TYPE = alertType;
        this.ALERT_TIME = alertTime;
        this.KABUPATEN = kabupaten;
        this.KECAMATAN = kecamatan;
        this.LOKASI = lokasi;
        this.SPEED = speed;
        this.ALERT_LAT = alertLat;
        this.ALERT_LON = alertLon;
        this.ALERT_CELL = alertCel;
        this.ALERT_VALUE = alertValue;
        this.ALERT_STATUS = alertStatus;
    }
     
    // constructor tanpa id
    public Notifs(String newstext, String alertSid, String vehicleSid, String alertType, String alertTime, String kabupaten, String kecamatan, String lokasi, String speed, String alertLat, String alertLon, String alertCel, String alertValue, String alertStatus){
        // Leaves _id at Java's default 0. That suits addNotifs, which does not store the ID, but
        // updateNotifs and deleteNotifs would look for a row with ID 0 when given such an object.
        this.NEWSTEXT = newstext;
        this.ALERT_SID = alertSid;
        this.VEHICLE_SID = vehicleSid;
        this.ALERT_TYPE = alertType;
        this.ALERT_TIME = alertTime;
        this.KABUPATEN = kabupaten;
        this.KECAMATAN = kecamatan;
        this.LOKASI = lokasi;
        this.SPEED = speed;
        this.ALERT_LAT = alertLat;
        this.ALERT_LON = alertLon;
        this.ALERT_CELL = alertCel;
        this.ALERT_VALUE = alertValue;
        this.ALERT_STATUS = alertStatus;
    }
    // getting ID
    public int getID(){
        return this._id;
    }
     
    // setting id
    public void setID(int id){
        // DatabaseHandler's update and delete methods locate their row by this value, so changing
        // it points those calls at a different row.
        this._id = id;
    }
     
    // getting Newstext
    public String getNews(){
        // Returns the NEWSTEXT value, which getUnreadNotif compares with a fixed literal to decide
        // whether a row counts.
        return this.NEWSTEXT;
    }
     
    // setting Newstext
    public void setNews(String newstext){
        this.NEWSTEXT = newstext;
    }
    
    public String getALERT_SID(){
        return this.ALERT_SID;
    }
     
    // setting 
    public void setALERT_SID(String alertSid){
        this.ALERT_SID = alertSid;
    }
    
    public String getVEHICLE_SID(){
        return this.VEHICLE_SID;
    }
     
    // setting 
    public void setVEHICLE_SID(String vehicleSid){
        this.VEHICLE_SID = vehicleSid;
    }

    public String getALERT_TYPE(){
        return this.ALERT_TYPE;
    }
     
    // setting 
    public void setALERT_TYPE(String alertType){
        this.ALERT_TYPE = alertType;
    }

    public String getALERT_TIME(){
        return this.ALERT_TIME;
    }
     
    // setting 
    public void setALERT_TIME(String alertTime){
        this.ALERT_TIME = alertTime;
    }

    public String getKABUPATEN(){
        return this.KABUPATEN;
    }
     
    // setting 
    public void setKABUPATEN(String kabupaten){
        this.KABUPATEN = kabupaten;
    }

    public String getKECAMATAN(){
        return this.KECAMATAN;
    }
     
    // setting 
    public void setKECAMATAN(String kecamatan){
        this.KECAMATAN = kecamatan;
    }

    public String getLOKASI(){
        return this.LOKASI;
    }
     
    // setting 
    public void setLOKASI(String lokasi){
        this.LOKASI = lokasi;
    }
    
    public String getSPEED(){
    	return this.SPEED;
    }
    
    // setting
    public void setSPEED(String speed){
    	this.SPEED = speed;
    }
    
    public String getALERT_LAT(){
    	return this.ALERT_LAT;
    }
    
    // setting
    public void setALERT_LAT(String alert_lat){
    	this.ALERT_LAT = alert_lat;
    }
    
    public String getALERT_LON(){
    	return this.ALERT_LON;
    }
    
    // setting
    public void setALERT_LON(String alert_lon){
    	this.ALERT_LON = alert_lon;
    }
    
    public String getALERT_CELL(){
    	return this.ALERT_CELL;
    }
    
    public void setALERT_CELL(String alert_cel){
    	this.ALERT_CELL = alert_cel;
    }
    
    public String getALERT_VALUE(){
    	return this.ALERT_VALUE;
    }
    
    public void setALERT_VALUE(String alert_value){
    	this.ALERT_VALUE = alert_value;
    }
    
    public String getALERT_STATUS(){
    	return this.ALERT_STATUS;
    }
    
    public void setALERT_STATUS(String alert_stat){
    	// ALERT_STATUS is the last of the fourteen data columns and is read from cursor position
    	// 14.
    	this.ALERT_STATUS = alert_stat;
    }
    
}
