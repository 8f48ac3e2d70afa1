/*
 * Bundles a user name, a password and one CommandRequest into a single request body. The nested
 * command, with its VehicleID, Type, Header and Param, goes under the JSON key "Command" rather
 * than under the field name command.
 */
package com.braranex.xlocates.model;

import com.google.gson.annotations.SerializedName;

public class RequestAction {
    String UserName;
    String Password;
    @SerializedName("Command")
    CommandRequest command;

    public RequestAction(String userName, String password, CommandRequest command) {
        UserName = userName;
        Password = password;
        this.command = command;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public CommandRequest getCommand() {
        return command;
    }

    public void setCommand(CommandRequest command) {
        this.command = command;
    }
}
