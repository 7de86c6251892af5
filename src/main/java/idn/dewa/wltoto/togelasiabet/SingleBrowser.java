/*
 * Makes a web view the whole screen, enables JavaScript, keeps link taps inside it with a plain
 * WebViewClient, and loads the url extra.
 */
package idn.dewa.wltoto.togelasiabet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one outside page, given in the "url" extra, in its own web view.
 */
public class SingleBrowser extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // String.valueOf turns a missing extra into the text "null", which is then loaded as the
        // URL.
        webView.loadUrl(String.valueOf(getIntent().getStringExtra("url")));
    }
}
