/*
 * Gson model of a response with status, msg and a list of DatBean records. Each record carries
 * ids, sort numbers, flags, text and a nested DetailedInfoBean. The response and both nested types
 * can be parsed from a whole JSON string or from the text under one of its keys. DetailedInfoBean
 * declares no fields, so anything the server sends under detailed_info is dropped during parsing.
 */
package com.alvevex.lcx.Model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleBeitieModel {

    private int status;
    private String msg;
    private List<DatBean> dat;

    /**
     * Malformed JSON throws from Gson rather than returning null, unlike the key variant below.
     */
    public static CircleBeitieModel objectFromData(String str) {

        return new Gson().fromJson(str, CircleBeitieModel.class);
    }

    /**
     * Looks up key with org.json and parses that value's text. A missing key, or input that is not
     * a JSON object, is caught and yields null; Gson errors in the value text still propagate.
     */
    public static CircleBeitieModel objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), CircleBeitieModel.class);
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

    /**
     * Null when the response has no dat key.
     */
    public List<DatBean> getDat() {
        return dat;
    }

    public void setDat(List<DatBean> dat) {
        this.dat = dat;
    }

    /**
     * Each private field is set by Gson under the same name, so a rename breaks its match with the
     * JSON key; no other mapping is declared.
     */
    public static class DatBean {

        private String _id;
        /**
         * parent_sort_id, son_sort_id and dynasty_sort_id are ints, so a missing key reads as 0.
         */
        private int parent_sort_id;
        private int son_sort_id;
        private int dynasty_sort_id;
        private int num;
        private String title;
        private String info;
        private String cover_pic;
        /**
         * Typed as the fieldless DetailedInfoBean, so the parsed object is empty whatever keys the
         * server sends; BeitieDetail holds the same key as a JSONObject.
         */
        private DetailedInfoBean detailed_info;
        private String aid;
        private String did;
        private String pid;
        private String wid;
        /**
         * is_delete and is_check are ints and expect JSON numbers; a JSON true or false makes Gson
         * throw.
         */
        private int is_delete;
        private int is_check;
        /**
         * A long, so add_time values beyond the int range still parse.
         */
        private long add_time;
        private int version_count;
        private String work_pid;
        private String search;
        private String sortstr;

        /**
         * Same two parsers as the outer class, mapping one record; the key variant returns null on
         * JSONException.
         */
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

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getWid() {
            return wid;
        }

        public void setWid(String wid) {
            this.wid = wid;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getCover_pic() {
            return cover_pic;
        }

        public void setCover_pic(String cover_pic) {
            this.cover_pic = cover_pic;
        }

        public DetailedInfoBean getDetailed_info() {
            return detailed_info;
        }

        public void setDetailed_info(DetailedInfoBean detailed_info) {
            this.detailed_info = detailed_info;
        }

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public int getParent_sort_id() {
            return parent_sort_id;
        }

        public void setParent_sort_id(int parent_sort_id) {
            this.parent_sort_id = parent_sort_id;
        }

        public int getSon_sort_id() {
            return son_sort_id;
        }

        public void setSon_sort_id(int son_sort_id) {
            this.son_sort_id = son_sort_id;
        }

        public int getDynasty_sort_id() {
            return dynasty_sort_id;
        }

        public void setDynasty_sort_id(int dynasty_sort_id) {
            this.dynasty_sort_id = dynasty_sort_id;
        }

        public int getIs_delete() {
            return is_delete;
        }

        public void setIs_delete(int is_delete) {
            this.is_delete = is_delete;
        }

        public int getIs_check() {
            return is_check;
        }

        public void setIs_check(int is_check) {
            this.is_check = is_check;
        }

        public long getAdd_time() {
            return add_time;
        }

        public void setAdd_time(long add_time) {
            this.add_time = add_time;
        }

        public int getVersion_count() {
            return version_count;
        }

        public void setVersion_count(int version_count) {
            this.version_count = version_count;
        }

        public String getWork_pid() {
            return work_pid;
        }

        public void setWork_pid(String work_pid) {
            this.work_pid = work_pid;
        }

        public String getSearch() {
            return search;
        }

        public void setSearch(String search) {
            this.search = search;
        }

        public String getSortstr() {
            return sortstr;
        }

        public void setSortstr(String sortstr) {
            this.sortstr = sortstr;
        }

        /**
         * Has no fields, so any JSON object parses to an empty instance; the key variant still
         * returns null when org.json rejects str or key.
         */
        public static class DetailedInfoBean {


            public static DetailedInfoBean objectFromData(String str) {

                return new Gson().fromJson(str, DetailedInfoBean.class);
            }

            public static DetailedInfoBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    // A value under key that is a JSON array makes Gson throw, since this class
                    // expects an object.
                    return new Gson().fromJson(jsonObject.getString(key), DetailedInfoBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }
}
