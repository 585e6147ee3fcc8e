/*
 * Gson model of one user's posts, each with cid, uid, add time, text, title and images.
 */
package com.alvevex.lcx.Model;

import java.util.List;

/**
 * /api/circle/user_list: one user's posts.
 */
public class GerenModel {

    private int status;
    private String msg;
    private List<DatBean> dat;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DatBean> getDat() {
        return dat;
    }

    public static class DatBean {

        private String cid;
        private String uid;
        /** ms */
        private long add_time;
        /** text and title stay "" when absent: the adapter reads their length */
        private String text = "";
        /**
         * These defaults hold because Gson builds DatBean with its no-argument constructor and
         * leaves absent keys alone; an explicit JSON null still overwrites them with null.
         */
        private String title = "";
        /**
         * Unlike text and title, this has no default and is null when absent.
         */
        private List<String> pic_list;

        public String getCid() {
            return cid;
        }

        public String getUid() {
            return uid;
        }

        public long getAdd_time() {
            return add_time;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getPic_list() {
            return pic_list;
        }
    }
}
