/*
 * Gson model of one page of an author's works, each with wid, title and cover_pic; all fields are
 * read-only.
 */
package com.alvevex.lcx.Model;

import java.util.List;

/**
 * POST /api/author/wo_list: one page of an author's works.
 */
public class ZuozheMoreModel {

    private int status;
    private List<DatBean> dat;

    public int getStatus() {
        return status;
    }

    public List<DatBean> getDat() {
        return dat;
    }

    public static class DatBean {
        private String wid;
        private String title;
        /**
         * Filled from the key "cover_pic"; a missing key leaves null.
         */
        private String cover_pic;

        public String getWid() {
            return wid;
        }

        public String getTitle() {
            return title;
        }

        public String getCover_pic() {
            return cover_pic;
        }
    }
}
