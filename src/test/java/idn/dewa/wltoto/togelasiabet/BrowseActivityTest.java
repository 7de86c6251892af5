/*
 * Drives the site screen end to end under Robolectric. Each test signs in through the launcher and
 * the login screen with AppRun. It then feeds the web view's chrome client JavaScript alerts and
 * its web client link URLs, and checks the toolbar, drawer, bottom bar, last loaded URL and the
 * next started activity. The fields browse and webView are set by login() or directly in a test,
 * so a test must do one of these before reading them. Tests that need the backend to fail swap the
 * http or https proxy port around the activity's creation with AppRun's closeable handles, then
 * settle background work before asserting.
 */
package idn.dewa.wltoto.togelasiabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.livechatinc.inappchat.ChatWindowActivity;

import idn.dewa.wltoto.togelasiabet.settingActivity.SettingsActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {

    /**
     * The first page the site screen loads, and the page it goes back to when a blocked host is
     * hit; tests compare the last loaded URL to it exactly.
     */
    private static final String INDEX = "http://api.backend.example/indexv2.php?id=821";

    /**
     * Set per test by login() or by the test itself; JUnit makes a new instance for each test, so
     * nothing carries over between tests.
     */
    private BrowseActivity browse;
    private WebView webView;

    /**
     * The page drives the screen through alert texts: one sends it to the login URL with the user
     * name, one unlocks the arrow and hamburger and hides the loading layout, and one asks to log
     * out.
     */
    @Test
    public void loginOpensSiteThatAlertsDrive() {
        login();

        // Before any alert the screen is locked: the arrow is disabled, the hamburger is gone and
        // the loading layout is shown.
        assertEquals(INDEX, loaded());
        assertFalse(browse.findViewById(R.id.img_arrow).isEnabled());
        assertEquals(View.GONE, browse.findViewById(R.id.menu_hamburg).getVisibility());
        assertEquals(View.VISIBLE, browse.findViewById(R.id.layout_loading).getVisibility());

        alert("notloginapk");
        // Only the prefix is checked, since the query goes on past the user name.
        assertTrue(loaded().startsWith("http://api.backend.example/login.php?id=821&user=player1&"));

        alert("loginsuccessapk");
        assertTrue(browse.findViewById(R.id.img_arrow).isEnabled());
        assertEquals(View.VISIBLE, browse.findViewById(R.id.menu_hamburg).getVisibility());
        assertEquals(View.GONE, browse.findViewById(R.id.layout_loading).getVisibility());

        alert("logoutattempt");
        // Confirming the logout dialog must start the login screen and finish this one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertTrue(browse.isFinishing());
    }

    /**
     * Hosts on the launcher's allowed list stay in the web view (false means not overridden) and
     * start nothing. The lobby host hides both bars. A blocked host reloads the index, shows the
     * toolbar again and posts one report.
     */
    @Test
    public void linksToLobbyBlockedAndAllowedHostsStayInApp() throws Exception {
        login();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://member.backend.example/deposit.php"));
        assertNull(AppRun.nextStarted());

        // The return value isn't checked here; only the hidden toolbar and bottom navigation
        // matter.
        client.shouldOverrideUrlLoading(webView, "https://lobbyidn.com/game");
        assertEquals(View.GONE, browse.findViewById(R.id.toolbar_main).getVisibility());
        assertEquals(View.GONE, browse.findViewById(R.id.layout_bottom_navi).getVisibility());

        webView.loadUrl("https://member.backend.example/home.php");
        // Counts the reports already posted, so the check below looks for exactly one more,
        // whatever earlier steps sent.
        int reports = AppRun.backend().posted("/report_web.php").size();
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://blocked.example/page"));
        assertEquals(INDEX, loaded());
        assertEquals(View.VISIBLE, browse.findViewById(R.id.toolbar_main).getVisibility());
        // The report is posted off the main thread, so this polls at most 100 times, 50 ms apart
        // (about five seconds), and stops as soon as the count changes.
        for (int i = 0; i < 100 && AppRun.backend().posted("/report_web.php").size() == reports; i++) {
            Thread.sleep(50);
        }
        assertEquals(reports + 1, AppRun.backend().posted("/report_web.php").size());
    }

    /**
     * Every link to another host is overridden (true) and starts an activity. A plain link gets a
     * view intent, and the chat host opens the chat screen with the licence extra. Messenger links
     * go to a store page unless the messenger's package is installed, and any remaining host opens
     * the in-app browser with the URL as its extra.
     */
    @Test
    public void linksToOtherHostsOpenOutside() {
        login();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Only this messenger's package is installed, so its link is handed on as it is, while the
        // other two messengers' links become store pages.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(browse.getPackageManager()).installPackage(line);

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://poker.example/table"));
        Intent poker = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, poker.getAction());
        assertEquals("https://poker.example/table", poker.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://secure.livechatinc.com/chat"));
        assertEquals("11223344", started(ChatWindowActivity.class).getStringExtra("KEY_LICENCE_NUMBER"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://wa.me/123"));
        assertEquals("market://details?id=com.whatsapp", AppRun.nextStarted().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://line.me/ti/p/x"));
        assertEquals("https://line.me/ti/p/x", AppRun.nextStarted().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://t.me/x"));
        assertEquals("market://details?id=org.telegram.messenger", AppRun.nextStarted().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/news"));
        assertEquals("https://other.example/news", started(SingleBrowser.class).getStringExtra("url"));
    }

    @Test
    public void hamburgOpensDrawerWhoseRowsLoadPagesOnCurrentHost() {
        login();
        alert("loginsuccessapk");
        webView.loadUrl("https://member.backend.example/home.php");

        // The hamburger opens the drawer at the end edge, which is shown only after the
        // login-success alert has made the hamburger visible.
        browse.findViewById(R.id.menu_hamburg).performClick();
        DrawerLayout drawer = browse.findViewById(R.id.layout_drawer);
        // Robolectric draws nothing, so the slide's last frame is run here as a draw pass would.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));

        ListView rows = browse.findViewById(R.id.right_drawer);
        // The adapter count includes the one footer, leaving six page rows.
        assertEquals(7, rows.getAdapter().getCount());
        assertEquals(1, rows.getFooterViewsCount());
        // Position 2 is passed as both the position and the id. The page it names loads on the
        // host of the page now shown, not on the index host.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertEquals("https://member.backend.example/withdraw.php", loaded());
    }

    /**
     * The bottom labels come from the four slots the launcher filled with page names. The arrow
     * shows the bottom menu, and picking an item loads that page and hides the menu again.
     */
    @Test
    public void toolbarAndBottomBarButtons() {
        login();
        alert("loginsuccessapk");
        String[] names = {"Home", "Deposit", "Withdraw", "History"};
        int[] texts = {R.id.txt_navi_1, R.id.txt_navi_2, R.id.txt_navi_3, R.id.txt_navi_4};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) browse.findViewById(texts[i])).getText().toString());
        }
        View bar = browse.findViewById(R.id.layout_bottom_menu);
        // The arrow responds only after the login-success alert has enabled it.
        browse.findViewById(R.id.img_arrow).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        browse.findViewById(R.id.bottom_navi_3).performClick();
        // The web view is still on the index host here, so the chosen page loads there.
        assertEquals("http://api.backend.example/withdraw.php", loaded());
        assertEquals(View.GONE, bar.getVisibility());

        browse.findViewById(R.id.img_title).performClick();
        assertEquals("http://api.backend.example/home.php", loaded());
        browse.findViewById(R.id.menu_deposit).performClick();
        assertEquals("http://api.backend.example/deposit.php", loaded());

        // Chat, notifications and settings open their own screens instead of loading a page.
        browse.findViewById(R.id.menu_chat).performClick();
        assertEquals("11223344", started(ChatWindowActivity.class).getStringExtra("KEY_LICENCE_NUMBER"));
        browse.findViewById(R.id.menu_notif).performClick();
        started(NotifActivity.class);
        browse.findViewById(R.id.menu_setting).performClick();
        started(SettingsActivity.class);
    }

    @Test
    public void unreachableBackendShowsErrorScreen() throws Exception {
        signIn();
        Intent next = AppRun.nextStarted();
        ActivityController<BrowseActivity> controller;
        // Only creation runs with https pointed at a closed port. The handle puts the port back
        // before the error screen is followed.
        try (AutoCloseable down = AppRun.unreachable("https")) {
            controller = Robolectric.buildActivity(BrowseActivity.class, next).create();
        }
        // When the backend can't be reached, the site screen finishes itself and asks for the
        // error screen, which follow() then starts and settles.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        ErrorActivity error = AppRun.follow(ErrorActivity.class);
        assertEquals("TIDAK BISA TERHUBUNG KE INTERNET",
                ((TextView) error.findViewById(R.id.error_message)).getText().toString());
    }

    /**
     * With http going to a socket that never answers, setup must still return within five seconds,
     * so the contact-list fetch can't block creation. With http unreachable, the lists fail and
     * links to unknown hosts still open in the in-app browser.
     */
    @Test
    public void siteDoesNotWaitForItsContactListsAndOpensWhenTheyFail() throws Exception {
        signIn();
        Intent next = AppRun.nextStarted();
        try (AutoCloseable slow = AppRun.silent("http")) {
            long started = System.nanoTime();
            Robolectric.buildActivity(BrowseActivity.class, next).setup();
            assertTrue(System.nanoTime() - started < TimeUnit.SECONDS.toNanos(5));
        }
        // Closing the silent handle closes its socket, so the hanging fetch ends and settle can
        // drain the serial executor before the next build.
        AppRun.settle();

        try (AutoCloseable down = AppRun.unreachable("http")) {
            browse = Robolectric.buildActivity(BrowseActivity.class, next).setup().get();
            AppRun.settle();
        }
        webView = browse.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://poker.example/table"));
        assertEquals("https://poker.example/table", started(SingleBrowser.class).getStringExtra("url"));
    }

    /**
     * Pause, resume and pause again with no stop in between must still let the screen go through
     * stop and destroy.
     */
    @Test
    public void siteCanBePausedAgainAfterResumingWithoutStop() {
        signIn();
        ActivityController<BrowseActivity> controller = Robolectric.buildActivity(BrowseActivity.class, AppRun.nextStarted()).setup();
        controller.pause().resume().pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    /**
     * Fills in the form, clicks sign in and runs two seconds of main-looper time so delayed work
     * runs. The site screen's intent is left queued, not started.
     */
    private void signIn() {
        LoginActivity login = AppRun.start();
        ((EditText) login.findViewById(R.id.edit_userid)).setText("player1");
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
        login.findViewById(R.id.btn_sign_in).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private void login() {
        signIn();
        browse = AppRun.follow(BrowseActivity.class);
        webView = browse.findViewById(R.id.webView);
    }

    /**
     * Calls onJsAlert directly, as a page alert would; the JsResult callback ignores confirm and
     * cancel.
     */
    private void alert(String message) {
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, loaded(), message, new JsResult(result -> { }));
    }

    /**
     * The last URL given to loadUrl, as recorded by the shadow.
     */
    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Pops the next started intent and requires it to name this activity class.
     */
    private static Intent started(Class<?> type) {
        Intent next = AppRun.nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
