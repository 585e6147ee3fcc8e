/*
 * Flattens a WorkListModel entry (type 0, with wid) or an AuthorListModel entry (type 1, with aid)
 * into one record; the id that is not set stays empty.
 */
package com.alvevex.lcx.Model;


public class SearchBeitieModel {

    public String name = "";
    public String wid = "";
    public String aid = "";
    public int type = 0;

    public SearchBeitieModel() {

    }

    public SearchBeitieModel(WorkListModel.DatBean model) {

        type = 0;
        name = model.title;
        wid = model.wid;

    }

    public SearchBeitieModel(AuthorListModel.DatBean model) {
        type = 1;
        name = model.name;
        aid = model.aid;
    }

}
