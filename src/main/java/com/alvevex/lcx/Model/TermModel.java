/*
 * Plain holder for a response whose dat lists DatBean entries with termid, text and text_trad.
 */
package com.alvevex.lcx.Model;

import java.util.List;

public class TermModel {

    public int status;
    public String msg;
    public List<DatBean> dat;

    public static class DatBean {

        public String _id;
        public String termid;
        public String text;
        public String text_trad;

    }
}
