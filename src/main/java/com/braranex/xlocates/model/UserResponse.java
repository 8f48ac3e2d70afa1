/*
 * Six public String fields with no methods, all null until assigned directly.
 */
package com.braranex.xlocates.model;

public class UserResponse {
    public String username;
    public String name;
    public String ressource;
    public String exception;
    public String properties;
    public String message;
}
