/*
 * Plain holder for a response whose dat is a list of DatBean entries, each carrying a nickname, a
 * pic and several string ids.
 */
package com.alvevex.lcx.Model;

import java.util.List;

public class DianzanListModel {

    public int status;
    public String msg;
    public List<DatBean> dat;

    public static class DatBean {

        public String nickname;
        public String _id;
        public String clid;
        public String uid;
        public String pic;
    }
}
