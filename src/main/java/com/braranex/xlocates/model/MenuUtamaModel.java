/*
 * An id-keyed item with up to two labels and a Drawable. Each of the four constructors sets the id
 * and leaves any field it doesn't take at null.
 */
package com.braranex.xlocates.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class MenuUtamaModel implements Serializable {
    private static final long serialVersionUID = -2252936934450052575L;
    public int id;
    public String menu;
    public String menu2;
    public Drawable drawable;

    public MenuUtamaModel( int id) {
        this.id = id;
    }

    public MenuUtamaModel( int id, String menu) {
        this.id = id;
        this.menu=menu;
    }

    public MenuUtamaModel( int id, String menu, Drawable drawable) {
        this.id = id;
        this.menu=menu;
        this.drawable=drawable;
    }

    public MenuUtamaModel( int id, String menu, String menu2, Drawable drawable) {
        this.id = id;
        this.menu=menu;
        this.menu2=menu2;
        this.drawable=drawable;
    }

    /**
     * Equality and hashCode both rest on id alone. For example, two items with id 3 but different
     * labels are equal, and a HashSet keeps only the first one added.
     */
    @Override
    public boolean equals(Object obj) {
        return ((obj instanceof MenuUtamaModel) && (((MenuUtamaModel) obj).id== id));
    }

    @Override
    public int hashCode() {
        return id;
    }
}
