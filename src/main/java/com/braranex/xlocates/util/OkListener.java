/*
 * Callback run after the user presses OK in a Util dialog.
 */
package com.braranex.xlocates.util;

public interface OkListener {
    void onDialogOk();
}
