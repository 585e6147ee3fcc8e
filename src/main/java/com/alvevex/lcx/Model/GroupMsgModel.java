/*
 * Gson-backed holder for a response of status, msg and a list of DatBean entries, where each entry
 * nests a list of WhoInfoBean records. Every level has objectFromData factories, so a caller can
 * parse the whole response, one entry or one WhoInfoBean from JSON text. Gson fills the private
 * fields by matching JSON keys to field names. Renaming a field such as last_msg or whoInfo
 * therefore leaves it at its default unless the JSON key changes too. The getters and setters are
 * for callers only.
 */
package com.alvevex.lcx.Model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsgModel {

    private int status;
    private String msg;
    private List<DatBean> dat;

    /**
     * Delegates straight to Gson. Keys absent from str leave fields at null or 0, and unknown keys
     * are ignored. Malformed JSON raises Gson's unchecked JsonSyntaxException, which is not caught
     * here.
     */
    public static GroupMsgModel objectFromData(String str) {

        return new Gson().fromJson(str, GroupMsgModel.class);
    }

    /**
     * Two-step parse: org.json extracts the value under key as a string, then Gson maps that text.
     * A JSONException from invalid input or a missing key is printed, and the method returns null
     * instead of throwing.
     */
    public static GroupMsgModel objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), GroupMsgModel.class);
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
        private String uid;
        private String name;
        /**
         * add_time and last_time are long, so values past the int range, such as 3000000000, still
         * deserialize without overflow.
         */
        private long add_time;
        private long last_time;
        private String last_msg;
        private String last_uid;
        /**
         * Parsed from a JSON number into an int; a missing key leaves it at 0.
         */
        private int unread_msg;
        /**
         * who holds plain strings, while whoInfo holds full WhoInfoBean objects; nothing here
         * keeps the two lists the same length or order.
         */
        private List<String> who;
        /**
         * Elements of this wildcard list get Gson's default types: a JSON object becomes a map, a
         * number such as 3 becomes the Double 3.0, and a string stays a String.
         */
        private List<?> hide_user;
        private List<WhoInfoBean> whoInfo;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getAdd_time() {
            return add_time;
        }

        public void setAdd_time(long add_time) {
            this.add_time = add_time;
        }

        public long getLast_time() {
            return last_time;
        }

        public void setLast_time(long last_time) {
            this.last_time = last_time;
        }

        public String getLast_msg() {
            return last_msg;
        }

        public void setLast_msg(String last_msg) {
            this.last_msg = last_msg;
        }

        public String getLast_uid() {
            return last_uid;
        }

        public void setLast_uid(String last_uid) {
            this.last_uid = last_uid;
        }

        public int getUnread_msg() {
            return unread_msg;
        }

        public void setUnread_msg(int unread_msg) {
            this.unread_msg = unread_msg;
        }

        public List<String> getWho() {
            return who;
        }

        public void setWho(List<String> who) {
            this.who = who;
        }

        public List<?> getHide_user() {
            return hide_user;
        }

        public void setHide_user(List<?> hide_user) {
            this.hide_user = hide_user;
        }

        public List<WhoInfoBean> getWhoInfo() {
            return whoInfo;
        }

        public void setWhoInfo(List<WhoInfoBean> whoInfo) {
            this.whoInfo = whoInfo;
        }

        public static class WhoInfoBean {

            public static WhoInfoBean objectFromData(String str) {

                return new Gson().fromJson(str, WhoInfoBean.class);
            }

            public static WhoInfoBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), WhoInfoBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            private String _id;
            private String uid;
            private String nickname;
            private String pic;

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }
        }
    }
}
