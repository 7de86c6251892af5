/*
 * Checks what the launcher stores before it opens the login screen: six navigation pages and three
 * pools in the local database, the allowed and blocked domain lists as JSON strings in
 * preferences, and four bottom slots filled with the first four page names. A second start must
 * keep the stored row ids and a slot the user has changed. A start with https unreachable must
 * show the error screen and store no pages. pages() opens, reads and closes the navigation source
 * on each call.
 */
package idn.dewa.wltoto.togelasiabet;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import idn.dewa.wltoto.togelasiabet.storage.navigation.Navigation;
import idn.dewa.wltoto.togelasiabet.storage.navigation.NavigationDataSource;
import idn.dewa.wltoto.togelasiabet.storage.pool.Pool;
import idn.dewa.wltoto.togelasiabet.storage.pool.PoolDataSource;
import idn.dewa.wltoto.togelasiabet.utils.Constant;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context, shared by the data sources and preferences, so reads here see what
     * the launcher wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStoresStartDataAndOpensLogin() {
        AppRun.start();

        List<Navigation> pages = pages();
        assertEquals(6, pages.size());
        assertEquals("home", pages.get(0).getName());
        assertEquals(1, pages.get(0).getId());
        assertEquals("/deposit.php", pages.get(1).getUrl());
        PoolDataSource poolDataSource = new PoolDataSource(context);
        poolDataSource.open();
        List<Pool> pools = poolDataSource.getPool();
        poolDataSource.close();
        assertEquals(3, pools.size());
        assertEquals("Sydney Pools", pools.get(0).getName());
        assertEquals("[\"member.backend.example\",\"cdn.backend.example\"]",
                PreferenceConnector.readString(context, "ALLOWED_DOMAIN", ""));
        assertEquals("[\"blocked.example\"]", PreferenceConnector.readString(context, "BLOCKED_DOMAIN", ""));
        // By default, slot i holds the name of page i, for the first four pages.
        String[] slots = {"BOTTOM_ONE", "BOTTOM_TWO", "BOTTOM_THREE", "BOTTOM_FOUR"};
        for (int i = 0; i < slots.length; i++) {
            assertEquals(pages.get(i).getName(), PreferenceConnector.readString(context, slots[i], ""));
        }
        // The launcher's package number must equal the app's game id constant.
        assertEquals(Constant.GAME_ID, MainActivity.PACKAGENUMBER);
    }

    @Test
    public void secondStartKeepsRowIdsAndChosenSlots() {
        AppRun.start();
        // A user's choice for slot two, written between starts; the second start must not
        // overwrite it.
        PreferenceConnector.writeString(context, "BOTTOM_TWO", "contact");
        List<Integer> ids = new ArrayList<>();
        for (Navigation page : pages()) ids.add(page.getId());

        AppRun.start();

        List<Integer> again = new ArrayList<>();
        for (Navigation page : pages()) again.add(page.getId());
        // The lists are equal, order included, so the second start left each stored page's row id
        // as it was.
        assertEquals(ids, again);
        assertEquals("contact", PreferenceConnector.readString(context, "BOTTOM_TWO", ""));
    }

    @Test
    public void launcherWithoutTheBackendShowsTheErrorScreen() throws Exception {
        AppRun.backend();
        try (AutoCloseable down = AppRun.unreachable("https")) {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        ErrorActivity error = AppRun.follow(ErrorActivity.class);
        assertEquals("TIDAK BISA TERHUBUNG KE INTERNET",
                ((TextView) error.findViewById(R.id.error_message)).getText().toString());
        // No pages are stored when the launcher's fetch fails.
        assertEquals(0, pages().size());
    }

    private List<Navigation> pages() {
        NavigationDataSource dataSource = new NavigationDataSource(context);
        dataSource.open();
        List<Navigation> pages = dataSource.getNavigation();
        dataSource.close();
        return pages;
    }
}
