package idn.dewa.wltoto.togelasiabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static Intent nextStarted() {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
