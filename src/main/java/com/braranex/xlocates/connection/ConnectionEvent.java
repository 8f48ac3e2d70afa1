/*
 * Callback contract through which ConnectionServer reports request failures and server replies.
 */
package com.braranex.xlocates.connection;

public interface ConnectionEvent {

    void error(String msg);

    void messageServer(String msg);
}
