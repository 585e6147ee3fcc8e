/*
 * Sends JSON requests over HTTP to `host` and turns each reply's `status`, `msg` and `dat` fields
 * into a `PomeRespMsg`. `send` and `sendArray` take the result class from a reified type and hand
 * off to `sendJson`. `sendJson` either runs the request inline or queues it on `getPool` and
 * delivers the result to a callback. Each request and each 200 response body is appended to the
 * file from `getHttpLogFile`. Errors are never thrown to the caller: connection errors, non-200
 * codes and parse failures all come back as a message with status 0 and a text.
 */
package com.alvevex.pomelopush

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject
import rxaa.df.HttpEx
import rxaa.df.Json
import rxaa.df.df
import rxaa.df.plus

object PomeHttp {

    val Charset = "UTF-8"
    val enableTest = false
    @JvmStatic
    var host: String = if(enableTest)"http://test.example:6100" else "http://203.0.113.10:6100"
    /**
     * The pool has one thread, so queued requests and `run` tasks execute one at a time in the
     * order they were submitted.
     */
    val getPool: ExecutorService = Executors.newFixedThreadPool(1)

    private inline fun <reified T> sendArray(
            paras: Map<String, Any?>,
            url: String,
            res: ((PomeRespMsg<ArrayList<T>>) -> Unit),
            isPost: Boolean = true,
            faildMsg: Boolean = true
    ): PomeRespMsg<ArrayList<T>> {
        // The erased `ArrayList` class is cast to carry `T`, and the element class is passed
        // separately as `arrayType` so `sendJson` can build each list element.
        return sendJson(ArrayList::class.java as Class<ArrayList<T>>, paras, url, res, isPost, faildMsg, T::class.java)
    }

    private inline fun <reified T> send(
            paras: Map<String, Any?>,
            url: String,
            res: ((PomeRespMsg<T>) -> Unit),
            isPost: Boolean = true,
            faildMsg: Boolean = true
    ): PomeRespMsg<T> {
        return sendJson(T::class.java, paras, url, res, isPost, faildMsg)
    }

    fun getHttpLogFile(): File {
        return df.getFileDir() + "/http.txt"
    }

    /**
     * Sends the request synchronously when [res] is null,
     * otherwise runs it on the pool and passes the result to [res].
     */
    fun <T> sendJson(
            respClass: Class<T>,
            paras: Map<String, Any?>,
            url: String,
            res: ((PomeRespMsg<T>) -> Unit)?,
            isPost: Boolean = true,
            faildMsg: Boolean = true,
            arrayType: Class<*>? = null
    ):
            PomeRespMsg<T> {

        fun request(): PomeRespMsg<T> {

            // `url` is appended to `host` as is, with no separator added.
            var newUrl = host + url
            val respCont: String

            try {

                // Only GET puts `paras` in the query string, and only when there are some, so an
                // empty map adds no "?". POST sends them as a JSON body instead.
                if (!isPost && paras.size > 0) {
                    newUrl += "?" + HttpEx.urlEncode(paras, Charset)
                }

                val http = HttpEx(newUrl).setAcceptGZIP().setKeepAlive()

                if (isPost) {
                    val json = Json.objToJson(paras, false)
                    df.writeLog("post:\r\n$newUrl\r\n" + json, getHttpLogFile())
                    http.setContentTypeJSON()
                    http.post(json)
                } else {
                    df.writeLog("get:\r\n$newUrl", getHttpLogFile())
                    http.get()
                }

                val code = http.respCode()
                // Any code other than 200 returns status 0 with the code in the message, and the
                // body is not read.
                if (code != 200) {
                    df.writeLog("resp code: " + code, getHttpLogFile())
                    return PomeRespMsg(0, "网络异常," + code)
                }

                respCont = http.respContent()
                df.writeLog("resp code: " + code + "\r\n" + respCont, getHttpLogFile())

            } catch (e: Throwable) {
                df.logException(e, false)
                return PomeRespMsg(0, "链接失败,请检查网络!")
            }


            try {

                val msg = JSONObject(respCont)
                // The branch is chosen by `respClass`. `String` and `Long` read `dat` as a plain
                // value, `ArrayList` reads `dat` as an array of `arrayType` elements, and any
                // other class is filled from the `dat` object into a new instance. A missing
                // `status` reads as 0, the same as a failure.
                return if (respClass == String::class.java) {
                    PomeRespMsg(
                            msg.optInt("status"),
                            msg.optString("msg"),
                            msg.optString("dat")) as PomeRespMsg<T>
                } else if (respClass == Long::class.java) {
                    PomeRespMsg(
                            msg.optInt("status"),
                            msg.optString("msg"),
                            msg.optLong("dat")) as PomeRespMsg<T>
                } else if (respClass == ArrayList::class.java) {
                    PomeRespMsg(
                            msg.optInt("status"),
                            msg.optString("msg"),
                            Json.jsonToObj(msg.optJSONArray("dat"), ArrayList(), arrayType)) as PomeRespMsg<T>
                } else {
                    PomeRespMsg(
                            msg.optInt("status"),
                            msg.optString("msg"),
                            Json.jsonToObj(msg.optJSONObject("dat"), respClass.newInstance())
                    )
                }

            } catch (e: Throwable) {
                df.logException(e, false)
                return PomeRespMsg(0, "网络异常:" + e.message)
            }

        }


        // In async mode the empty `PomeRespMsg` returned here carries no result; the real response
        // reaches only `res`, on the pool thread.
        return if (res == null) {
            request()
        } else {
            df.runOnPool(getPool) {
                val resp = request()
                res(resp)
            }
            PomeRespMsg()
        }

    }

    /**
     * Uses the same single-thread pool, so this task waits behind any pending requests.
     */
    fun run(func: () -> Unit){
        df.runOnPool(getPool,func)
    }
}
