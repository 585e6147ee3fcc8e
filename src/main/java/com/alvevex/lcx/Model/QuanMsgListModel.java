/*
 * Gson model of the user's circle messages. Each has the message id, the sender's uid, nickname
 * and pic, the text, the send time and the post cid. pic_list and circle_text describe the post
 * when one is attached.
 */
package com.alvevex.lcx.Model;

import java.util.List;

/**
 * Answer of /api/circle/mess_list: the user's circle messages, newest first.
 */
public class QuanMsgListModel {

    private int status;
    private List<DatBean> dat;

    public int getStatus() {
        return status;
    }

    public List<DatBean> getDat() {
        return dat;
    }

    public static class DatBean {

        private String mid;
        private String uid;
        private String nickname;
        private String pic;
        private String text;
        /**
         * A long, so a millisecond value fits; it is 0 when the key is absent.
         */
        private long send_time;
        /**
         * Links the message to a post; Gson fills it by the key "cid".
         */
        private String cid;
        /**
         * pic_list and circle_text are null for a message with no post attached.
         */
        private List<String> pic_list;
        private String circle_text;

        public String getMid() {
            return mid;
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

        public String getText() {
            return text;
        }

        public long getSend_time() {
            return send_time;
        }

        public String getCid() {
            return cid;
        }

        public List<String> getPic_list() {
            return pic_list;
        }

        public String getCircle_text() {
            return circle_text;
        }
    }
}
