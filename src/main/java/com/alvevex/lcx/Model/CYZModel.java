/*
 * Holds status, message and a list of tag entries; sort_num is a string while type is an int.
 */
package com.alvevex.lcx.Model;

import java.util.List;

public class CYZModel {

    public int status;
    public String msg;
    public List<DatBean> dat;

    public static class DatBean {

        public String _id;
        public String tagid;
        public String sort_num;
        public int type;
        public String tag;
        public long add_time;
    }
}
