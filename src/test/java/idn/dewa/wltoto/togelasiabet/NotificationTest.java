/*
 * Robolectric tests that feed synthetic data messages into the app's FireBaseMessaging service.
 * They check what ends up stored as unread in NotificationDataSource, what the settings screen
 * badge and the notification tabs show, and what reaches the backend. Every test starts from
 * AppRun.start, a stored USERNAME and a fresh service. The receive helper delivers each message by
 * calling onMessageReceived directly. Filters are written through PreferenceConnector between
 * receives, so the order of writes and receives decides which messages are kept.
 */
package idn.dewa.wltoto.togelasiabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import idn.dewa.wltoto.togelasiabet.adapter.ViewPagerAdapter;
import idn.dewa.wltoto.togelasiabet.google.FireBaseMessaging;
import idn.dewa.wltoto.togelasiabet.settingActivity.SettingsActivity;
import idn.dewa.wltoto.togelasiabet.storage.notification.Notification;
import idn.dewa.wltoto.togelasiabet.storage.notification.NotificationDataSource;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The Robolectric application context; preference writes and data source reads both go through
     * it, so they see the same storage.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private FireBaseMessaging service;
    /**
     * Counter behind receive's message ids. JUnit builds a new instance for each test, so ids
     * start again at m1 in every test.
     */
    private int messageId;

    /**
     * Runs before each test. It starts the harness, stores the user name that unread counts are
     * later queried with, and creates a new messaging service through Robolectric's service
     * lifecycle.
     */
    @Before
    public void loggedIn() {
        AppRun.start();
        PreferenceConnector.writeString(context, "USERNAME", "player1");
        service = Robolectric.setupService(FireBaseMessaging.class);
    }

    @Test
    public void keptMessagesAreStoredUnreadAndRaiseTheBadge() {
        // The settings screen is built before any message arrives, so its badge can be watched as
        // messages are stored.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity screen = controller.get();

        receive("sydney_predict", null);
        // The main looper is drained before the badge is read, so any update posted there is
        // applied first.
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = screen.findViewById(R.id.txt_badge);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(1, unread("predict"));

        // No FILTER_PROMO value has been written yet, and this first promo message is expected to
        // be dropped. Once the flag is true, the next promo is kept.
        receive("promo", null);
        assertEquals(0, unread("promo"));
        PreferenceConnector.writeBoolean(context, "FILTER_PROMO", true);
        receive("promo", null);
        assertEquals(1, unread("promo"));

        // FILTER_PREDICT holds a JSON array of pool names. With only singapore listed, the sydney
        // message is expected to be dropped and the singapore one kept, taking predict from 1 to
        // 2.
        PreferenceConnector.writeString(context, "FILTER_PREDICT", "[\"singapore\"]");
        receive("sydney_predict", null);
        receive("singapore_predict", null);
        assertEquals(2, unread("predict"));

        shadowOf(Looper.getMainLooper()).idle();
        // 3 is the two kept predict messages plus the one kept promo.
        assertEquals("3", badge.getText().toString());
        // While the screen is stopped, it is expected not to refresh. The next kept message is
        // stored, but the badge still reads 3 after idling, and only start brings it to 4.
        controller.pause().stop();
        receive("singapore_predict", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", badge.getText().toString());
        controller.start();
        assertEquals("4", badge.getText().toString());
    }

    @Test
    public void pushTokenGoesToTheBackendWithTheUser() throws InterruptedException {
        // onNewToken gets only the token and getUser supplies the name; the test expects one
        // posted form carrying both.
        service.onNewToken("token-1");
        FireBaseMessaging.getUser("player1");

        // The post is not seen at once by the test, so the backend is polled every 100 ms for up
        // to 50 rounds, about five seconds. The |= keeps sent true once any posted form matches.
        boolean sent = false;
        for (int i = 0; i < 50 && !sent; i++) {
            Thread.sleep(100);
            for (Map<String, String> form : AppRun.backend().posted("/external/mime_device.php")) {
                sent |= "player1".equals(form.get("username")) && "token-1".equals(form.get("token"));
            }
        }
        assertTrue(sent);
    }

    @Test
    public void tabsCountUnreadAndATappedLinkIsReadAndOpened() {
        // Setup: two predict messages (only the first has a link), one result, and one promo after
        // the promo filter is on. So tab 0 should count 2 and the other two tabs 1 each.
        receive("sydney_predict", "http://member.backend.example/predict/1");
        receive("sydney_predict", null);
        receive("hongkong_result", null);
        PreferenceConnector.writeBoolean(context, "FILTER_PROMO", true);
        receive("promo", null);

        NotifActivity notif = Robolectric.buildActivity(NotifActivity.class).setup().get();
        TabLayout tabs = notif.findViewById(R.id.layout_tabs);
        ViewPager pager = notif.findViewById(R.id.viewpager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("2", tabCount(tabs, 0));
        assertEquals("1", tabCount(tabs, 1));
        assertEquals("1", tabCount(tabs, 2));
        // Each page is selected and the looper drained before its list is fetched, so the page's
        // view exists when it is read.
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i == 0 ? 2 : 1, list(pager, i).getCount());
        }

        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView predict = list(pager, 0);
        int link = 0;
        while (((Notification) predict.getItemAtPosition(link)).getLinkUri() == null) link++;
        // Clicking the linked item is expected to mark it read, dropping tab 0 from 2 to 1, and to
        // start an ACTION_VIEW intent for its link.
        predict.performItemClick(null, link, link);

        assertEquals("1", tabCount(tabs, 0));
        Intent opened = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://member.backend.example/predict/1", opened.getDataString());
    }

    /**
     * Builds a data-only message with messageID, type, title and body, plus isLink and LinkUri
     * when a link is given. It hands the message straight to onMessageReceived on the test thread
     * rather than through Firebase delivery.
     */
    private void receive(String type, String link) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@fcm.googleapis.com")
                .setMessageId("m" + (++messageId))
                .addData("messageID", "m" + messageId)
                .addData("type", type)
                .addData("title", "Title " + messageId)
                .addData("body", "Body " + messageId);
        if (link != null) message.addData("isLink", "true").addData("LinkUri", link);
        service.onMessageReceived(message.build());
    }

    /**
     * Opens a new data source for each count and closes it again. Counts are per user and type,
     * always for the name written in loggedIn.
     */
    private long unread(String type) {
        NotificationDataSource dataSource = new NotificationDataSource(context);
        dataSource.open();
        long count = dataSource.countAllUnreadNotifByType("player1", type);
        dataSource.close();
        return count;
    }

    /**
     * Reads the number shown in the count text of a tab's custom view.
     */
    private static String tabCount(TabLayout tabs, int position) {
        return ((TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.txt_tab_count)).getText().toString();
    }

    /**
     * Casts the page at position to the ListView the test expects as that page's root view.
     * Callers select the page first, so that view exists.
     */
    private static ListView list(ViewPager pager, int position) {
        return (ListView) ((ViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }
}
