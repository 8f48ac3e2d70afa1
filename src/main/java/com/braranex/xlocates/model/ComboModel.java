/*
 * A value/text pair, built either from two strings or from one Cursor row.
 */
package com.braranex.xlocates.model;

import android.database.Cursor;

import java.io.Serializable;

public class ComboModel implements Serializable {
    private static final long serialVersionUID = 4376053926056973919L;
    public String value;
    public String text;
    public ComboModel (String value, String text){
        this.value=value;
        this.text=text;
    }

    /**
     * The cursor must already sit on a row. Column 0 becomes value and column 1 becomes text.
     */
    public ComboModel (Cursor cursor){
        this.value=cursor.getString(0);
        this.text=cursor.getString(1);
    }

    public String toString () {
        return value;
    }
}
