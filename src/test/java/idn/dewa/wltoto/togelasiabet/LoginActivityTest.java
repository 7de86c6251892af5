/*
 * Checks the login screen and the fingerprint screen that signs in with a saved password, both
 * running against the backend through AppRun. signIn() types the pair, clicks sign in and runs two
 * seconds of main-looper time. After that, results are read from the latest alert dialog, the
 * visible layouts or the next started intent. sensor() turns on the fingerprint feature and
 * returns the shadow used to make scans fail or succeed. The saved user name, the fingerprint flag
 * and the secured password are written straight into storage, so the fingerprint paths can be
 * reached without the settings screen.
 */
package idn.dewa.wltoto.togelasiabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.livechatinc.inappchat.ChatWindowActivity;

import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;
import idn.dewa.wltoto.togelasiabet.utils.SecureHelper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The backend path the sign-in posts to; counting its posted requests shows whether a sign-in
     * reached the backend at all.
     */
    private static final String LOGIN = "/external/mime-logintoto.php";

    @Test
    public void emptyFieldsShowTheirErrorAndSendNothing() {
        LoginActivity login = AppRun.start();
        // The count before any click; an empty field must stop the form before a request is made,
        // so the count stays the same.
        int sent = AppRun.backend().posted(LOGIN).size();

        signIn(login, "", "secret1");
        // The dialog shows the error resource upper-cased. dialogMessage() dismisses each dialog
        // before the next sign-in.
        assertEquals(login.getString(R.string.err_username_empty).toUpperCase(), dialogMessage());
        signIn(login, "player1", "");
        assertEquals(login.getString(R.string.err_password_empty).toUpperCase(), dialogMessage());

        assertEquals(sent, AppRun.backend().posted(LOGIN).size());
    }

    @Test
    public void wrongPasswordAndBlockedUserShowTheirDialogAndTheForm() {
        LoginActivity login = AppRun.start();

        // A wrong password and a blocked user each get their own dialog. The form comes back with
        // loading hidden, and the screen stays open.
        signIn(login, "player1", "wrong");
        assertEquals(login.getString(R.string.err_invalid_login).toUpperCase(), dialogMessage());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.loading_login).getVisibility());

        signIn(login, "locked1", "secret3");
        assertEquals(login.getString(R.string.err_blocked_id).toUpperCase(), dialogMessage());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_login).getVisibility());
        assertFalse(login.isFinishing());
    }

    /**
     * Remember-me is ticked for the first sign-in, so a fresh login screen is filled with both
     * values. Clicking the box again on that screen and signing in leaves the user name but clears
     * the password, both in the form and in the secure store.
     */
    @Test
    public void rightPairOpensTheSiteAndRememberMeKeepsThePassword() {
        LoginActivity login = AppRun.start();
        login.findViewById(R.id.checkbox_remember_me).performClick();
        signIn(login, "player1", "secret1");

        Intent browse = AppRun.nextStarted();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        // Only the start of the login URL is checked; the rest of its query varies.
        assertTrue(browse.getStringExtra("loginprompt").startsWith("http://api.backend.example/login.php"));
        assertEquals("player1", browse.getStringExtra("Username"));
        assertEquals("secret1", browse.getStringExtra("Password"));
        // The site screen is created from the intent, as the system would do, before a new login
        // screen reads what was stored.
        Robolectric.buildActivity(BrowseActivity.class, browse).setup();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("player1", text(again, R.id.edit_userid));
        assertEquals("secret1", text(again, R.id.edit_password));

        again.findViewById(R.id.checkbox_remember_me).performClick();
        signIn(again, "player1", "secret1");
        Robolectric.buildActivity(BrowseActivity.class, AppRun.nextStarted()).setup();
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("player1", text(third, R.id.edit_userid));
        assertEquals("", text(third, R.id.edit_password));
        // The secure store gives an empty string for this user once remember-me was off at
        // sign-in.
        assertEquals("", new SecureHelper(third).getCredentials("player1"));
    }

    @Test
    public void showPasswordSwitchesBetweenPlainAndMasked() {
        LoginActivity login = AppRun.start();
        EditText password = login.findViewById(R.id.edit_password);

        // Each click on show-password swaps between plain text and the password mask.
        login.findViewById(R.id.check_show_pass).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.check_show_pass).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgotPasswordOpensTheChatAndRegisterItsPage() {
        LoginActivity login = AppRun.start();

        // Forgot-password opens the chat screen with the licence extra. Register opens the in-app
        // browser on the register page for this id.
        login.findViewById(R.id.txt_forget_password).performClick();
        Intent chat = AppRun.nextStarted();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("11223344", chat.getStringExtra("KEY_LICENCE_NUMBER"));

        login.findViewById(R.id.txt_register).performClick();
        Intent register = AppRun.nextStarted();
        assertEquals(SingleBrowser.class.getName(), register.getComponent().getClassName());
        assertEquals("https://api.service.example/register.php?id=821", register.getStringExtra("url"));
    }

    @Test
    public void fingerprintLinkShowsOnlyWithAnEnrolledSensor() {
        // The link stays hidden with no sensor, and with a sensor but no enrolled print. It shows
        // only with an enrolled print. sensor() keeps the feature on for the rest of the test.
        assertEquals(View.GONE, AppRun.start().findViewById(R.id.txt_login_fingerprint).getVisibility());
        sensor(false);
        assertEquals(View.GONE, Robolectric.buildActivity(LoginActivity.class).setup().get()
                .findViewById(R.id.txt_login_fingerprint).getVisibility());
        sensor(true);
        assertEquals(View.VISIBLE, Robolectric.buildActivity(LoginActivity.class).setup().get()
                .findViewById(R.id.txt_login_fingerprint).getVisibility());
    }

    /**
     * Clicking the fingerprint link checks two things in order. The typed user must match the
     * saved one, or a toast asks the user to log in first. Then the feature flag must be on, or a
     * toast asks to turn it on. With both, plus a secured password, the scan screen opens.
     */
    @Test
    public void fingerprintLoginNeedsTheSavedUserAndTheFeatureOn() {
        ShadowFingerprintManager fingerprint = sensor(true);
        LoginActivity login = AppRun.start();
        // Written straight to preferences, where the fingerprint check compares it to the typed
        // user.
        PreferenceConnector.writeString(login, "USERNAME", "player1");
        ((EditText) login.findViewById(R.id.edit_userid)).setText("player2");

        login.findViewById(R.id.txt_login_fingerprint).performClick();
        assertEquals("Please login and activate fingerprint feature from account settings first", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edit_userid)).setText("player1");
        login.findViewById(R.id.txt_login_fingerprint).performClick();
        assertEquals("Please activate fingerprint feature from account settings", ShadowToast.getTextOfLatestToast());

        new SecureHelper(login).secureCredentials("secret1", "player1");
        PreferenceConnector.writeBoolean(login, "FINGERPRINT_ACTIVE", true);
        login.findViewById(R.id.txt_login_fingerprint).performClick();
        FingerPrintActivity scan = AppRun.follow(FingerPrintActivity.class);

        // A failed scan shows the not-recognised message, formatted with 4, in a snackbar.
        fingerprint.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scan.getString(R.string.fingerprint_err_not_recognized, 4), snackbarText(scan));

        // A good scan signs in with the saved pair and starts the site screen with it.
        fingerprint.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browse = AppRun.nextStarted();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("player1", browse.getStringExtra("Username"));
        assertEquals("secret1", browse.getStringExtra("Password"));
    }

    @Test
    public void fingerprintScreenWarnsOnceWhenNoPrintIsEnrolled() {
        AppRun.start();
        sensor(false);
        Robolectric.buildActivity(FingerPrintActivity.class).setup();

        // With no enrolled print, the scan screen shows a warning with a settings button. The
        // dialog count proves it was shown only once.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertTrue(warning.findViewById(R.id.btn_setting).isShown());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutTheBackendPasswordAndFingerprintLoginShowTheConnectionError() throws Exception {
        ShadowFingerprintManager fingerprint = sensor(true);
        LoginActivity login = AppRun.start();
        new SecureHelper(login).secureCredentials("secret1", "player1");
        PreferenceConnector.writeString(login, "USERNAME", "player1");
        PreferenceConnector.writeBoolean(login, "FINGERPRINT_ACTIVE", true);
        // The scan screen is built while the backend can still be reached; only the sign-ins below
        // run with https down.
        FingerPrintActivity scan = Robolectric.buildActivity(FingerPrintActivity.class).setup().get();
        String error = login.getString(R.string.err_conn_api_login).toUpperCase();

        try (AutoCloseable down = AppRun.unreachable("https")) {
            signIn(login, "player1", "secret1");
            assertEquals(error, dialogMessage());
            assertEquals(View.VISIBLE, login.findViewById(R.id.layout_login).getVisibility());

            // A good scan while the backend is down gives the same connection error, and the
            // fingerprint image stays in view.
            fingerprint.authenticationSucceeds();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(error, dialogMessage());
            assertEquals(View.VISIBLE, scan.findViewById(R.id.img_fingerprint).getVisibility());
        }
        // Neither failed sign-in left a screen to start once the port was put back.
        assertNull(AppRun.nextStarted());
    }

    /**
     * With https going to a socket that never answers, building a login screen must return within
     * five seconds, so the link fetch runs off the main thread. settle() then waits for it to end
     * once the socket is closed.
     */
    @Test
    public void loginScreenDoesNotWaitForTheBackendsLinks() throws Exception {
        AppRun.start();
        try (AutoCloseable slow = AppRun.silent("https")) {
            long started = System.nanoTime();
            Robolectric.buildActivity(LoginActivity.class).setup();
            assertTrue(System.nanoTime() - started < TimeUnit.SECONDS.toNanos(5));
        }
        AppRun.settle();
    }

    private static void signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edit_userid)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Dismisses the dialog after reading it, so it doesn't stay on screen over the steps that
     * follow.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    private static String snackbarText(FingerPrintActivity scan) {
        return ((TextView) scan.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /**
     * A fingerprint sensor, with or without an enrolled print.
     */
    private static ShadowFingerprintManager sensor(boolean enrolled) {
        // The package manager must report the feature and the shadowed service must report
        // hardware, so only the enrolled flag differs between calls.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprint = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setHasEnrolledFingerprints(enrolled);
        return fingerprint;
    }
}
