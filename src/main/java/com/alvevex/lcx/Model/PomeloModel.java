/*
 * Gson-backed holder for a message payload nested four levels deep: PomeloModel carries dat and an
 * alert string, dat carries a type and a MsgBean, and MsgBean carries a SenderInfoBean. Unlike the
 * other response holders here, it has no status or msg at the top. Each level has its own
 * objectFromData factories, so a caller can parse from any depth. All fields are public and read
 * directly.
 */
package com.alvevex.lcx.Model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PomeloModel {

    public DatBean dat;
    public String alert;

    public static PomeloModel objectFromData(String str) {

        return new Gson().fromJson(str, PomeloModel.class);
    }

    /**
     * Extracts the value under key from str with org.json and hands its text to Gson. A
     * JSONException from invalid input or a missing key is printed and yields null.
     */
    public static PomeloModel objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), PomeloModel.class);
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

        public MsgBean msg;
        /**
         * DatBean.type and MsgBean.type are separate fields with the same name, each filled from
         * the type key at its own nesting level.
         */
        public int type;

        public static class MsgBean {

            public static MsgBean objectFromData(String str) {

                return new Gson().fromJson(str, MsgBean.class);
            }

            public static MsgBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), MsgBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }


            public String gid;
            public String _id;
            public String sender;
            public SenderInfoBean senderInfo;
            public int type;
            public String txt;
            /**
             * These are long, so numbers beyond the int range parse; a missing key leaves each at
             * 0.
             */
            public long add_time;
            public String fid;
            public long last_time;

            public static class SenderInfoBean {

                public static SenderInfoBean objectFromData(String str) {

                    return new Gson().fromJson(str, SenderInfoBean.class);
                }

                public static SenderInfoBean objectFromData(String str, String key) {

                    try {
                        JSONObject jsonObject = new JSONObject(str);

                        return new Gson().fromJson(jsonObject.getString(key), SenderInfoBean.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                public String _id;
                public String uid;
                public String nickname;
                public String pic;

            }
        }
    }
}
