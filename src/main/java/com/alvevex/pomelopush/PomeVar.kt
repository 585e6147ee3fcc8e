/*
 * Keeps `app_id`, `app_key` and `uid` as JSON in `pome.dat`. The synchronized `info` property
 * loads that file on first read and rewrites it whenever a non-null value is assigned.
 */
package com.alvevex.pomelopush

import java.io.File
import rxaa.df.Json
import rxaa.df.df
import rxaa.df.plus
import rxaa.df.readAllText

class PomeVar {
    companion object {
        fun infoFile(): File {
            return df.getInnerFileDir() + "/pome.dat"
        }

        // Loaded lazily from infoFile and saved there on every non-null assignment.
        @JvmStatic
        @get:Synchronized
        @set:Synchronized
        var info: PomeVar? = null
            get(){
                // While the file is missing, `field` stays null and every read checks the file
                // again.
                if(field == null && infoFile().exists())
                    field = Json.jsonToObj(infoFile().readAllText(), PomeVar())
                return field
            }
            set(v){
                field = v
                // Assigning null only clears the cached value and leaves the file in place, so the
                // next read loads it again.
                if(v != null){
                    infoFile().writeText(Json.objToJson(v))
                }
            }
    }

    var app_id = ""
    var app_key = ""
    var uid = ""
}
