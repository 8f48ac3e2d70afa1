/*
 * Stores alert notifications on the device in a SQLite database with two tables: one row per
 * notification, and one row per distinct alert type that serves as a category header. Callers
 * build the helper with a Context, and each method opens the database through the SQLiteOpenHelper
 * getters, runs one statement and maps rows to or from Notifs by column position. The two tables
 * share the ALERT_TYPE column but no foreign key, so clearing a category from both takes a call to
 * deleteNotifByCat and a call to deleteHeaderByCat. Raising the schema version wipes both tables.
 */
package com.braranex.xlocates.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 3;
 
    // Database Name
    private static final String DATABASE_NAME = "XlocateCPN.db";
 
    // Notification table names
    private static final String TABLE_NOTIFICATION = "notification";
    /**
     * Holds one row per alert type; the type itself is the primary key, so each type appears at
     * most once.
     */
    private static final String TABLE_HEADER_NOTIFICATION = "header_notification";
 
    // Notifications Table Columns names
    private static final String KEY_ID   		= "ID";
    private static final String KEY_NEWSTEXT	= "NEWSTEXT";
    private static final String KEY_ALERT_SID   	= "ALERT_SID";
    private static final String KEY_VEHICLE_SID   	= "VEHICLE_SID";
    private static final String KEY_ALERT_TYPE   	= "ALERT_TYPE";
    private static final String KEY_ALERT_TIME   	= "ALERT_TIME";
    private static final String KEY_KABUPATEN   	= "KABUPATEN";
    private static final String KEY_KECAMATAN   	= "KECAMATAN";
    private static final String KEY_LOKASI   	= "LOKASI";
    private static final String KEY_SPEED   	= "SPEED";
    private static final String KEY_ALERT_LAT   	= "ALERT_LAT";
    private static final String KEY_ALERT_LON   	= "ALERT_LON";
    private static final String KEY_ALERT_CELL   	= "ALERT_CELL";
    private static final String KEY_ALERT_VALUE   	= "ALERT_VALUE";
    private static final String KEY_ALERT_STATUS   	= "ALERT_STATUS";
    
    
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert gives no value, as
        // addNotifs does. Every other field is TEXT, coordinates and speed included. The column
        // order here fixes the positions the readers use: SELECT * returns ID at 0, NEWSTEXT at 1
        // and so on to ALERT_STATUS at 14, so adding or reordering columns means updating every
        // cursor.getString index below.
        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_NOTIFICATION + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NEWSTEXT + " TEXT,"
                + KEY_ALERT_SID + " TEXT," + KEY_VEHICLE_SID + " TEXT," + KEY_ALERT_TYPE + " TEXT,"
                + KEY_ALERT_TIME + " TEXT," + KEY_KABUPATEN + " TEXT,"
                + KEY_KECAMATAN + " TEXT," + KEY_LOKASI + " TEXT," + KEY_SPEED + " TEXT,"
                + KEY_ALERT_LAT + " TEXT," + KEY_ALERT_LON + " TEXT," + KEY_ALERT_CELL + " TEXT,"
                + KEY_ALERT_VALUE + " TEXT," + KEY_ALERT_STATUS + " TEXT)";
        db.execSQL(CREATE_NOTIFICATION_TABLE);
        
        // The single column is both key and content, so a header row is nothing more than a stored
        // alert type.
        String CREATE_NOTIFICATION_HEADER = "CREATE TABLE " + TABLE_HEADER_NOTIFICATION + "("
                + KEY_ALERT_TYPE + " TEXT PRIMARY KEY)";
        db.execSQL(CREATE_NOTIFICATION_HEADER);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older tables if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
        // Both tables are dropped before onCreate runs, because its CREATE TABLE statements have
        // no IF NOT EXISTS and would fail on a table that is still there.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HEADER_NOTIFICATION);
 
        // Create tables again
        onCreate(db);
    }
 
    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
 
    // Adding new notification
    public void addNotifs(Notifs c) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        // KEY_ID is never put, so the new row gets a fresh ID from SQLite and any ID already set
        // on c is ignored.
        ContentValues values = new ContentValues();
        values.put(KEY_NEWSTEXT, c.getNews()); 
        values.put(KEY_ALERT_SID, c.getALERT_SID()); 
        values.put(KEY_VEHICLE_SID, c.getVEHICLE_SID()); 
        values.put(KEY_ALERT_TYPE, c.getALERT_TYPE()); 
        values.put(KEY_ALERT_TIME, c.getALERT_TIME()); 
        values.put(KEY_KABUPATEN, c.getKABUPATEN()); 
        values.put(KEY_KECAMATAN, c.getKECAMATAN()); 
        values.put(KEY_LOKASI, c.getLOKASI()); 
        values.put(KEY_SPEED, c.getSPEED()); 
        values.put(KEY_ALERT_LAT, c.getALERT_LAT()); 
        values.put(KEY_ALERT_LON, c.getALERT_LON()); 
        values.put(KEY_ALERT_CELL, c.getALERT_CELL());
        values.put(KEY_ALERT_VALUE, c.getALERT_VALUE());
        values.put(KEY_ALERT_STATUS, c.getALERT_STATUS());
        
        // Inserting Row
        db.insert(TABLE_NOTIFICATION, null, values);
        // insert returns the new row ID, or -1 on failure; the value is discarded here, so callers
        // cannot learn the new ID from this method.
        db.close(); // Closing database connection
    }
    

    // Getting single notification
    Notifs getNotifs(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        // Precondition: a row with this ID exists, because the cursor is read straight after
        // moveToFirst; getNotifById is the lookup that returns null for a missing ID.
        Cursor cursor = db.query(TABLE_NOTIFICATION, new String[] { KEY_ID,
        		KEY_NEWSTEXT, KEY_ALERT_SID, KEY_VEHICLE_SID, KEY_ALERT_TYPE, KEY_ALERT_TIME,
        		KEY_KABUPATEN, KEY_KECAMATAN, KEY_LOKASI, KEY_SPEED, KEY_ALERT_LAT, KEY_ALERT_LON,
        		KEY_ALERT_CELL, KEY_ALERT_VALUE, KEY_ALERT_STATUS }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
 
        // Column 0 comes back as text and is parsed to int; columns 1 to 14 go, in table order,
        // into the fourteen string arguments of the full constructor.
        Notifs notifs = new Notifs(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6),
                cursor.getString(7), cursor.getString(8), cursor.getString(9),
                cursor.getString(10), cursor.getString(11), cursor.getString(12),
                cursor.getString(13), cursor.getString(14));
        // return Notifs
        return notifs;
    }
    //add new header
    public void addHeader(String alert_type){
    	 SQLiteDatabase db = this.getWritableDatabase();
 
         ContentValues values = new ContentValues();
         values.put(KEY_ALERT_TYPE, alert_type); 
         
         // Inserting Row
         try{
        	 // ALERT_TYPE is the primary key, and SQLiteDatabase.insert reports a conflict by
        	 // returning -1 rather than throwing, so adding a type that is already stored leaves
        	 // exactly one row for it.
        	 db.insert(TABLE_HEADER_NOTIFICATION, null, values);
        	 db.close(); // Closing database connection
         }
         catch (Exception e) {
        	 e.printStackTrace();
 		}
    }
    
    // Getting single Notifs
    public Notifs getNotifById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        // id is an int, so concatenating it into the SQL yields only digits. Returns null when no
        // row matches, for example getNotifById(7) on a table holding IDs 1 to 5.
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION+" where "+KEY_ID+" = "+id;
 
        Cursor cursor = db.rawQuery(selectQuery, null); //cursor = info database
        
        Notifs c = null;
        if (cursor.moveToFirst()) {
        		c = new Notifs();
                c.setID(Integer.parseInt(cursor.getString(0)));
                c.setNews(cursor.getString(1));
                c.setALERT_SID(cursor.getString(2));
                c.setVEHICLE_SID(cursor.getString(3));
                c.setALERT_TYPE(cursor.getString(4));
                c.setALERT_TIME(cursor.getString(5));
                c.setKABUPATEN(cursor.getString(6));
                c.setKECAMATAN(cursor.getString(7));
                c.setLOKASI(cursor.getString(8));
                c.setSPEED(cursor.getString(9));
                c.setALERT_LAT(cursor.getString(10));
                c.setALERT_LON(cursor.getString(11));
                c.setALERT_CELL(cursor.getString(12));
                c.setALERT_VALUE(cursor.getString(13));
                c.setALERT_STATUS(cursor.getString(14));
        }
        cursor.close();
       
     // return Notifs
        return c;
    }
    
    // Getting All Notifs
    public List<Notifs> getAllNotifs() {
        List<Notifs> notifsList = new ArrayList<Notifs>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION;
 
        SQLiteDatabase db = this.getWritableDatabase();
        // The query has no ORDER BY, so the list follows SQLite's scan order; an empty table gives
        // an empty list, not null.
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	Notifs c = new Notifs();
                c.setID(Integer.parseInt(cursor.getString(0)));
                c.setNews(cursor.getString(1));
                c.setALERT_SID(cursor.getString(2));
                c.setVEHICLE_SID(cursor.getString(3));
                c.setALERT_TYPE(cursor.getString(4));
                c.setALERT_TIME(cursor.getString(5));
                c.setKABUPATEN(cursor.getString(6));
                c.setKECAMATAN(cursor.getString(7));
                c.setLOKASI(cursor.getString(8));
                c.setSPEED(cursor.getString(9));
                c.setALERT_LAT(cursor.getString(10));
                c.setALERT_LON(cursor.getString(11));
                c.setALERT_CELL(cursor.getString(12));
                c.setALERT_VALUE(cursor.getString(13));
                c.setALERT_STATUS(cursor.getString(14));
                // Adding notification to list
                notifsList.add(c);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return notification list
        return notifsList;
    }
    
    // Getting Notifs By Category
    public List<Notifs> getNotifByCat(String catnotif) {
    	List<Notifs> notifsList = new ArrayList<Notifs>();
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION+" WHERE "+KEY_ALERT_TYPE+" = ?";
 
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf with a String argument resolves to valueOf(Object), so a null category
        // binds the text "null" and matches only rows whose ALERT_TYPE is that word.
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(catnotif) });
        
        if (cursor.moveToFirst()) {
            do {
            	Notifs c = new Notifs();
                c.setID(Integer.parseInt(cursor.getString(0)));
                c.setNews(cursor.getString(1));
                c.setALERT_SID(cursor.getString(2));
                c.setVEHICLE_SID(cursor.getString(3));
                c.setALERT_TYPE(cursor.getString(4));
                c.setALERT_TIME(cursor.getString(5));
                c.setKABUPATEN(cursor.getString(6));
                c.setKECAMATAN(cursor.getString(7));
                c.setLOKASI(cursor.getString(8));
                c.setSPEED(cursor.getString(9));
                c.setALERT_LAT(cursor.getString(10));
                c.setALERT_LON(cursor.getString(11));
                c.setALERT_CELL(cursor.getString(12));
                c.setALERT_VALUE(cursor.getString(13));
                c.setALERT_STATUS(cursor.getString(14));
                // Adding notification to list
                notifsList.add(c);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return notification list
        return notifsList;
    }
    
    //count unread noti 
    public int getUnreadNotif(String cat){
    	 // Counts rows of one category whose NEWSTEXT equals the literal in the query, stepping
    	 // once through the cursor per row: three matching rows run the loop three times and
    	 // return 3, and a category with no match returns 0.
    	 String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION +" WHERE NEWSTEXT = 'SATU' and "+KEY_ALERT_TYPE+" = ?";
    	 SQLiteDatabase db = this.getWritableDatabase();
         Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(cat) });
         int i= 0;
         if (cursor.moveToFirst()) {
             do {
            	 i++;
            } while (cursor.moveToNext());
         }
         cursor.close();
         return i; //count
    }
    
    // Getting All Notifs
    public List<Notifs> getAllNotifs(String tableHeader) {
    	List<Notifs> notifsList = new ArrayList<Notifs>();
    	// Select All Query
    	String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION;
 
    	SQLiteDatabase db = this.getWritableDatabase();
    	Cursor cursor = db.rawQuery(selectQuery, null);
 
    	// looping through all rows and adding to list
    	if (cursor.moveToFirst()) {
    		do {
    			Notifs c = new Notifs();
    			c.setID(Integer.parseInt(cursor.getString(0)));
    			c.setNews(cursor.getString(1));
    			c.setALERT_SID(cursor.getString(2));
    			c.setVEHICLE_SID(cursor.getString(3));
    			c.setALERT_TYPE(cursor.getString(4));
    			c.setALERT_TIME(cursor.getString(5));
    			c.setKABUPATEN(cursor.getString(6));
    			c.setKECAMATAN(cursor.getString(7));
    			c.setLOKASI(cursor.getString(8));
    			c.setSPEED(cursor.getString(9));
    			c.setALERT_LAT(cursor.getString(10));
    			c.setALERT_LON(cursor.getString(11));
				c.setALERT_CELL(cursor.getString(12));
				c.setALERT_VALUE(cursor.getString(13));
				c.setALERT_STATUS(cursor.getString(14));
                // Adding notification to list
                notifsList.add(c);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return notification list
        return notifsList;
    }
    
    // Updating a notification
    public int updateNotifs(Notifs c) {
        // Overwrites all fourteen data columns of the row whose ID equals c.getID(), leaving the
        // ID itself as it is. Because ID is the primary key, the result is 1 for an existing ID
        // and 0 otherwise.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NEWSTEXT, c.getNews()); 
        values.put(KEY_ALERT_SID, c.getALERT_SID()); 
        values.put(KEY_VEHICLE_SID, c.getVEHICLE_SID()); 
        values.put(KEY_ALERT_TYPE, c.getALERT_TYPE()); 
        values.put(KEY_ALERT_TIME, c.getALERT_TIME()); 
        values.put(KEY_KABUPATEN, c.getKABUPATEN()); 
        values.put(KEY_KECAMATAN, c.getKECAMATAN()); 
        values.put(KEY_LOKASI, c.getLOKASI()); 
        values.put(KEY_SPEED, c.getSPEED()); 
        values.put(KEY_ALERT_LAT, c.getALERT_LAT()); 
        values.put(KEY_ALERT_LON, c.getALERT_LON()); 
        values.put(KEY_ALERT_CELL, c.getALERT_CELL());
        values.put(KEY_ALERT_VALUE, c.getALERT_VALUE());
        values.put(KEY_ALERT_STATUS, c.getALERT_STATUS());
 
        // updating row
        return db.update(TABLE_NOTIFICATION, values, KEY_ID + " = ?",
                new String[] { String.valueOf(c.getID()) });
    }
    
    // update single row
    public boolean updateNotifis(int id, String newsText, String a_sid, String v_sid, String alert,
    						String time, String kab, String kec, String lokasi, String speed, String aLat,
    						String aLon, String aCell, String aVal, String aStat) {
        // Does the same write as updateNotifs, but from separate arguments; a null argument stores
        // NULL in its column. The int id goes into the WHERE clause by concatenation, and true
        // means a row with that ID existed and was rewritten.
        SQLiteDatabase writableDB = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put(KEY_NEWSTEXT, newsText);
        cValues.put(KEY_ALERT_SID, a_sid);
        cValues.put(KEY_VEHICLE_SID, v_sid);
        cValues.put(KEY_ALERT_TYPE, alert);
        cValues.put(KEY_ALERT_TIME, time);
        cValues.put(KEY_KABUPATEN, kab);
        cValues.put(KEY_KECAMATAN, kec);
        cValues.put(KEY_LOKASI, lokasi);
        cValues.put(KEY_SPEED, speed);
        cValues.put(KEY_ALERT_LAT, aLat);
        cValues.put(KEY_ALERT_LON, aLon);
        cValues.put(KEY_ALERT_CELL, aCell);
        cValues.put(KEY_ALERT_VALUE, aVal);
        cValues.put(KEY_ALERT_STATUS, aStat);
        
        int i = writableDB.update(TABLE_NOTIFICATION, cValues, KEY_ID + " = " + id, null);

        return i > 0;
    }
 
    // Deleting a Notifs item
    public void deleteNotifs(Notifs c) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only the row carrying c's ID; if no row has it, nothing changes.
        db.delete(TABLE_NOTIFICATION, KEY_ID + " = ?",
                new String[] { String.valueOf(c.getID()) });
        db.close();
    }
    
    //deleteall
    public void deleteAllNotifs(Notifs c) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties only the notification table; the header table keeps its types until
        // deleteAllHeaderNotifs runs. With no AUTOINCREMENT, SQLite gives a new row an ID one past
        // the largest present, so the next insert after this gets ID 1 again.
        db.execSQL("delete from "+TABLE_NOTIFICATION);
        db.close();
    }
    
    //deleteall header
    public void deleteAllHeaderNotifs(Notifs c) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears every category header but leaves the notification rows untouched.
        db.execSQL("delete from "+TABLE_HEADER_NOTIFICATION);
        db.close();
    }
    
    //delete Notifs by category
    public void deleteNotifByCat(String catnotif) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Exact match on the bound category; the header row for that type stays until
        // deleteHeaderByCat is called.
        db.execSQL("delete from "+TABLE_NOTIFICATION+" where "+KEY_ALERT_TYPE+" = ?",
                new Object[] { String.valueOf(catnotif) });
        db.close();
    }
    
    //delete header by category
    public void deleteHeaderByCat(String catnotif) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Counterpart of deleteNotifByCat for the header table; at most one row can match, since
        // the type is the key.
        db.execSQL("delete from "+TABLE_HEADER_NOTIFICATION+" where "+KEY_ALERT_TYPE+" = ?",
                new Object[] { String.valueOf(catnotif) });
        db.close();
    }
 
    // Getting Notifs Count
    public int getNotifsCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATION;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // getCount makes the cursor walk the whole result, so this counts every notification row
        // regardless of category or status.
        int count = cursor.getCount();
        cursor.close();
 
        // return count
        return count;
    }
    
    //get All Header
    public List<String> getAllHeader(){
    	List<String> listHeader = new ArrayList<String>();
    	String selectQuery = "SELECT  * FROM " + TABLE_HEADER_NOTIFICATION;
    	SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
    	if (cursor.moveToFirst()) {
            do {
            	// Column 0 is the header table's only column, the alert type.
            	listHeader.add(cursor.getString(0)); //get header2 yg berbeda
            } while (cursor.moveToNext());
        }
    	cursor.close();
    	return listHeader;
    }

    //get header by category
    public String getHeaderByCat(String catnotif){
    	String addHeader = null;
    	String selectQuery = "SELECT  * FROM " + TABLE_HEADER_NOTIFICATION+" where "+KEY_ALERT_TYPE+" = ?";
    	SQLiteDatabase db = this.getWritableDatabase();
    	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(catnotif) });
    	// Returns the given type back when it is stored as a header and null when it is not, so a
    	// non-null result only confirms that the category exists.
    	if (cursor.moveToFirst()) {
        	addHeader= cursor.getString(0); 
         }
    	cursor.close();
		return addHeader;
    }
}
