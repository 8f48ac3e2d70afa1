/*
 * Holds a Result string and a Message string. The constructor sets both once, and afterwards they
 * are only read.
 */
package com.braranex.xlocates.model;

public class ResultAction {
    String Result;
    String Message;

    public ResultAction(String result, String message) {
        Result = result;
        Message = message;
    }

    public String getResult() {
        return Result;
    }

    public String getMessage() {
        return Message;
    }
}
