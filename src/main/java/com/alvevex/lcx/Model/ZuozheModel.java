/*
 * Plain holder for one DatBean that carries a zp_num count beside a zp_info list; nothing here
 * ties the two together.
 */
package com.alvevex.lcx.Model;

import java.util.List;

import org.json.JSONObject;

public class ZuozheModel {

    public int status;
    public String msg;
    public DatBean dat;

    public static class DatBean {

        public String _id;
        public String name;
        public String pic;
        public String title;
        public int is_coll;
        /**
         * Kept as an org.json JSONObject rather than a typed bean, so its keys are read
         * dynamically.
         */
        public JSONObject detailed_info;
        public int zp_num;
        public List<ZpInfoBean> zp_info;

        public static class ZpInfoBean {

            public String _id;
            public String wid;
            public String title;
            public String cover_pic;

        }
    }
}
