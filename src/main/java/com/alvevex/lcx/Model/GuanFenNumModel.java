/*
 * Gson-backed holder for a response whose dat is a single DatBean of four int fields rather than a
 * list. The objectFromData factories parse either the full response or just the DatBean from JSON
 * text. Gson fills the private fields by name, and the accessors exist only for callers.
 */
package com.alvevex.lcx.Model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GuanFenNumModel {

    private int status;
    private String msg;
    private DatBean dat;

    public static GuanFenNumModel objectFromData(String str) {

        return new Gson().fromJson(str, GuanFenNumModel.class);
    }

    /**
     * Prints the stack trace and returns null when str is not a JSON object or has no value under
     * key. Otherwise Gson parses the text of that value as a full response.
     */
    public static GuanFenNumModel objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), GuanFenNumModel.class);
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

    public DatBean getDat() {
        return dat;
    }

    public void setDat(DatBean dat) {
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

        /**
         * All four fields are ints, so a key missing from the JSON leaves its field at 0, which
         * cannot be told apart from an explicit 0 in the input.
         */
        private int follows_num;
        private int fans_num;
        private int followed;
        private int isfans;

        public int getFollows_num() {
            return follows_num;
        }

        public void setFollows_num(int follows_num) {
            this.follows_num = follows_num;
        }

        public int getFans_num() {
            return fans_num;
        }

        public void setFans_num(int fans_num) {
            this.fans_num = fans_num;
        }

        public int getFollowed() {
            return followed;
        }

        public void setFollowed(int followed) {
            this.followed = followed;
        }

        public int getIsfans() {
            return isfans;
        }

        public void setIsfans(int isfans) {
            this.isfans = isfans;
        }
    }
}
