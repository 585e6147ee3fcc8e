/*
 * Gson-backed holder for a response of status, msg and a list of DatBean entries, each a record of
 * string ids, a name, a cover_pic and two int page fields. The objectFromData factories parse
 * either the full response or one entry from JSON text. Gson writes the private fields directly by
 * name, so the getters and setters serve callers only, and field names must match the JSON keys
 * exactly.
 */
package com.alvevex.lcx.Model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShuqianModel {

    private int status;
    private String msg;
    private List<DatBean> dat;

    public static ShuqianModel objectFromData(String str) {

        return new Gson().fromJson(str, ShuqianModel.class);
    }

    /**
     * Parses str with org.json, takes the value under key as text and hands it to Gson. When str
     * is not valid JSON or lacks key, the JSONException is printed and null comes back, so the
     * caller must check for it.
     */
    public static ShuqianModel objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), ShuqianModel.class);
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

        /**
         * Same two-step parse as the outer factory, but it targets a single DatBean and likewise
         * returns null on a JSONException.
         */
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
        private String flid;
        private String wid;
        private String wvid;
        private String waid;
        private String name;
        private String cover_pic;
        /**
         * Gson matches the exact field name page_cout against the JSON key, so renaming the field
         * alone stops the value from being read and leaves it at 0.
         */
        private int page_cout;
        private int page_id;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getFlid() {
            return flid;
        }

        public void setFlid(String flid) {
            this.flid = flid;
        }

        public String getWid() {
            return wid;
        }

        public void setWid(String wid) {
            this.wid = wid;
        }

        public String getWvid() {
            return wvid;
        }

        public void setWvid(String wvid) {
            this.wvid = wvid;
        }

        public String getWaid() {
            return waid;
        }

        public void setWaid(String waid) {
            this.waid = waid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCover_pic() {
            return cover_pic;
        }

        public void setCover_pic(String cover_pic) {
            this.cover_pic = cover_pic;
        }

        public int getPage_cout() {
            return page_cout;
        }

        public void setPage_cout(int page_cout) {
            this.page_cout = page_cout;
        }

        public int getPage_id() {
            return page_id;
        }

        public void setPage_id(int page_id) {
            this.page_id = page_id;
        }
    }
}
