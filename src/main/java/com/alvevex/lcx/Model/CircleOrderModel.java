/*
 * Gson model of posts ranked by likes. Each entry carries only the ids, the author's nickname, the
 * like count and the images, fewer fields than CircleListModel's DatBean.
 */
package com.alvevex.lcx.Model;

import java.util.List;

/**
 * Answer of /api/circle/list with sort_by_pl=1: posts ranked by likes.
 */
public class CircleOrderModel {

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
        private String nickname;
        /**
         * A key missing from the JSON leaves 0.
         */
        private int like_count;
        /**
         * null rather than an empty list when the JSON has no pic_list.
         */
        private List<String> pic_list;

        public String getCid() {
            return cid;
        }

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public int getLike_count() {
            return like_count;
        }

        public List<String> getPic_list() {
            return pic_list;
        }
    }
}
