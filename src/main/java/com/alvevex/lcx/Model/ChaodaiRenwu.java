/*
 * Gson model of the authors grouped by dynasty: a status and a list of dynasties, each with did,
 * title and its authors, and each author with aid, name and pic. Gson fills fields by name, so
 * every field name must match its JSON key.
 */
package com.alvevex.lcx.Model;

import java.util.List;

/**
 * GET /api/author/dy_list: the authors of each dynasty, as status and a dat list of dynasties.
 */
public class ChaodaiRenwu {

    private int status;
    private List<DatBean> dat;

    public int getStatus() {
        return status;
    }

    public List<DatBean> getDat() {
        return dat;
    }

    public static class DatBean {
        private String did;
        private String title;
        /**
         * The snake_case name is the JSON key; renaming the field stops Gson from filling it.
         */
        private List<AuthorListBean> author_list;

        public String getDid() {
            return did;
        }

        public String getTitle() {
            return title;
        }

        public List<AuthorListBean> getAuthor_list() {
            return author_list;
        }

        public static class AuthorListBean {
            private String aid;
            private String name;
            private String pic;

            public String getAid() {
                return aid;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
