package com.alvevex.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvevex.lcx.Http.Net;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.LcxServer;

/**
 * Starts the server stand-in and points the app at it; waits for the app's answers; records what the
 * app's threads throw; reads views.
 */
public abstract class AppTest {

    public interface Cond {
        boolean ok() throws Exception;
    }

    protected static LcxServer server;

    /** What the app's threads threw during the test: crashes. */
    protected final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void startServer() throws Exception {
        server = LcxServer.start(0);
        pointAt(server.port());
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
    }

    @After
    public void stopServer() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Points the app at a server on this machine. */
    public static void pointAt(int port) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:" + port).commit();
    }

    /** A server of the test's own that answers every request with code and body once gate opens. */
    public static HttpServer held(int code, String body, CountDownLatch gate) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }

    /** Runs the main looper until c holds, for at most twenty seconds. */
    public static void await(Cond c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (c.ok()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until the app has no request in flight and has handled every answer. */
    public static void awaitQuiet() throws Exception {
        final okhttp3.Dispatcher d = ReflectionHelpers.<OkHttpClient>getStaticField(Net.class, "client").dispatcher();
        await(() -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for the app's requests and for OkHttp's threads to end what they run (a callback that
     * throws does so after its call is counted done); none of them may have crashed.
     */
    public void awaitNoCrash() throws Exception {
        awaitQuiet();
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("OkHttp") && t.getState() == Thread.State.RUNNABLE));
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    /** A form POST straight to the server, for setting up and checking state. */
    public static JsonObject call(String path, String... kv) throws IOException {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            b.add(kv[i], kv[i + 1]);
        }
        Request req = new Request.Builder().url("http://127.0.0.1:" + server.port() + path).post(b.build()).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    /** The item view at pos, scrolled to and laid out. */
    public static View cell(RecyclerView rv, int pos) {
        // Pictures that land meanwhile resize the rows and can push pos out again, so this tries a few times.
        for (int i = 0; i < 50 && (i == 0 || rv.findViewHolderForAdapterPosition(pos) == null); i++) {
            rv.scrollToPosition(pos);
            ShadowLooper.idleMainLooper();
            if (rv.findViewHolderForAdapterPosition(pos) == null) {
                rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
                rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            }
        }
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }
}
