package com.braranex.xlocates.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Scratch lists that the notification code fills while it re-orders stored alerts.
 */
public class Constants {
    /**
     * These are static, so their contents outlive the code that filled them until something clears
     * them.
     */
    public static List<RequestNotifs> RequestNotif = new ArrayList<RequestNotifs>();
    public static List<String> RequestNotifHeader = new ArrayList<String>();
}
