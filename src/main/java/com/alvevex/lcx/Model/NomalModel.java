package com.alvevex.lcx.Model;

import com.google.gson.JsonElement;

/**
 * The plain answer {status, msg, dat}; dat is read as a string (a file id, ...).
 */
public class NomalModel {

    private int status;
    private String msg;
    private JsonElement dat;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getDat() {
        if (dat == null || dat.isJsonNull()) {
            return null;
        }
        return dat.isJsonPrimitive() ? dat.getAsString() : dat.toString();
    }
}
