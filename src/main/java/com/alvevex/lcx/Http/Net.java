/*
 * Sends form, JSON, multipart and GET requests through one shared OkHttpClient, and downloads a
 * file. Every call is enqueued, so callbacks run on OkHttp's worker threads rather than the UI
 * thread. parse turns a response body into a model with Gson. downFile streams into a ".tmp" file,
 * reports progress through NetInterface, and renames the file once the stream ends.
 */
package com.alvevex.lcx.Http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * All requests go through one OkHttpClient and answer on its threads.
 */
public final class Net {

    /**
     * One client for all requests, so they share its connection pool; connecting gives up after 15
     * s and a stalled read after 30 s.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public interface NetInterface {
        /**
         * pro is a whole percentage from 0 to 100.
         */
        void downLoadSU(boolean isDownd, int pro);
    }

    /** A form POST; null values are left out. */
    public static void doPost(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        // params must not be null, because entrySet is called on it directly.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                body.add(e.getKey(), e.getValue());
            }
        }
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(callback);
    }

    /** A POST of a JSON body. */
    public static void doPost(String url, String json, Callback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }

    /** The answer as a T; null for an empty body or one that is not JSON (an error page, say). */
    public static <T> T parse(String body, Class<T> type) {
        try {
            // Gson returns null for a null or empty string, which covers the empty-body case
            // without an exception.
            return new Gson().fromJson(body, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static void doGet(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }

    /** A multipart POST: "file" is the path of a local file, sent as a file part. */
    public static void doFile(String url, Map params, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The map is raw, so keys and values of any type are turned into text with String.valueOf.
        for (Object o : params.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            // Entries with a null value are skipped; a null key would be sent as the text "null".
            if (e.getValue() == null) {
                continue;
            }
            String key = String.valueOf(e.getKey());
            String value = String.valueOf(e.getValue());
            // Only the key exactly "file" is read as a path; the part's filename is the last
            // segment of that path.
            if ("file".equals(key)) {
                File file = new File(value);
                body.addFormDataPart(key, file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                body.addFormDataPart(key, value);
            }
        }
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(callback);
    }

    /** Downloads url to dir + fileName, reporting the percentage; isDownd is true once, when the file is whole. */
    public static void downFile(String url, final String dir, final String fileName, final NetInterface netInterface) {
        // A network failure reaches onFailure, which does nothing, so netInterface gets no call in
        // that case.
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                new File(dir).mkdirs();
                // Writing under a ".tmp" name means fileName itself appears only after the
                // download has finished.
                File tmp = new File(dir, fileName + ".tmp");
                // contentLength is -1 when the server sends no length; then no progress calls are
                // made, but completion is still reported.
                long total = response.body().contentLength();
                long done = 0;
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            // Example: 5,000 of 20,000 bytes gives 5000 * 100 / 20000 = 25.
                            // Multiplying in long before dividing keeps the percentage exact.
                            netInterface.downLoadSU(false, (int) (done * 100 / total));
                        }
                    }
                }
                // If the rename fails, the true callback is never sent and the ".tmp" file stays
                // in dir.
                if (tmp.renameTo(new File(dir, fileName))) {
                    netInterface.downLoadSU(true, 100);
                }
            }
        });
    }
}
