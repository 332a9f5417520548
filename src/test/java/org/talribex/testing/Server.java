package org.talribex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.talribex.server.ApiServer;

/**
 * The API server stand-in, one per test JVM on a free port, with the app pointed at it through
 * its url settings; and a wait that keeps the main looper running.
 */
public class Server {

    private static ApiServer server;

    public static synchronized ApiServer start() {
        if (server == null) {
            try {
                server = new ApiServer(ApiServer.defaultDataFile());
                String base = server.start(0);
                System.setProperty("talribex.api_base_url", base);
                System.setProperty("talribex.resource_base_url", base);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper, its clock 10 ms ahead each turn, until the condition holds; fails after thirty seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** Registers a user straight with the server; returns the auth token. */
    public static String register(String phone, String password) throws IOException {
        call("GET", "/api/v1/users/send_code?type=1&phone_number=" + phone, null);
        String reply = call("POST", "/api/v1/users", "{\"user\":{\"login\":\"" + phone + "\",\"password\":\"" + password
                + "\",\"verify_code\":\"" + start().codeFor(phone) + "\"}}");
        return reply.replaceAll(".*\"auth_token\":\"([^\"]+)\".*", "$1");
    }

    private static String call(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(start().baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = connection.getInputStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
