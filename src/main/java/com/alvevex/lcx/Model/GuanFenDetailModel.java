package com.alvevex.lcx.Model;

import java.util.List;

/**
 * /api/follow/follow_list and /api/follow/fans_list.
 */
public class GuanFenDetailModel {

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

        /** the follower */
        private String uid;
        /** the user followed */
        private String follow_id;
        /** the other user's name and avatar */
        private String nickname;
        private String pic;
        /** ms; sent back as min_time to page */
        private long add_time;

        public String getUid() {
            return uid;
        }

        public String getFollow_id() {
            return follow_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPic() {
            return pic;
        }

        public long getAdd_time() {
            return add_time;
        }
    }
}
