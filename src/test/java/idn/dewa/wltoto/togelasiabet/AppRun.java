package idn.dewa.wltoto.togelasiabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.Backend;

/**
 * Runs the app as its host does, against the backend stand-in.
 */
final class AppRun {

    private AppRun() {
    }

    static Backend backend() {
        try {
            return Backend.shared();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the launcher, which stores the start data, and returns the screen it opens.
     */
    static LoginActivity start() {
        backend();
        Robolectric.buildActivity(MainActivity.class).setup();
        return follow(LoginActivity.class);
    }

    /**
     * Starts, as the system would, the next screen the app asked for; it must be of this type.
     */
    static <T extends Activity> T follow(Class<T> type) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return screen;
    }

    /**
     * Waits until the app's background fetches have ended and runs what they hand back.
     */
    static void settle() {
        FutureTask<Void> probe = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(probe);
        try {
            probe.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends the app's calls of this scheme to a closed port until the handle is closed, or for
     * five seconds at most, so that a call retried for ever reaches the backend in the end.
     */
    static AutoCloseable unreachable(String scheme) throws IOException {
        String key = scheme + ".proxyPort";
        String port = System.getProperty(key);
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(key, String.valueOf(closed.getLocalPort()));
        }
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.setProperty(key, port);
            }
        }, 5000);
        return () -> {
            timer.cancel();
            System.setProperty(key, port);
        };
    }

    /**
     * Sends the app's calls of this scheme to a port that takes them and never answers, until the
     * handle is closed.
     */
    static AutoCloseable silent(String scheme) throws IOException {
        String key = scheme + ".proxyPort";
        String port = System.getProperty(key);
        ServerSocket silent = new ServerSocket(0);
        System.setProperty(key, String.valueOf(silent.getLocalPort()));
        return () -> {
            System.setProperty(key, port);
            silent.close();
        };
    }

    static Intent nextStarted() {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
