/*
 * Gson model of one search page of single characters. Each entry has the character, the ids sid,
 * wid, fid and wvid as the server sends them, the name, au_name and dy_name. All fields are
 * read-only and filled by matching JSON keys.
 */
package com.alvevex.lcx.Model;

import java.util.List;

/**
 * The answer of /api2/stick/search: one page of single characters.
 */
public class ZidianDetailModel {

    private int status;
    private List<DatBean> dat;

    public int getStatus() {
        return status;
    }

    public List<DatBean> getDat() {
        return dat;
    }

    public static class DatBean {
        private String word;
        private String sid;
        private String wid;
        private String fid;
        private String wvid;
        private String name;
        /**
         * The underscores match the JSON keys; renaming these fields stops Gson from filling them.
         */
        private String au_name;
        private String dy_name;

        public String getWord() {
            return word;
        }

        public String getSid() {
            return sid;
        }

        public String getWid() {
            return wid;
        }

        public String getFid() {
            return fid;
        }

        public String getWvid() {
            return wvid;
        }

        public String getName() {
            return name;
        }

        public String getAu_name() {
            return au_name;
        }

        public String getDy_name() {
            return dy_name;
        }
    }
}
