/*
 * Plain holder for a response with an int status, a msg string and one dat object, whose
 * atlas_list carries AtlasListBean entries that each have their own text and text_trad.
 */
package com.alvevex.lcx.Model;

import java.util.List;

public class DetailModel {

    public int status;
    public String msg;
    public DatBean dat;

    public static class DatBean {

        public String wid;
        public String waid;
        public String text_simp;
        public String text_trad;
        public List<AtlasListBean> atlas_list;

        public static class AtlasListBean {

            public String fid;
            public String waid;
            public String _id;
            public String text;
            public String text_trad;
        }
    }
}
