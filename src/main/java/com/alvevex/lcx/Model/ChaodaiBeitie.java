/*
 * Three nested Gson models. The response holds status, msg and a list of Chaodai; each Chaodai
 * holds a cover, a title, two counters and a works_list of Beitie. Every level offers static
 * parsers that read either the whole string or the text under one key, plus list versions that
 * need a TypeToken. The outer class's parsers return Chaodai values, the same as Chaodai's own, so
 * no method here produces a ChaodaiBeitie.
 */
package com.alvevex.lcx.Model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaodaiBeitie {

    private int status;
    private String msg;
    private List<Chaodai> dat;


    /**
     * Reads the whole string as a single Chaodai object, e.g. {"did":"x","title":"y"}.
     */
    public static Chaodai objectFromData(String str) {

        return new Gson().fromJson(str, Chaodai.class);
    }

    /**
     * Parses str with org.json, reads the value under key as a string and maps that text. A
     * missing key or bad JSON is caught and printed, and the method returns null.
     */
    public static Chaodai objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // Gson.fromJson throws JsonSyntaxException, not JSONException, so a value that is not
            // valid Chaodai JSON escapes this catch.
            return new Gson().fromJson(jsonObject.getString(key), Chaodai.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The TypeToken keeps the generic element type that erasure would drop; with a plain
     * List.class, Gson would build map objects instead of Chaodai.
     */
    public static List<Chaodai> arrayChaodaiFromData(String str) {

        Type listType = new TypeToken<ArrayList<Chaodai>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * On JSONException this returns a new empty list, whereas the key variants for single objects
     * return null.
     */
    public static List<Chaodai> arrayChaodaiFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<Chaodai>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Null when the response has no dat key, since Gson leaves an absent field untouched.
     */
    public List<Chaodai> getDat() {
        return dat;
    }

    public void setDat(List<Chaodai> dat) {
        this.dat = dat;
    }

    /**
     * Fields are private and Gson sets them by reflection under the same names, so renaming one
     * stops it matching its JSON key.
     */
    public static class Chaodai {

        private String _id;
        private String did;
        private String cover_pic;
        private String title;
        private int child_works_num;
        private int tp_num;
        private List<Beitie> works_list;


        /**
         * These four parsers repeat the outer class's, with the same null or empty-list results on
         * JSONException.
         */
        public static Chaodai objectFromData(String str) {

            return new Gson().fromJson(str, Chaodai.class);
        }

        public static Chaodai objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), Chaodai.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public static List<Chaodai> arrayChaodaiFromData(String str) {

            Type listType = new TypeToken<ArrayList<Chaodai>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        public static List<Chaodai> arrayChaodaiFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<Chaodai>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList();
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getCover_pic() {
            return cover_pic;
        }

        public void setCover_pic(String cover_pic) {
            this.cover_pic = cover_pic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Null, not empty, when the JSON has no works_list key.
         */
        public List<Beitie> getWorks_list() {
            return works_list;
        }

        public void setWorks_list(List<Beitie> works_list) {
            this.works_list = works_list;
        }

        /**
         * child_works_num and tp_num default to 0 when absent, so a 0 cannot be told apart from a
         * missing key.
         */
        public int getChild_works_num() {
            return child_works_num;
        }

        public void setChild_works_num(int child_works_num) {
            this.child_works_num = child_works_num;
        }

        public int getTp_num() {
            return tp_num;
        }

        public void setTp_num(int tp_num) {
            this.tp_num = tp_num;
        }

        /**
         * Leaf entry of works_list; its parsers follow the same pattern but map to Beitie.
         */
        public static class Beitie {

            private String _id;
            private String wid;
            private String title;
            private String cover_pic;
            private int dynasty_sort_id;

            public static Beitie objectFromData(String str) {

                return new Gson().fromJson(str, Beitie.class);
            }

            public static Beitie objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), Beitie.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public static List<Beitie> arrayBeitieFromData(String str) {

                Type listType = new TypeToken<ArrayList<Beitie>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Returns an empty list if str is not valid JSON or lacks key.
             */
            public static List<Beitie> arrayBeitieFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<Beitie>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getWid() {
                return wid;
            }

            public void setWid(String wid) {
                this.wid = wid;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getCover_pic() {
                return cover_pic;
            }

            public void setCover_pic(String cover_pic) {
                this.cover_pic = cover_pic;
            }

            public int getDynasty_sort_id() {
                return dynasty_sort_id;
            }

            public void setDynasty_sort_id(int dynasty_sort_id) {
                this.dynasty_sort_id = dynasty_sort_id;
            }
        }
    }
}
