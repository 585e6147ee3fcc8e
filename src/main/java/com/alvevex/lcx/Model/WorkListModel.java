/*
 * Plain holder for a list of DatBean entries; SearchBeitieModel copies their title and wid.
 */
package com.alvevex.lcx.Model;

import java.util.List;

public class WorkListModel {

    public int status;
    public String msg;
    public List<DatBean> dat;

    public static class DatBean {

        public String _id;
        public String wid;
        public String title;
        public String cover_pic;
        public int dynasty_sort_id;

    }
}
