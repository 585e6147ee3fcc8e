/*
 * Gson model of chat messages. Each DatBean holds the message id, gid, sender, type, txt, fid and
 * time, plus senderInfo with the sender's nickname and avatar. Most fields also have setters, so a
 * DatBean can be filled in code as well as by Gson.
 */
package com.alvevex.lcx.Model;

import java.util.List;

/**
 * /api/msg/list: chat messages, newest first. One DatBean is also the "reslut" of the "action.refresh"
 * broadcast.
 */
public class MsgListModel {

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

        private String _id;
        private String gid;
        private String sender;
        /** 0 text, 1 image, 2 voice, 3 location (txt is then JSON) */
        private int type;
        /**
         * Plain text for type 0; for type 3 it is a JSON string that has to be parsed a second
         * time.
         */
        private String txt;
        /**
         * It has no setter, so only Gson fills it.
         */
        private String fid;
        /** ms */
        private long add_time;
        /**
         * Nested object from the same JSON; null if the message has none.
         */
        private SenderInfoBean senderInfo;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getGid() {
            return gid;
        }

        public String getSender() {
            return sender;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public String getFid() {
            return fid;
        }

        public long getAdd_time() {
            return add_time;
        }

        public SenderInfoBean getSenderInfo() {
            return senderInfo;
        }

        public void setSenderInfo(SenderInfoBean senderInfo) {
            this.senderInfo = senderInfo;
        }

        /**
         * The sender's profile nested in each message; its setters let it be filled in code as
         * well.
         */
        public static class SenderInfoBean {

            private String _id;
            private String uid;
            private String nickname;
            private String pic;

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }
        }
    }
}
