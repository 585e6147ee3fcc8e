/*
 * Gson model of one page of circle posts: author (uid, nickname, pic), linked work (wid, title),
 * text, time, counts and images. Only like and like_count have setters, so a screen can change a
 * post's liked state in place without reloading the page.
 */
package com.alvevex.lcx.Model;

import java.util.List;

/**
 * Answer of /api/circle/list: one page of circle posts.
 */
public class CircleListModel {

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
        private String pic;
        private String title;
        private String wid;
        /**
         * Held in a long, which is wide enough for millisecond timestamps that would overflow an
         * int.
         */
        private long add_time;
        private String text;
        /**
         * A key missing from the JSON leaves 0.
         */
        private int like_count;
        private int com_count;
        /**
         * 1 when the asking user has liked the post.
         */
        private int like;
        /**
         * null, not an empty list, when the key is absent.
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

        public String getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public String getWid() {
            return wid;
        }

        public long getAdd_time() {
            return add_time;
        }

        public String getText() {
            return text;
        }

        public int getLike_count() {
            return like_count;
        }

        /**
         * Lets a like update the count in place, for example from 4 to 5, together with setLike.
         */
        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public int getCom_count() {
            return com_count;
        }

        public int getLike() {
            return like;
        }

        public void setLike(int like) {
            this.like = like;
        }

        public List<String> getPic_list() {
            return pic_list;
        }
    }
}
