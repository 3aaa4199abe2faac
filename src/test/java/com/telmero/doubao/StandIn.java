package com.telmero.doubao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telmero.doubao.net.DataService;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server of stubs/ on a free loopback port and points the app at it.
 */
public class StandIn {

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(0, new File("stubs/standin/data")).start();
        String base = "http://127.0.0.1:" + server.getPort();
        DataService.ACCOUNT_URL = base + "/account";
        DataService.ARTICLE_URL = base + "/article";
        DataService.IMAGE_URL = base + "/image/";
        DataService.setMDN("");
        DataService.setTOKEN("");
        return server;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
