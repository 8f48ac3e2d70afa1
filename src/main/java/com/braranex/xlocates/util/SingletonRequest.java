/*
 * Keeps one Volley request queue, built on the application context and shared by all callers.
 * getInstance creates it lazily under the class lock. destroy stops the queue and clears the
 * instance, so a later call builds a fresh one.
 */
package com.braranex.xlocates.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole app.
 */
public class SingletonRequest {
    private static SingletonRequest instance;
    private RequestQueue requestQueue;

    private SingletonRequest(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized SingletonRequest getInstance(Context context) {
        if (instance == null) {
            instance = new SingletonRequest(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Stops the queue; the next getInstance starts a new one.
     */
    public void destroy() {
        requestQueue.stop();
        synchronized (SingletonRequest.class) {
            // Clears the field only if no newer instance has replaced this one.
            if (instance == this) {
                instance = null;
            }
        }
    }
}
