package com.alvevex.lcx;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.LcxServer;

/** Starts the server stand-in and points the app at it; waits for the app's answers. */
public abstract class AppTest {

    public interface Cond {
        boolean ok() throws Exception;
    }

    protected LcxServer server;

    @Before
    public void startServer() throws Exception {
        server = LcxServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("server_url", "http://127.0.0.1:" + server.port()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until c holds, for at most ten seconds. */
    public static void await(Cond c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (c.ok()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
