package comet.buster.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import comet.buster.com.other.Const;
import comet.buster.com.other.MySharedPref;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StoreServer;

/**
 * Test helper: starts the store stand-in once per JVM on a free loopback port and points the app's
 * server setting at it, waits for the app's background requests, and makes logged-in users.
 */
public final class TestStore {
    private static final AtomicInteger users = new AtomicInteger();

    static {
        if (System.getProperty("comet.server") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                int port = socket.getLocalPort();
                socket.close();
                StoreServer.start(port);
                System.setProperty("comet.server", "http://localhost:" + port + "/");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private TestStore() {}

    /** Makes sure the stand-in runs; call before the app touches Const. */
    public static void start() {}

    /** Runs the main looper until the condition holds, while the background requests finish. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Runs the steps while the app's background requests wait, as behind a slow reply, then lets them run. */
    public static void whileRequestsWait(Runnable steps) {
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        steps.run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        requests.runAll();
    }

    /** Runs the listener that a pull-to-refresh gesture runs. */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Posts form fields straight to the stand-in, as the app's WebOperations does. */
    public static JSONObject post(String path, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Const.BASE_URL + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A unique e-mail address for a new user of this run. */
    public static String newEmail() {
        return "user" + users.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Registers a new user at the stand-in and stores it as the app's login, as sign-up does. */
    public static JSONObject loginNewUser() throws Exception {
        JSONObject reply = post("reg_url", "name", "Test User", "is_register", "3", "mobile",
                "9876543210", "email", newEmail(), "password", "secret1");
        JSONObject user = reply.getJSONArray("record").getJSONObject(0);
        Context context = RuntimeEnvironment.getApplication();
        new MySharedPref().saveData(context, Const.ldata, user.toString());
        return user;
    }
}
