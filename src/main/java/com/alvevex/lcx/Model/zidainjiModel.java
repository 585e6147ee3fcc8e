/*
 * Gson-backed holder for a response whose dat lists DatBean entries. Unlike the other Gson
 * holders, it offers only the single-argument objectFromData, with no keyed variant.
 */
package com.alvevex.lcx.Model;

import com.google.gson.Gson;

import java.util.List;

public class zidainjiModel {

    public int status;
    public String msg;
    public List<DatBean> dat;

    /**
     * Gson maps str directly; malformed JSON throws Gson's unchecked JsonSyntaxException, which is
     * not caught here.
     */
    public static zidainjiModel objectFromData(String str) {

        return new Gson().fromJson(str, zidainjiModel.class);
    }

    public static class DatBean {


        public static DatBean objectFromData(String str) {

            return new Gson().fromJson(str, DatBean.class);
        }

        public String _id;
        public String name;
        public String search;
        public String sid;
        public String dy_name;
        public String au_name;
        public String word;
        public String fid;
        public String wid;
        public int code;
        public String stid;
        public String wvid;
        /** The page the character is on. */
        public String waid;
        public long add_time;
        public int is_del;
    }
}
