package com.PelraFen.Lagu2021;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the broadcasts seen, the services started, and a local HTTP server. */
final class Host {

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A LocalBroadcastManager of this test's own, and the broadcasts of the given actions as they come. */
    static List<Intent> listen(String... actions) throws Exception {
        // Clearing the static singleton makes getInstance build a new manager on this test's
        // application, so receivers from an earlier test are not kept.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        final List<Intent> seen = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent);
            }
        }, filter);
        // Filled on the main looper as broadcasts are delivered, so callers see new entries only
        // after the looper idles, as waitUntil does.
        return seen;
    }

    /** Delivers what the main thread is owed until the condition holds, while background work goes on. */
    static void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
        // 500 rounds with 10 ms sleeps gives at least about 5 seconds before failing.
        for (int i = 0; i < 500; i++) {
            // Runs the main-thread messages already posted, such as local broadcasts sent from a
            // service's worker thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Never came: " + what);
    }

    /** The last broadcast of that action, waiting for it. */
    static Intent waitFor(List<Intent> seen, String action) throws InterruptedException {
        // A one-slot array so the lambda can assign the result.
        Intent[] last = new Intent[1];
        waitUntil(() -> {
            for (Intent intent : seen) {
                // Rescans the whole list each round and keeps the last match, not the first.
                last[0] = action.equals(intent.getAction()) ? intent : last[0];
            }
            return last[0] != null;
        }, action);
        return last[0];
    }

    /** The next service started of that class, passing over the others started before it. */
    static Intent started(Class<?> service) {
        // Each call takes a service off the queue, so those passed over here are gone for later
        // calls.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    /** Runs the next service started, of that class, with its intent, as Android runs an IntentService. */
    static void run(Class<? extends IntentService> service) {
        handle(service, started(service));
    }

    /** Runs the IntentService with that intent, as Android does, and delivers what it broadcast. */
    static void handle(Class<? extends IntentService> service, Intent intent) {
        // Calls the service's handler directly on the test thread; its broadcasts are then
        // delivered by idling the main looper.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Serves /PATH.mp3 as audio, /page.html as text/html, anything else as 404, on this machine. */
    static String serve() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is all zero bytes: 20000 for .mp3, 10 for anything else, a 404 included.
            byte[] body = new byte[path.endsWith(".mp3") ? 20000 : 10];
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : "text/html");
            exchange.sendResponseHeaders(path.endsWith(".mp3") || path.endsWith(".html") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
