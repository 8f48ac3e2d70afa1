package com.braranex.xlocates.util;

import android.os.Binder;

/**
 * Hands a bound service to clients in the same process.
 */
public class LocalBinder<S> extends Binder {
    private final S service;

    public LocalBinder(S service) {
        this.service = service;
    }

    /**
     * Returns the service object itself, so only clients in the same process can use it.
     */
    public S getService() {
        return service;
    }
}
