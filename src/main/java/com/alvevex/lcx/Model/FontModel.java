/*
 * Gson-backed holder for a response of status, msg and a list of DatBean entries, each with _id,
 * stid and font strings. The static objectFromData factories build either the whole response or a
 * single entry from JSON text. Gson fills the private fields by name through reflection, so the
 * getters and setters are only for callers and play no part in parsing.
 */
package com.alvevex.lcx.Model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FontModel {

    private int status;
    private String msg;
    private List<DatBean> dat;

    public static FontModel objectFromData(String str) {

        return new Gson().fromJson(str, FontModel.class);
    }

    /**
     * Parses str as a JSON object, takes the value under key as a string and deserializes that
     * text. An invalid str or a missing key is caught as a JSONException, printed, and turned into
     * a null return, so callers must check for null.
     */
    public static FontModel objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), FontModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DatBean> getDat() {
        return dat;
    }

    public void setDat(List<DatBean> dat) {
        this.dat = dat;
    }

    public static class DatBean {

        public static DatBean objectFromData(String str) {

            return new Gson().fromJson(str, DatBean.class);
        }

        public static DatBean objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), DatBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        private String _id;
        private String stid;
        private String font;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getStid() {
            return stid;
        }

        public void setStid(String stid) {
            this.stid = stid;
        }

        public String getFont() {
            return font;
        }

        public void setFont(String font) {
            this.font = font;
        }
    }
}
