/*
 * Gson model of one post's detail. Here dat is a single object, not a list, and holds the author,
 * the linked work, text, time, images and like_pic_list for the users who liked it. There are no
 * setters, so the values stay as the server sent them.
 */
package com.alvevex.lcx.Model;

import java.util.List;

/**
 * Answer of /api/circle/info: one post, with the avatars of the users who liked it.
 */
public class CircleinfoModel {

    private int status;
    private DatBean dat;

    public int getStatus() {
        return status;
    }

    public DatBean getDat() {
        return dat;
    }

    public static class DatBean {

        private String uid;
        private String nickname;
        private String pic;
        private String title;
        private String wid;
        private String text;
        private long add_time;
        private List<String> pic_list;
        /**
         * One entry per liking user, as sent; a missing key gives null, not an empty list.
         */
        private List<String> like_pic_list;
        /**
         * A number, not a boolean; an absent key leaves 0.
         */
        private int like;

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

        public String getText() {
            return text;
        }

        public long getAdd_time() {
            return add_time;
        }

        public List<String> getPic_list() {
            return pic_list;
        }

        public List<String> getLike_pic_list() {
            return like_pic_list;
        }

        public int getLike() {
            return like;
        }
    }
}
