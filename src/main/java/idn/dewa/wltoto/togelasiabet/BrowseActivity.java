/*
 * Hosts a remote site in a WebView, gates it behind a login and sends links to other apps
 * according to host lists. onCreate blocks until a login config arrives, sets up the WebView, then
 * installs a client whose shouldOverrideUrlLoading routes each link by its host: keep it in view,
 * report it, hand it to an external app, open native chat or open a separate browser screen. The
 * page talks back through JavaScript alerts, which the chrome client reads as login, logout and
 * lockout signals that set the flags isLogin, isLogout, LoginAttempt and login_success. Those
 * flags then drive onBackPressed and the script loads in onProgressChanged. logout clears all web
 * state and hands control back to LoginActivity.
 */
package idn.dewa.wltoto.togelasiabet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Consumer;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.google.android.material.snackbar.Snackbar;
import com.livechatinc.inappchat.ChatWindowActivity;

import idn.dewa.wltoto.togelasiabet.enumCol.BottomNaviItem;
import idn.dewa.wltoto.togelasiabet.google.FireBaseMessaging;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowseActivity extends BaseActivity {
    private static final String TAG = BrowseActivity.class.getSimpleName();
    private ObservableWebView observableWebView;

    /**
     * Raw replies from the four domain fetches; formatArray turns them into the host arrays
     * declared below.
     */
    private String teledmn,wadmn,linedmn,domainapkpoker;

    /**
     * Both flags become 1 on the login-success alert; with isLogout set, a later not-logged-in
     * alert triggers logout instead of the login prompt.
     */
    private int isLogin = 0;
    private int isLogout = 0;
    /**
     * Script strings from the login config; onProgressChanged loads them into finished pages. They
     * stay null if the config cannot be parsed.
     */
    private String jsLogin, jsLogout;

    private String Username;

    /**
     * Set to 1 by the login-success alert and never reset in this class; onBackPressed uses it to
     * choose between confirm-to-exit and plain history navigation.
     */
    private int login_success = 0;
    /**
     * Limits loading of the loginprompt URL to once per session; logout resets it to 0.
     */
    private int LoginAttempt = 0;

    /**
     * Edge flag so the loading overlay and touch blocking change only when progress moves between
     * below 100 and 100, not on every progress callback.
     */
    private  int isLoading = 0;

    private RelativeLayout layoutLoading;

    private MessageReceiver messageReceiver;

    @SuppressLint("StaticFieldLeak")
    static BrowseActivity ba;

    /**
     * URL from the launching intent's extras, loaded on the first not-logged-in alert; null when
     * the intent carried no extras.
     */
    private String loginprompt;

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;
    Context context;

    /**
     * Host lists checked by shouldOverrideUrlLoading with exact host equality, so subdomains must
     * be listed one by one.
     */
    private String[] awadmn;
    private String[] ateledmn;
    private String[] alinedmn;
    private String[] alloweddmn;
    private String[] pokerdmn;
    private String[] blockeddmn;
    private String[] lobbydmn;

    /**
     * Fetches the config, parses the two scripts, inflates the layout, sets up the WebView and
     * loads the start page, then installs the routing client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        ba = this;
        setContext(this);
        updateSharedPref("ACTIVITY", getClass().getSimpleName());

        String configL = null;

        try {
            // get() blocks this thread until the background request finishes; a failed request
            // yields null, which enters the retry loop below.
            configL = new GetConfL().execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        int try_connect = 0;

        // One initial attempt plus up to five retries, six in all; after the sixth null
        // try_connect reaches 6 and the error screen opens.
        while (configL==null){
            try_connect++;

            if (try_connect > 5){
                Intent error = new Intent(this, ErrorActivity.class);
                error.putExtra("ERROR", "CONNECTION");
                startActivity(error);
                // Clearing the connection makes onDestroy skip unbindService, since bindService
                // has not run yet on this path.
                mServerConn = null;
                // Activity requires super.onCreate before returning, even when finishing at once;
                // skipping it makes the framework throw.
                super.onCreate(savedInstanceState);
                finish();
                return;
            }

            try {
                configL = new GetConfL().execute().get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }

        JSONObject ConfigObject;
        try {
            // A bad or missing key throws here and is only logged, leaving jsLogin and/or jsLogout
            // null.
            ConfigObject = new JSONObject(configL);
            jsLogin=ConfigObject.getString("login");
            jsLogout=ConfigObject.getString("logout");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Marks the screen as running; onStop and the confirmed logout alert write "false" to the
        // same key.
        SharedPreferences Running = getSharedPreferences("true", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Running.edit();
        editor.putString("RUNNING", "true");
        editor.apply();

        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.browse_activity, contentFrameLayout);

        LinearLayout layout = findViewById(R.id.toolbar_main);

        layoutLoading = findViewById(R.id.layout_loading);
        layoutLoading.setVisibility(View.VISIBLE);

        // Navigation buttons stay disabled until the page sends the login-success alert.
        disableButton();

        observableWebView = findViewById(R.id.webView);

        isLogin = 0;
        isLogout = 0;

        Bundle Browser = this.getIntent().getExtras();

        if (Browser!=null) {
            loginprompt = Browser.getString("loginprompt");
            Username = Browser.getString("Username");
        }

        // String.valueOf turns a missing Username into the text "null" rather than passing null.
        FireBaseMessaging.getUser(String.valueOf(Username));

        PreferenceConnector.writeString(mContext, "USERNAME", Username);

        messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MESSAGING_ACTION");
        registerReceiver(messageReceiver, intentFilter);

        Intent intent = new Intent(this, FireBaseMessaging.class);
        startService(intent);
        // Binding keeps the messaging service tied to this activity; onDestroy unbinds through the
        // same mServerConn.
        bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);

        observableWebView = findViewById(R.id.webView);

        WebSettings webSettings = observableWebView.getSettings();

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setAppCacheEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may not read other files or other origins, even though file access itself
            // is allowed above.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setSupportMultipleWindows(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/101.0.4951.61 Mobile Safari/537.36");

        // Cookies, including third-party ones, are kept so logged-in sessions survive navigation
        // and can be reused for downloads.
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(observableWebView, true);
        }
        CookieManager.allowFileSchemeCookies();

        // Clicks on the view itself are turned off; taps still reach page content.
        observableWebView.setClickable(false);

        myWebChromeClient mWebChromeClient = new myWebChromeClient();
        observableWebView.setWebChromeClient(mWebChromeClient);

        // Pages come from cache when present; allowed hosts later switch this back to
        // LOAD_DEFAULT.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Each download asks for storage permission without waiting for the answer, registers the
        // completion receiver, and only enqueues once the user taps the snackbar action.
        observableWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            BrowseActivity.this.verifyStoragePermissions(BrowseActivity.this);

            BrowseActivity.this.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);

            Snackbar snackbar = Snackbar
                    .make(observableWebView, getString(R.string.toast_download_1) +" "+ filename, Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.toast_yes), view -> {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                        // The WebView's cookies for this URL are copied into the request so
                        // DownloadManager fetches it with the same session.
                        String cookies = CookieManager.getInstance().getCookie(url);
                        request.addRequestHeader("Cookie", cookies);

                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dm.enqueue(request);

                        Snackbar.make(observableWebView, getString(R.string.toast_download) +" "+ filename, Snackbar.LENGTH_SHORT).show();
                    });

            snackbar.show();
        });

        String url = "http://api.backend.example/indexv2.php?id=821";
        observableWebView.loadUrl(url);

        // The id query parameter of the start URL is kept as siteId for blocked-domain reports.
        Uri uri = Uri.parse(url);
        String siteId = uri.getQueryParameter("id");
        // One-slot array so the routing client can overwrite the captured ref from inside the
        // anonymous class.
        String[] reportRef = new String[1];

        // The four lists are fetched in the background; each stays empty until its reply arrives.
        new getExternalDomain(s -> pokerdmn = formatArray(domainapkpoker = s)).execute();
        new getExternalDomain(s -> awadmn = formatArray(wadmn = s)).execute("wa");
        new getExternalDomain(s -> alinedmn = formatArray(linedmn = s)).execute("line");
        new getExternalDomain(s -> ateledmn = formatArray(teledmn = s)).execute("tele");

        blockeddmn = formatArray(PreferenceConnector.readString(context, "BLOCKED_DOMAIN", ""));
        alloweddmn = formatArray(PreferenceConnector.readString(context, "ALLOWED_DOMAIN", ""));
        // These lines run before any fetch callback, because onPostExecute is posted to the main
        // thread and cannot run until onCreate returns, so each list starts empty.
        pokerdmn = formatArray(domainapkpoker);
        awadmn = formatArray(wadmn);
        ateledmn = formatArray(teledmn);
        alinedmn = formatArray(linedmn);
        // The leading brace-quote is stripped by formatArray and there is no closing one, so this
        // yields a plain array of lobby hosts.
        lobbydmn = formatArray("{\"lobbyidn.com,lobbyplay.com,lobby1.lobbyroom88.com,lobby2.lobbyroom88.com," +
                "lobby3.lobbyroom88.com,lobby4.lobbyroom88.com,lobby5.lobbyroom88.com," +
                "lobby6.lobbyroom88.com,pk88.lobbyroom88.com");

        observableWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String lastSegment = uri.getLastPathSegment();
                boolean peraturan = false;

                if (Objects.equals(lastSegment, "peraturan") || Objects.equals(lastSegment, "no_active.php")){
                    peraturan = true;
                }

                // Lobby hosts get the full screen: both toolbar and bottom navigation are hidden,
                // and shown again for any other host.
                if (Arrays.asList(lobbydmn).contains(Uri.parse(url).getHost())){
                    findViewById(R.id.toolbar_main).setVisibility(View.GONE);
                } else{
                    findViewById(R.id.toolbar_main).setVisibility(View.VISIBLE);
                }

                if (Arrays.asList(lobbydmn).contains(Uri.parse(url).getHost())){
                    findViewById(R.id.layout_bottom_navi).setVisibility(View.GONE);
                } else{
                    findViewById(R.id.layout_bottom_navi).setVisibility(View.VISIBLE);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Popups are allowed only while the deposit page is being opened, which is the
                    // only case where onCreateWindow can fire.
                    webSettings.setSupportMultipleWindows(Objects.equals(lastSegment, "deposit"));

                    if(Objects.equals(lastSegment, "ajkdfnbakjbcjkabckj.php")){
                        // Stores the ref query parameter from this page so a later blocked-domain
                        // report can include it.
                        reportRef[0] = Uri.parse(url).getQueryParameter("ref");
                    }

                    // Wide viewport and overview mode are turned on for these two pages and off
                    // for all others.
                    if(peraturan){
                        observableWebView.getSettings().setUseWideViewPort(true);
                        observableWebView.getSettings().setLoadWithOverviewMode(true);
                    } else {
                        observableWebView.getSettings().setUseWideViewPort(false);
                        observableWebView.getSettings().setLoadWithOverviewMode(false);
                    }
                } else if (lastSegment != null) {
                    webSettings.setSupportMultipleWindows(Objects.equals(lastSegment, "deposit"));

                    if(lastSegment.equals("ajkdfnbakjbcjkabckj.php")){
                        reportRef[0] = Uri.parse(url).getQueryParameter("ref");
                    }

                    if(peraturan){
                        observableWebView.getSettings().setUseWideViewPort(true);
                        observableWebView.getSettings().setLoadWithOverviewMode(true);
                    } else {
                        observableWebView.getSettings().setUseWideViewPort(false);
                        observableWebView.getSettings().setLoadWithOverviewMode(false);
                    }
                }

                // Hitting a blocked host sends siteId and the stored ref to the report endpoint,
                // then reloads the start page.
                if(Arrays.asList(blockeddmn).contains(Uri.parse(url).getHost())) {
                    // If no ref page was seen yet the second part is the text "null"; the comma
                    // keeps the split in trigger at two parts.
                    String include = siteId +","+ reportRef[0];

                    new ReportWeb().execute(include,"23","23");

                    observableWebView.loadUrl("http://api.backend.example/indexv2.php?id=821");

                    return false;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if(Objects.equals(Uri.parse(url).getHost(), "api.backend.example")){
                        return false;
                    } else if (Arrays.asList(alloweddmn).contains(Uri.parse(url).getHost())) {
                        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                        return false;
                    } else if (Arrays.asList(pokerdmn).contains(Uri.parse(url).getHost())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if ("secure.livechatinc.com".equals(Uri.parse(url).getHost())) {
                        livechat(Username);
                        return true;
                    }  else if (Arrays.asList(awadmn).contains(Uri.parse(url).getHost())) {
                        callMessagerApps("com.whatsapp", url, "Whatsapp");
                        return true;
                    } else if (Arrays.asList(alinedmn).contains(Uri.parse(url).getHost())) {
                        callMessagerApps("jp.naver.line.android", url, "LINE");
                        return true;
                    } else if (Arrays.asList(ateledmn).contains(Uri.parse(url).getHost())) {
                        callMessagerApps("org.telegram.messenger", url, "Telegram");
                        return true;
                    } else if (!Arrays.asList(alloweddmn).contains(Uri.parse(url).getHost())) {
                        Intent intent = new Intent(BrowseActivity.this, SingleBrowser.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    }
                } else if (Uri.parse(url).getHost().equals("api.backend.example")) {
                    return false;
                } else if (Arrays.asList(alloweddmn).contains(Uri.parse(url).getHost())) {
                    // Here the chat host is only special when it is also in the allowed list, and
                    // it opens in SingleBrowser instead of the native chat.
                    if (Uri.parse(url).getHost().equals("secure.livechatinc.com")) {
                        Intent intent = new Intent(BrowseActivity.this, SingleBrowser.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    }

                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    return false;
                } else if (!Arrays.asList(alloweddmn).contains(Uri.parse(url).getHost())) {
                    Intent intent = new Intent(BrowseActivity.this, SingleBrowser.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", url);
                    startActivity(intent);

                    return true;
                }

                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load; no page with an invalid certificate is
                // shown.
                handler.cancel();
            }

        });
    }

    @Override
    public void onBackPressed() {
        if (login_success == 1){
            // A URL with an empty path, such as the bare host, has no last segment and counts as
            // the top page.
            if (Uri.parse(observableWebView.getUrl()).getLastPathSegment() == null) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("Yakin ingin keluar?");
                builder1.setCancelable(true);

                builder1.setPositiveButton(
                        "Ya",
                        (dialog, id) -> logout());

                builder1.setNegativeButton(
                        "Tidak",
                        (dialog, id) -> dialog.cancel());

                AlertDialog alert11 = builder1.create();
                alert11.show();

                return;
            }

            if (!Uri.parse(observableWebView.getUrl()).getLastPathSegment().equals("masuk2.php") &&
                    !Uri.parse(observableWebView.getUrl()).getLastPathSegment().equals("home.php")) {
                if (Arrays.asList(lobbydmn).contains(Uri.parse(observableWebView.getUrl()).getHost())) {
                    observableWebView.loadUrl("http://api.backend.example/indexv2.php?id=821");
                }else{
                    observableWebView.goBack();
                }
            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("Yakin ingin keluar?");
                builder1.setCancelable(true);

                builder1.setPositiveButton(
                        "Ya",
                        (dialog, id) -> logout());

                builder1.setNegativeButton(
                        "Tidak",
                        (dialog, id) -> dialog.cancel());

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        } else {
            if (observableWebView.canGoBack()) {
                observableWebView.goBack();
            } else {
                logout();
            }
        }
    }

    /**
     * Fires once per finished download, offers to open the downloads list, then unregisters itself
     * so the next download can register it again.
     */
    private final BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            Snackbar snackbar = Snackbar
                    .make(observableWebView, getString(R.string.toast_download_2), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.toast_yes), view -> startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)));
            snackbar.show();

            unregisterReceiver(onComplete);
        }
    };

    @Override
    protected void onStop() {
        SharedPreferences Running = getSharedPreferences("true", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Running.edit();
        editor.putString("RUNNING", "false");
        editor.apply();

        // Pairs with the registration in onStart.
        unregisterReceiver(messageReceiver);
        super.onStop();
    }

    @Override
    protected void onResume() {
        // updateWebview must read CURRENT_PAGE before the next line overwrites it, otherwise the
        // page selected from the bottom navigation would be lost.
        updateSharedPref("ACTIVITY", getClass().getSimpleName());
        updateWebview();
        updateSharedPref("CURRENT_PAGE", BottomNaviItem.EMPTY.toString());
        super.setBottomNaviMenu();
        super.onResume();
    }

    /**
     * Requests both storage permissions when write access is missing; the result is not awaited,
     * so the download flow continues at once.
     */
    public void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Handles popups, geolocation prompts, the alert-based signals from the page and the loading
     * overlay.
     */
    private class myWebChromeClient extends WebChromeClient {
        Button tutuphalaman;

        /**
         * Shows the popup as a child WebView on top of the main view with a close button.
         * removeAllViews first ensures at most one child at a time.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            observableWebView.removeAllViews();
            final WebView newView = new WebView(getApplicationContext());
            newView.setLayoutParams(new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            observableWebView.addView(newView);

            tutuphalaman = findViewById(R.id.tutuphalaman);
            tutuphalaman.setVisibility(View.VISIBLE);

            // Handing the new view to the transport and sending the message lets the page's popup
            // load into it.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newView);
            resultMsg.sendToTarget();

            newView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // In the popup, the chat host closes the popup and opens native chat, the
                    // payment host closes it and leaves the app through a VIEW intent, and any
                    // other URL loads inside the popup.
                    if (Objects.equals(Uri.parse(url).getHost(), "secure.livechatinc.com")){
                        observableWebView.removeView(newView);
                        tutuphalaman.setVisibility(View.GONE);
                        livechat(Username);
                    } else if (Objects.equals(Uri.parse(url).getHost(), "sec2pay.com")){
                        observableWebView.removeView(newView);
                        tutuphalaman.setVisibility(View.GONE);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        view.loadUrl(url);
                    }

                    return true;
                }
            });

            newView.setWebChromeClient(new WebChromeClient() {
                @Override
                // onCloseWindow overrides function of the same name in WebChromeClient
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    if (newView != null){
                        observableWebView.removeView(newView);
                        tutuphalaman.setVisibility(View.GONE);
                    }
                }
            });

            // The close button asks for confirmation before removing the popup.
            tutuphalaman.setOnClickListener(view1 -> {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(BrowseActivity.this);
                builder1.setMessage("Tutup Halaman Ini?");
                builder1.setCancelable(true);

                builder1.setPositiveButton(
                        "Ya",
                        (dialog, id) -> {
                            observableWebView.removeView(newView);
                            tutuphalaman.setVisibility(View.GONE);
                        });

                builder1.setNegativeButton(
                        "Tidak",
                        (dialog, id) -> dialog.cancel());

                AlertDialog alert11 = builder1.create();
                alert11.show();
            });

            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

            // Shows an empty dialog; the callback is never answered
            final AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
            final AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            WebSettings webSettings = observableWebView.getSettings();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Objects.equals(message, "notloginapk")) {
                    layoutLoading.setVisibility(View.VISIBLE);

                    disableButton();
                    // A not-logged-in alert after a successful login means the session ended, so
                    // the app logs out; before any login it loads loginprompt once.
                    if (isLogout == 1) {
                        logout();
                        webSettings.setJavaScriptEnabled(true);
                    } else if (isLogin == 0) {
                        if (LoginAttempt == 0){
                            observableWebView.loadUrl(loginprompt);
                            LoginAttempt = 1;
                        }
                    } else {
                        layoutLoading.setVisibility(View.GONE);
                    }
                } else if (Objects.equals(message, "loginsuccessapk")) {
                    // Buttons stay disabled while the peraturan page is shown, even after login
                    // succeeds.
                    if (Objects.equals(Uri.parse(url).getLastPathSegment(), "peraturan")){
                        disableButton();
                    } else{
                        enableButton();
                    }

                    isLogin = 1;
                    layoutLoading.setVisibility(View.GONE);
                    isLogout = 1;

                    login_success = 1;

                    webSettings.setJavaScriptEnabled(true);
                } else if (Objects.equals(message, "logoutattempt")){
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(BrowseActivity.this);
                    builder1.setMessage("Yakin ingin keluar?");
                    builder1.setCancelable(true);

                    builder1.setPositiveButton(
                            "Ya",
                            (dialog, id) -> {
                                logout();
                                SharedPreferences Running = getSharedPreferences("true", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = Running.edit();
                                editor.putString("RUNNING", "false");
                                editor.apply();

                                FireBaseMessaging.getLastUser(Username);
                            });

                    builder1.setNegativeButton(
                            "Tidak",
                            (dialog, id) -> dialog.cancel());

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else if (message.contains("user anda terkunci")){
                    Toast.makeText(BrowseActivity.this, "Coba Lagi dalam 1 Menit", Toast.LENGTH_LONG).show();
                    logout();
                }
            } else {
                if (message.equals("notloginapk")) {
                    layoutLoading.setVisibility(View.VISIBLE);

                    disableButton();
                    if (isLogout == 1) {
                        logout();
                        webSettings.setJavaScriptEnabled(true);
                    } else if (isLogin == 0) {
                        if (LoginAttempt == 0){
                            observableWebView.loadUrl(loginprompt);
                            LoginAttempt = 1;
                        }
                    } else {
                        layoutLoading.setVisibility(View.GONE);
                    }
                } else if (message.equals("loginsuccessapk")) {
                    if (Objects.equals(Uri.parse(url).getLastPathSegment(), "peraturan")){
                        disableButton();
                    } else{
                        enableButton();
                    }

                    isLogin = 1;
                    layoutLoading.setVisibility(View.GONE);
                    isLogout = 1;

                    login_success = 1;

                    webSettings.setJavaScriptEnabled(true);
                } else if (message.equals("logoutattempt")){
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(BrowseActivity.this);
                    builder1.setMessage("Yakin ingin keluar?");
                    builder1.setCancelable(true);

                    builder1.setPositiveButton(
                            "Ya",
                            (dialog, id) -> {
                                logout();
                                SharedPreferences Running = getSharedPreferences("true", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = Running.edit();
                                editor.putString("RUNNING", "false");
                                editor.apply();
                            });

                    builder1.setNegativeButton(
                            "Tidak",
                            (dialog, id) -> dialog.cancel());

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else if (message.contains("user anda terkunci")){
                    Toast.makeText(BrowseActivity.this, "Coba Lagi dalam 1 Menit", Toast.LENGTH_LONG).show();
                    logout();
                }
            }

            // Confirming the result lets the page's script continue; returning true suppresses the
            // default alert dialog.
            result.confirm();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            String xurl = observableWebView.getUrl();
            String urljs = PreferenceConnector.readString(mContext, "JAVA_SCRIPT", "");

            if (progress == 100) {
                if (isLoading == 1) {
                    layoutLoading.setVisibility(View.GONE);
                    isLoading = 0;

                    // A touch listener returning false passes touches to the page again; the one
                    // below returns true and blocks them during loading.
                    observableWebView.setOnTouchListener((v, event) -> false);
                }
            } else{
                if (isLoading == 0) {
                    layoutLoading.setVisibility(View.VISIBLE);
                    isLoading = 1;

                    observableWebView.setOnTouchListener((v, event) -> true);
                }
            }

            if (observableWebView.getUrl() != null) {
                Uri urlfull = Uri.parse(xurl);

                invalidateOptionsMenu();

                if (Uri.parse(xurl).getHost() != null) {
                    if (!Uri.parse(xurl).getHost().equals("api.backend.example")) {
                        if (progress == 100) {
                            // At 100 percent the login script is loaded; while not logged in the
                            // logout script and the stored JAVA_SCRIPT string follow. Before 100
                            // percent only the stored script is loaded, and only once logged in.
                            observableWebView.loadUrl(jsLogin);

                            if (isLogin == 0) {
                                observableWebView.loadUrl(jsLogout);
                                observableWebView.loadUrl(urljs);
                            }
                        } else if (isLogin != 0) {
                            observableWebView.loadUrl(urljs);
                        }
                    } else if (Objects.equals(urlfull.getLastPathSegment(), "no_active.php")){
                        layoutLoading.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private static class getExternalDomain extends AsyncTask<String, String, String> {
        private final Consumer<String> onResult;

        getExternalDomain(Consumer<String> onResult) {
            this.onResult = onResult;
        }

        @Override
        protected String doInBackground(String... param) {
            OkHttpClient client = new OkHttpClient();

            String params = Arrays.toString(param).replace("[", "").replace("]", "");
            String api = "http://api2.backend.example/apk_poker.php";

            if (!params.isEmpty()){
                api = api + "?contact=" + params;
            }

            Request request = new Request.Builder()
                    .url(api)
                    .get()
                    .addHeader("content-type", "text/xml")
                    .addHeader("cache-control", "no-cache")
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // Any I/O failure falls through to return null, which formatArray turns into an
                // empty list.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread and hands the raw body, or null, to the callback that stores
            // the list.
            onResult.accept(s);
        }

    }

    public static class GetConfL extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... Url) {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url("https://api.backend.example/auth/login_conf.php?id=821")
                    .get()
                    .addHeader("content-type", "text/xml")
                    .addHeader("cache-control", "no-cache")
                    .build();

            try (Response response = client.newCall(request).execute()) {
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    private class ReportWeb extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... mainjson) {
            trigger(mainjson[0]);
            return "success";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        /**
         * Splits "id,ref" into two JSON fields and posts them; network errors are swallowed, so a
         * failed report has no effect.
         */
        private void trigger(String mainjson){
            JSONObject json;
            try {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                json = new JSONObject();
                String[] satuan = mainjson.split(",");

                String id = satuan[0];
                String ref= satuan[1];
                json.put("id", id);
                json.put("ref",ref);
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(String.valueOf(json), JSON);

                Request request = new Request.Builder()
                        .url("http://api.backend.example/report_web.php")
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                client.newCall(request).execute().close();
            } catch (IOException ignored) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(messageReceiver, new IntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServerConn != null) this.unbindService(mServerConn);
    }

    protected ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d("SERVICE", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("SERVICE", "onServiceDisconnected");
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void updateWebview() {
        // CURRENT_PAGE holds a path; an empty value means nothing to load.
        String page = PreferenceConnector.readString(mContext, "CURRENT_PAGE", "");
        URL currentUrl = null;

        try {
            currentUrl = new URL(observableWebView.getUrl());
            currentUrl = new URL(currentUrl.getProtocol(), currentUrl.getHost(), page);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (!"".equalsIgnoreCase(page) && currentUrl != null) {
            observableWebView.loadUrl(currentUrl.toString());
        }
    }

    @Override
    protected void logout() {
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();

        observableWebView.clearView();
        observableWebView.clearCache(true);

        isLogin = 0;
        isLogout = 0;
        LoginAttempt = 0;

        Intent startLogin = new Intent(this, LoginActivity.class);
        startLogin.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivityForResult(startLogin, 0);
        overridePendingTransition(0, 0);
    }

    private void callMessagerApps(String paket, String url, String appsname) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // sends the user to the store instead.
            context.getPackageManager().getPackageInfo(paket, PackageManager.GET_ACTIVITIES);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException ignored) {
            Toast.makeText(this, "Download the "+appsname+" app first!", Toast.LENGTH_SHORT).show();

            try {
                // Tries the market: scheme first; if no app handles it, the web store page is
                // opened instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" +paket));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +paket));
                startActivity(intent);
            }
        }
    }

    private void livechat(String Username) {
        // The chat license is read from preferences and defaults to an empty string.
        SharedPreferences livechat = getSharedPreferences("live_chat", Context.MODE_PRIVATE);
        String live_chat_license = livechat.getString("live_chat_license","");

        Intent i = new Intent(this, ChatWindowActivity.class);
        i.putExtra("KEY_GROUP_ID", "0"); //String | group id (department) the visitor is routed to
        i.putExtra("KEY_LICENCE_NUMBER", live_chat_license); //String | license/account number
        i.putExtra("KEY_VISITOR_NAME", Username); //String | pre-set name of the visitor
        i.putExtra("togelasiabet", "Android App"); //String | custom field
        startActivity(i);
    }

    // Strips JSON array brackets and quotes, then splits on commas. A failed fetch (null) gives
    // an empty list.
    private String[] formatArray(String array){
        // Example: ["a.com","b.com"] loses its brackets and outer quotes, becomes a.com,b.com and
        // splits into two hosts. An empty string gives one empty entry.
        if (array == null) return new String[0];
        array = array.replace("{\"", "");
        array = array.replace("\"}", "");

        array = array.replace("[\"", "");
        array = array.replace("\"]", "");

        array = array.replace("[", "");
        array = array.replace("]", "");

        array = array.replace("\",\"", ",");

        return array.split(",");
    }
}
