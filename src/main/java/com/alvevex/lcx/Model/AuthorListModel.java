/*
 * Maps a response with status, message and an author list through Gson, which fills public fields
 * by matching names.
 */
package com.alvevex.lcx.Model;

import com.google.gson.Gson;

import java.util.List;

public class AuthorListModel {

    public int status;
    public String msg;
    public List<DatBean> dat;

    /**
     * Keys missing from the JSON leave fields null or 0; malformed JSON throws JsonSyntaxException
     * instead of returning null.
     */
    public static AuthorListModel objectFromData(String str) {

        return new Gson().fromJson(str, AuthorListModel.class);
    }

    public static class DatBean {

        public String _id;
        public String pic;
        public String name;
        public String pinyin;
        public String aid;
        public int dynasty_sort_id;

        public static DatBean objectFromData(String str) {

            return new Gson().fromJson(str, DatBean.class);
        }
    }
}
