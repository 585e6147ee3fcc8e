/*
 * Gson-backed holder for a response of status, msg and a list of DatBean entries with public
 * fields. The objectFromData factories at both levels parse JSON text, and the keyed variants
 * return null when the JSON is invalid or the key is missing.
 */
package com.alvevex.lcx.Model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShuyouPinModel {

    public int status;
    public String msg;
    public List<DatBean> dat;

    public static ShuyouPinModel objectFromData(String str) {

        return new Gson().fromJson(str, ShuyouPinModel.class);
    }

    public static ShuyouPinModel objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), ShuyouPinModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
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

        public String uid;
        public String com_id;
        public String nickname;
        /**
         * com_time is long, so a value such as 3000000000, which exceeds the int range, still
         * parses; a missing key leaves it at 0.
         */
        public long com_time;
        public String pic;
        public String _id;
        public String text;

    }
}
