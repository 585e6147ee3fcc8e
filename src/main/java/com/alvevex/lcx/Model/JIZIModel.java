/*
 * Plain holder for a response with a list of DatBean groups, each pairing one InfoBean with a list
 * of ListBean entries.
 */
package com.alvevex.lcx.Model;

import java.util.List;

public class JIZIModel {

    public int status;
    public String msg;
    public List<DatBean> dat;

    public static class DatBean {

        public InfoBean info;
        public List<ListBean> list;

        public static class InfoBean {

            public String _id;
            public String name;
            public String au_name;
            public String dy_name;
        }

        public static class ListBean {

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
            /**
             * Typed long rather than int, so large numeric values such as 3000000000 fit; code and
             * is_del stay int.
             */
            public long add_time;
            public int is_del;
        }
    }
}
