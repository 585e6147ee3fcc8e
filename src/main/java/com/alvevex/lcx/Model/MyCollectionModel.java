package com.alvevex.lcx.Model;

import java.util.List;

/**
 * /api/coll/list: the user's favourites.
 */
public class MyCollectionModel {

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

        /** the id of the 碑帖 (type 1) or of the author (other types) */
        private String id;
        private int type;
        private String name;
        private String pic;
        /** the favourite's own id, the paging cursor */
        private String coid;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getCoid() {
            return coid;
        }
    }
}
