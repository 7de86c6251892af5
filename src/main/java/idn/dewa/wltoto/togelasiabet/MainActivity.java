/*
 * At launch, onCreate fills the static login fields, fetches this game's start data on a
 * background task and blocks on its result, then saves that data to preferences and to the
 * navigation and pool tables. GetInit gives null on any network or parse failure. A JSON key
 * missing in saveInit also counts as a failure, and both lead to ErrorActivity with ERROR set to
 * CONNECTION. Either way the launcher finishes itself, so Back does not return to it.
 */
package idn.dewa.wltoto.togelasiabet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import idn.dewa.wltoto.togelasiabet.enumCol.BottomNaviKey;
import idn.dewa.wltoto.togelasiabet.storage.navigation.Navigation;
import idn.dewa.wltoto.togelasiabet.storage.navigation.NavigationDataSource;
import idn.dewa.wltoto.togelasiabet.storage.pool.Pool;
import idn.dewa.wltoto.togelasiabet.storage.pool.PoolDataSource;
import idn.dewa.wltoto.togelasiabet.utils.Constant;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Sets the values every login request carries, stores the start data that the backend
 * gives (pages, pools, domain lists and page JavaScript), then opens LoginActivity.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These are static and shared with other screens. They stay null until onCreate sets them in
     * this process.
     */
    public static String PACKAGENUMBER;
    public static String PACKAGENAME;
    public static String PACKAGE;
    public static String UID;

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PACKAGENUMBER = Constant.GAME_ID;
        PACKAGENAME = Constant.GAME_NAME;
        PACKAGE = Constant.GAME_CODE;
        UID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        JSONObject init = null;
        try {
            // get() holds the main thread until the whole download ends or fails, so the first
            // screen waits on the network.
            init = new GetInit().execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        // The error screen is the default, so every failure path falls through to it. Only a save
        // that completes switches the target to LoginActivity.
        Intent next = new Intent(this, ErrorActivity.class);
        next.putExtra("ERROR", "CONNECTION");
        if (init != null) {
            try {
                saveInit(init);
                next = new Intent(this, LoginActivity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        startActivity(next);
        finish();
    }

    /**
     * getJSONArray and getString throw when a key is missing or has the wrong kind. That stops the
     * save part-way, and writes already made stay stored.
     */
    private void saveInit(JSONObject init) throws JSONException {
        JSONArray pages = init.getJSONArray(Constant.KEY_PAGES);
        JSONArray pools = init.getJSONArray(Constant.KEY_POOLS);
        PreferenceConnector.writeString(this, "ALLOWED_DOMAIN", init.getString("allowed_domain"));
        PreferenceConnector.writeString(this, "BLOCKED_DOMAIN", init.getString("blocked_domain"));
        PreferenceConnector.writeString(this, "JAVA_SCRIPT", init.getString("java_script"));

        NavigationDataSource navigationDataSource = new NavigationDataSource(this);
        navigationDataSource.open();
        // Stored rows keep their ids: the settings screens chain their rows by id. Only pages that
        // are not stored yet are added, since names are UNIQUE.
        if (navigationDataSource.countAllNavigation() < pages.length()) {
            // For example, 4 stored rows and 6 pages run the loop over all 6. With 6 stored and 6
            // sent the loop is skipped, so a changed url or icon for a known page is not written.
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);
                Navigation navigation = new Navigation();
                navigation.setName(page.getString("name"));
                navigation.setUrl(page.getString("url"));
                navigation.setIconUrl(page.getString("icon_url"));
                navigationDataSource.insertNavigation(navigation);
            }
        }
        navigationDataSource.close();

        PoolDataSource poolDataSource = new PoolDataSource(this);
        poolDataSource.open();
        // Pools are inserted on every launch with no count check, unlike pages.
        for (int i = 0; i < pools.length(); i++) {
            JSONObject item = pools.getJSONObject(i);
            Pool pool = new Pool();
            pool.setName(item.getString("name"));
            pool.setSlug(item.getString("slug"));
            pool.setIconUrl(item.getString("icon_url"));
            poolDataSource.insertPool(pool);
        }
        poolDataSource.close();

        // Each empty bottom slot gets the page name at the same index. BOTTOM_ONE takes pages[0],
        // and with 2 pages only the first two slots are filled. A slot that already holds a name
        // keeps it.
        BottomNaviKey[] keys = BottomNaviKey.values();
        for (int i = 0; i < keys.length && i < pages.length(); i++) {
            if ("".equals(PreferenceConnector.readString(this, keys[i].toString(), ""))) {
                PreferenceConnector.writeString(this, keys[i].toString(), pages.getJSONObject(i).getString("name"));
            }
        }
    }

    private static class GetInit extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            // The game id is appended directly to the domain URL.
            Request request = new Request.Builder()
                    .url(Constant.URL_DOMAIN + Constant.GAME_ID)
                    .build();

            try (Response response = client.newCall(request).execute()) {
                // A body that is not JSON, such as an error page, throws JSONException and ends as
                // null, the same as a network failure.
                return new JSONObject(response.body().string());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
