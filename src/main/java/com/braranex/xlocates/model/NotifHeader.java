/*
 * Groups a list of Notifs under a NotifName, with the list read from the JSON key "Notif", plus an
 * isCollspan flag.
 */
package com.braranex.xlocates.model;

import com.braranex.xlocates.database.Notifs;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotifHeader {
    String NotifName;
    @SerializedName("Notif")
    List<Notifs> Notif;
    /**
     * isCollspan is not filled by any constructor argument. It starts false and changes through
     * setCollspan.
     */
    boolean isCollspan =false;

    public boolean isCollspan() {
        return isCollspan;
    }

    public void setCollspan(boolean collspan) {
        isCollspan = collspan;
    }

    public String getNotifName() {
        return NotifName;
    }

    public void setNotifName(String notifName) {
        NotifName = notifName;
    }

    public List<Notifs> getNotifs() {
        return Notif;
    }

    public void setNotifs(List<Notifs> notifs) {
        Notif = notifs;
    }
}
