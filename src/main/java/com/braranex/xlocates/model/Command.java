/*
 * Carries a command's type, header, caption and parameter. The constructor sets the fields once
 * and only getters are exposed, unlike CommandRequest, which has setters.
 */
package com.braranex.xlocates.model;

public class Command {
    String Type;
    String Header;
    String Caption;
    String Param;

    public Command(String type, String header, String caption, String param) {
        Type = type;
        Header = header;
        Caption = caption;
        Param = param;
    }

    public String getType() {
        return Type;
    }

    public String getHeader() {
        return Header;
    }

    public String getCaption() {
        return Caption;
    }

    public String getParam() {
        return Param;
    }
}
