/*
 * One chart series entry: a name, an int value and a colour string, fixed at construction and
 * exposed through getters.
 */
package com.braranex.xlocates.model;

public class Series {
    String Name;
    int Value;
    String Color;

    public Series (String Name, int Value, String color){
        this.Name=Name;
        this.Value=Value;
        this.Color=color;
    }

    public String getName() {
        return Name;
    }

    public int getValue() {
        return Value;
    }

    public String getColor() {
        return Color;
    }
}
