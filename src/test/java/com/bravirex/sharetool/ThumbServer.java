/*
 * Serves one fixed 40 by 30 blue PNG from a loopback HTTP server on a free port and counts every
 * request. It also offers two helpers the Robolectric tests share: idleUntil pumps the main looper
 * while background downloads finish, and freshShareImageUtil clears ShareImageUtil's singleton. A
 * test builds one server in its setup, passes url(name) to the code under test and closes the
 * server afterwards.
 */
package com.bravirex.sharetool;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * A loopback HTTP server for the tests: a path ending in .png gets a small PNG, any other a 404.
 */
class ThumbServer implements AutoCloseable {
    /**
     * Counts 404s too, so a zero proves the code under test made no request at all.
     */
    final AtomicInteger hits = new AtomicInteger();
    private final HttpServer server;

    ThumbServer() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] png = out.toByteArray();
        // Port 0 asks the system for a free port, which url reads back; a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().endsWith(".png");
            // A length of -1 sends headers with no body, which is all the 404 needs.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                exchange.getResponseBody().write(png);
            }
            exchange.close();
        });
        server.start();
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** Runs the main looper until done holds: downloads report from their own thread. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 400 rounds of 25 ms, about ten seconds, and returns quietly on timeout, so
        // callers must assert afterwards. The condition is checked before each sleep, so one that
        // already holds returns at once.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Drops ShareImageUtil's instance, whose storage path was taken in an earlier test. */
    static void freshShareImageUtil() throws ReflectiveOperationException {
        Field instance = ShareImageUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null in the static field makes the next getInstance build a fresh instance.
        instance.set(null, null);
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
