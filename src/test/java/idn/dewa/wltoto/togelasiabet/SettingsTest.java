/*
 * Robolectric tests that walk the settings screens the way a user would: settings() starts AppRun
 * with a logged-in name, a row is clicked, and AppRun.follow gives the activity that click
 * started. They cover the remember-password dialog against the login backend, fingerprint setup,
 * the exclusive security durations, the notification filters saved as JSON arrays, and choosing
 * four bottom-bar items. Screens pass state only through PreferenceConnector and SecureHelper,
 * which the tests read back or seed directly. The submit helper drives the password dialogs and
 * returns the message they show.
 */
package idn.dewa.wltoto.togelasiabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import idn.dewa.wltoto.togelasiabet.settingActivity.SettingAccActivity;
import idn.dewa.wltoto.togelasiabet.settingActivity.SettingCustomizeActivity;
import idn.dewa.wltoto.togelasiabet.settingActivity.SettingNotifActivity;
import idn.dewa.wltoto.togelasiabet.settingActivity.SettingPredictActivity;
import idn.dewa.wltoto.togelasiabet.settingActivity.SettingPromoActivity;
import idn.dewa.wltoto.togelasiabet.settingActivity.SettingResultActivity;
import idn.dewa.wltoto.togelasiabet.settingActivity.SettingSecurityActivity;
import idn.dewa.wltoto.togelasiabet.settingActivity.SettingsActivity;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;
import idn.dewa.wltoto.togelasiabet.utils.SecureHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Backend path of the login form; its post count shows which password attempts actually
     * reached the backend.
     */
    private static final String LOGIN = "/external/mime-logintoto.php";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A separate SecureHelper on the same context, used to seed and read back what the screens
     * store.
     */
    private final SecureHelper secure = new SecureHelper(context);

    @Test
    public void settingsRowsOpenTheirScreensAndBackCloses() {
        SettingsActivity settings = settings();
        int[] rows = {R.id.layout_row_account, R.id.layout_row_security, R.id.layout_row_notification,
                R.id.layout_row_customize};
        Class<?>[] screens = {SettingAccActivity.class, SettingSecurityActivity.class,
                SettingNotifActivity.class, SettingCustomizeActivity.class};
        // Each row is expected to start its own screen. asSubclass turns the Class<?> entries into
        // the activity type that follow needs.
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            AppRun.follow(screens[i].asSubclass(Activity.class));
        }
        // The back image is expected to finish the settings screen.
        settings.findViewById(R.id.img_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void rememberPasswordAsksChecksWithBackendAndStores() throws Exception {
        SettingAccActivity acc = open(R.id.layout_row_account, SettingAccActivity.class);
        Checkable remember = acc.findViewById(R.id.swtch_remember_pass);
        // Posts made before this point are counted first, so the post check below compares against
        // this baseline.
        int posts = AppRun.backend().posted(LOGIN).size();
        acc.findViewById(R.id.swtch_remember_pass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The attempts run in order. An empty password is refused before any post, a wrong one is
        // refused by the backend, and while https is unreachable a connection message is shown.
        // After all three, the dialog stays open and nothing is stored.
        assertEquals("Password must not be empty", submit(dialog, ""));
        assertEquals("Invalid user ID or password", submit(dialog, "wrong"));
        // Closing the handle at the end of the try block makes the login server reachable again
        // for the next submit.
        try (AutoCloseable down = AppRun.unreachable("https")) {
            assertEquals("Cannot connect to the login server", submit(dialog, "secret1"));
        }
        assertTrue(dialog.isShowing());
        assertEquals("", secure.getCredentials("player1"));

        submit(dialog, "secret1");
        assertFalse(dialog.isShowing());
        assertTrue(remember.isChecked());
        assertEquals("secret1", secure.getCredentials("player1"));
        assertTrue(PreferenceConnector.readBoolean(context, "REMEMBER_ME", false));
        // The count is posts + 2 because only the wrong password and the final good one appear as
        // posts; the last of them carries the user name.
        assertEquals(posts + 2, AppRun.backend().posted(LOGIN).size());
        assertEquals("player1", AppRun.backend().posted(LOGIN).get(posts + 1).get("username"));
        // A second click on the checked switch is expected to leave it on; turning it off goes
        // through the delete-password text below.
        acc.findViewById(R.id.swtch_remember_pass).performClick();
        assertTrue(remember.isChecked());

        acc.findViewById(R.id.txt_delete_password).performClick();
        assertFalse(remember.isChecked());
        assertEquals("", secure.getCredentials("player1"));
        assertFalse(PreferenceConnector.readBoolean(context, "REMEMBER_ME", true));

        // Cancelling the password dialog leaves the switch off and closes the dialog.
        acc.findViewById(R.id.swtch_remember_pass).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(remember.isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fingerprintWarnsWithoutPrintAndSharesStoredPasswordWithRememberMe() {
        // The feature flag and Shadow.extract give the test control of the fingerprint manager. It
        // starts with hardware present but no print enrolled.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        SettingAccActivity acc = open(R.id.layout_row_account, SettingAccActivity.class);
        View set = acc.findViewById(R.id.btn_set_fingerprint);

        // Without an enrolled print, the set button is expected to show a warning with a settings
        // button. Cancelling it leaves FINGERPRINT_ACTIVE off.
        set.performClick();
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(warn.isShowing() && warn.findViewById(R.id.btn_setting) != null);
        warn.findViewById(R.id.btn_cancel).performClick();
        assertFalse(isFingerprint());

        // With a print enrolled, the set button opens the password dialog; submitting stores the
        // password and turns fingerprint on.
        fingerprints.setHasEnrolledFingerprints(true);
        set.performClick();
        submit(ShadowDialog.getLatestDialog(), "secret1");
        assertTrue(isFingerprint());
        assertEquals("secret1", secure.getCredentials("player1"));
        // Kept so the last check can show that no further dialog opened. Remember-me, re-enabling
        // fingerprint and deleting the password all reuse the password already stored.
        Dialog last = ShadowDialog.getLatestDialog();
        acc.findViewById(R.id.swtch_remember_pass).performClick();
        assertTrue(PreferenceConnector.readBoolean(context, "REMEMBER_ME", false));

        // Deleting fingerprint keeps the stored password. Deleting the password later only turns
        // REMEMBER_ME off; while fingerprint is on, the test expects the password to stay.
        acc.findViewById(R.id.txt_delete_fingerprint).performClick();
        assertFalse(isFingerprint());
        assertEquals("secret1", secure.getCredentials("player1"));
        set.performClick();
        assertTrue(isFingerprint());
        acc.findViewById(R.id.txt_delete_password).performClick();
        assertFalse(PreferenceConnector.readBoolean(context, "REMEMBER_ME", true));
        assertEquals("secret1", secure.getCredentials("player1"));
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void securityDurationIsExclusiveAndNeedsRememberedPassword() {
        SettingSecurityActivity security = open(R.id.layout_row_security, SettingSecurityActivity.class);
        Checkable day1 = security.findViewById(R.id.swtch_day_1);
        // With no remembered password, a duration switch is refused: it stays off and a toast
        // points to Account Settings.
        security.findViewById(R.id.swtch_day_1).performClick();
        assertFalse(day1.isChecked());
        assertEquals("Set your password on Account Settings", ShadowToast.getTextOfLatestToast());

        // Seeds a remembered password with a seven-day due date. The screen is then reopened so it
        // reads the new state and shows day 7 on.
        secure.secureCredentials("secret1", "player1");
        secure.updateRememberPref(true, secure.setDueDate(7), 7);
        security = open(R.id.layout_row_security, SettingSecurityActivity.class);
        Checkable day7 = security.findViewById(R.id.swtch_day_7);
        Checkable day14 = security.findViewById(R.id.swtch_day_14);
        assertTrue(day7.isChecked());
        // Duration switches are exclusive, so choosing 14 turns 7 off. It also rewrites
        // REMEMBER_DUE_DATE and REMEMBER_DURATION; setDueDate(14) is recomputed here to match what
        // the screen wrote.
        security.findViewById(R.id.swtch_day_14).performClick();
        assertTrue(day14.isChecked());
        assertFalse(day7.isChecked());
        assertEquals(secure.setDueDate(14), PreferenceConnector.readString(context, "REMEMBER_DUE_DATE", ""));
        assertEquals(14, PreferenceConnector.readInt(context, "REMEMBER_DURATION", 0));
        // Clicking the checked duration again leaves it on, and the toast says the password must
        // be deleted instead.
        security.findViewById(R.id.swtch_day_14).performClick();
        assertTrue(day14.isChecked());
        assertEquals("Delete your password on Account Settings", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationRowsOpenTheirScreens() {
        SettingNotifActivity notif = open(R.id.layout_row_notification, SettingNotifActivity.class);
        // Same row-to-screen check as on the main settings screen, one level down.
        int[] rows = {R.id.layout_row_predict, R.id.layout_row_result, R.id.layout_row_promo};
        Class<?>[] screens = {SettingPredictActivity.class, SettingResultActivity.class, SettingPromoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            notif.findViewById(rows[i]).performClick();
            AppRun.follow(screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void predictPoolSwitchesFilterAndGiveBackAll() {
        SettingPredictActivity predict = notifScreen(R.id.layout_row_predict, SettingPredictActivity.class);
        Checkable all = predict.findViewById(R.id.swtch_predict_all);
        String[] pools = {"Sydney Pools", "Singapore Pools", "Hongkong Pools"};
        for (int i = 0; i < pools.length; i++) {
            // Pool rows are expected to get ids 401, 402 and 403 in list order. Each row must sit
            // below the previous one, whose id is 400 + i.
            TextView row = predict.findViewById(401 + i);
            assertEquals(pools[i], row.getText().toString());
            assertTrue(i == 0 || predict.findViewById(400 + i).getTop() < row.getTop());
        }
        // Picking one pool turns the all switch off and writes a JSON array. Later picks are
        // appended in click order, so sydney then singapore gives ["sydney","singapore"].
        predict.findViewById(401).performClick();
        assertFalse(all.isChecked());
        assertEquals("[\"sydney\"]", filter("FILTER_PREDICT"));
        predict.findViewById(402).performClick();
        assertEquals("[\"sydney\",\"singapore\"]", filter("FILTER_PREDICT"));

        // A second screen built straight from the class reads the saved filter back: all off, the
        // first two pools on, hongkong off.
        SettingPredictActivity again = Robolectric.buildActivity(SettingPredictActivity.class).setup().get();
        assertFalse(((Checkable) again.findViewById(R.id.swtch_predict_all)).isChecked());
        for (int i = 0; i < pools.length; i++) {
            assertEquals(i < 2, ((Checkable) again.findViewById(401 + i)).isChecked());
        }

        // Unpicking both pools on the first screen empties the list. The test expects an empty
        // array to mean all pools, so the all switch comes back on and the filter becomes [].
        predict.findViewById(401).performClick();
        assertFalse(all.isChecked());
        predict.findViewById(402).performClick();
        assertTrue(all.isChecked());
        assertEquals("[]", filter("FILTER_PREDICT"));
        // Clicking all then checks every row and writes all three pool names in row order.
        predict.findViewById(R.id.swtch_predict_all).performClick();
        assertTrue(((Checkable) predict.findViewById(403)).isChecked());
        assertEquals("[\"sydney\",\"singapore\",\"hongkong\"]", filter("FILTER_PREDICT"));
    }

    @Test
    public void resultAndPromoKeepTheirOwnKeys() {
        SettingResultActivity result = notifScreen(R.id.layout_row_result, SettingResultActivity.class);
        // Row 403 on the result screen is hongkong. Picking it writes only FILTER_RESULT;
        // FILTER_PREDICT stays unset and reads as the empty default.
        result.findViewById(403).performClick();
        assertFalse(((Checkable) result.findViewById(R.id.swtch_result_all)).isChecked());
        assertEquals("[\"hongkong\"]", filter("FILTER_RESULT"));
        assertEquals("", filter("FILTER_PREDICT"));

        SettingPromoActivity promo = notifScreen(R.id.layout_row_promo, SettingPromoActivity.class);
        // The promo screen keeps a plain boolean that each click flips.
        promo.findViewById(R.id.swtch_promo).performClick();
        assertTrue(PreferenceConnector.readBoolean(context, "FILTER_PROMO", false));
        promo.findViewById(R.id.swtch_promo).performClick();
        assertFalse(PreferenceConnector.readBoolean(context, "FILTER_PROMO", true));
    }

    @Test
    public void customizeKeepsFourPagesAndRewritesBottomBar() {
        SettingCustomizeActivity customize = open(R.id.layout_row_customize, SettingCustomizeActivity.class);
        // There are six choices with ids 401 to 406, and the first four start checked.
        for (int i = 0; i < 6; i++) {
            assertEquals(i < 4, ((Checkable) customize.findViewById(401 + i)).isChecked());
        }
        // With four already chosen, a fifth (405) is refused and stays off.
        customize.findViewById(405).performClick();
        assertFalse(((Checkable) customize.findViewById(405)).isChecked());

        // Unchecking 402 leaves three. Both the back image and the system back then show the toast
        // and do not finish.
        customize.findViewById(402).performClick();
        customize.findViewById(R.id.img_back).performClick();
        assertEquals("Please select four  items!", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion sees a toast raised by onBackPressed itself, not the one
        // left by the back image.
        ShadowToast.reset();
        customize.onBackPressed();
        assertEquals("Please select four  items!", ShadowToast.getTextOfLatestToast());
        assertFalse(customize.isFinishing());

        // 406 takes the freed second slot: BOTTOM_TWO becomes contact and the bar labels are
        // rewritten, after which back finishes.
        customize.findViewById(406).performClick();
        assertEquals("contact", PreferenceConnector.readString(context, "BOTTOM_TWO", ""));
        String[] bar = {"Home", "Contact", "Withdraw", "History"};
        int[] texts = {R.id.txt_navi_1, R.id.txt_navi_2, R.id.txt_navi_3, R.id.txt_navi_4};
        for (int i = 0; i < 4; i++) {
            assertEquals(bar[i], ((TextView) customize.findViewById(texts[i])).getText().toString());
        }
        customize.onBackPressed();
        assertTrue(customize.isFinishing());
    }

    @Test
    public void customizeCountsFilledSlotsAndUndoesATurnOnWithNoFreeSlot() {
        // The screen is built without settings(), so AppRun is started here. Clearing BOTTOM_FOUR
        // before the screen is created leaves slot four unfilled and row 404 off.
        AppRun.start();
        PreferenceConnector.writeString(context, "BOTTOM_FOUR", "");
        ActivityController<SettingCustomizeActivity> controller =
                Robolectric.buildActivity(SettingCustomizeActivity.class).setup();
        SettingCustomizeActivity customize = controller.get();
        assertFalse(((Checkable) customize.findViewById(404)).isChecked());
        // The free fourth slot is filled by 405, which is stored as promotion.
        customize.findViewById(405).performClick();
        assertEquals("promotion", PreferenceConnector.readString(context, "BOTTOM_FOUR", ""));

        // After pause and resume, the screen is expected to count four filled slots again. So
        // turning on 406 is undone, and back can finish.
        controller.pause().resume();
        customize.findViewById(406).performClick();
        assertFalse(((Checkable) customize.findViewById(406)).isChecked());
        customize.onBackPressed();
        assertTrue(customize.isFinishing());
    }

    /**
     * Starts the harness, stores the user name and builds a new settings screen. open and
     * notifScreen call it on every use, so each navigation starts from a fresh screen.
     */
    private SettingsActivity settings() {
        AppRun.start();
        PreferenceConnector.writeString(context, "USERNAME", "player1");
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Clicks a settings row and returns the activity that click started, as given by
     * AppRun.follow.
     */
    private <T extends Activity> T open(int row, Class<T> type) {
        settings().findViewById(row).performClick();
        return AppRun.follow(type);
    }

    /**
     * Two hops: into the notification screen, then one of its rows.
     */
    private <T extends Activity> T notifScreen(int row, Class<T> type) {
        open(R.id.layout_row_notification, SettingNotifActivity.class).findViewById(row).performClick();
        return AppRun.follow(type);
    }

    /**
     * An unset key reads as the empty string.
     */
    private String filter(String key) {
        return PreferenceConnector.readString(context, key, "");
    }

    private boolean isFingerprint() {
        return PreferenceConnector.readBoolean(context, "FINGERPRINT_ACTIVE", false);
    }

    /**
     * Types the password into the dialog, submits it and gives back the message it shows inside.
     */
    private String submit(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        dialog.findViewById(R.id.btn_submit).performClick();
        // The main looper is drained so that work the submit click posted there runs before the
        // message is read.
        ShadowLooper.idleMainLooper();
        // The message is looked up inside the dialog's own window. A null means none is shown, as
        // after a successful submit, whose result callers ignore.
        TextView snack = dialog.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return snack == null ? null : snack.getText().toString();
    }
}
