/*
 * Holds a detail response: status, message and one record with an edition list and sort rules. It
 * has no parsing method of its own.
 */
package com.alvevex.lcx.Model;

import java.util.List;

import org.json.JSONObject;

public class BeitieDetail {

    public int status;
    public String msg;
    public DatBean dat;

    public static class DatBean {

        public String _id;
        public String wid;
        public String title;
        public String aid;
        public int is_coll;
        /**
         * Typed as an org.json JSONObject, unlike the other fields, which are plain strings,
         * numbers and lists.
         */
        public JSONObject detailed_info;
        public String info;
        public String cover_pic;
        public List<EditionArrBean> editionArr;
        public List<String> sort_rule;
        public int has_words;

        public static class EditionArrBean {

            public String _id;
            public String wid;
            public int version_type;
            public String name;
            public String cover_pic;
            public String wvid;
        }

    }
}
