/*
 * Shows a sign-in form, checks that user name and password are filled, and after a two-second
 * delay asks Connection for a configuration string built from the MainActivity package constants,
 * the typed credentials and MainActivity.UID. The replies "0", "1", "3" and "15" bring the form
 * back with a matching error dialog. Any other reply is passed with the credentials to
 * BrowseActivity, after the remember-me data in SecureHelper and PreferenceConnector is updated
 * and this screen finishes. Meanwhile a background getUrl fetch fills the live-chat license and
 * register URL that the forgot-password and register links use.
 */
package idn.dewa.wltoto.togelasiabet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.util.Consumer;

import com.livechatinc.inappchat.ChatWindowActivity;
import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;
import idn.dewa.wltoto.togelasiabet.utils.SecureHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the sign-in button, the remember-me checkbox and the
 * fingerprint link, and as the FahListener the fingerprint helper is built with, though both
 * FahListener callbacks do nothing.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, FahListener {

    private EditText edtPassword, edtUserid;
    private ProgressBar loadingLogin;
    private ConstraintLayout layoutLogin;
    private TextView txtConnectServer;
    private Context mContext;
    private AppCompatCheckBox checkRememberMe;
    private SecureHelper secureHelper;
    /**
     * Set once in onCreate from the stored "USERNAME" preference; the fingerprint branch of
     * onClick declares a local of the same name that shadows it.
     */
    private String username;
    /**
     * Filled by the getUrl callback; it is null until that callback runs, and null is then written
     * to both preference stores if the fetch failed.
     */
    private String liveChatLicense;
    /**
     * Stays null until getUrl delivers, so a tap on Register before then passes a null "url"
     * extra.
     */
    private String registerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_activity);
        mContext = this;

        secureHelper = new SecureHelper(this);

        // Looked up only for versionName, which is shown in txtVersion below.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        layoutLogin = findViewById(R.id.layout_login);
        loadingLogin = findViewById(R.id.loading_login);
        txtConnectServer = findViewById(R.id.txt_connect_server);
        TextView txtFingerprint = findViewById(R.id.txt_login_fingerprint);
        TextView txtForgetPassword = findViewById(R.id.txt_forget_password);
        TextView txtRegister = findViewById(R.id.txt_register);
        TextView txtVersion = findViewById(R.id.txt_version);
        edtPassword = findViewById(R.id.edit_password);
        edtUserid = findViewById(R.id.edit_userid);
        Button btnSignIn = findViewById(R.id.btn_sign_in);
        checkRememberMe = findViewById(R.id.checkbox_remember_me);

        CheckBox checkShowPass = findViewById(R.id.check_show_pass);


        String strLoginfingerprint = getString(R.string.login_with_fingerprint);
        String strForgetPass = getString(R.string.login_forget_password);
        String strRegister = getString(R.string.login_register);

        // The three link texts are string resources parsed as HTML, so any markup in them is
        // rendered rather than shown as tags.
        txtFingerprint.setText(Html.fromHtml(strLoginfingerprint));
        txtForgetPassword.setText(Html.fromHtml(strForgetPass));
        txtRegister.setText(Html.fromHtml(strRegister));

        // Starts in the form state with the spinner and the connecting text hidden; doLogin
        // switches to the loading state and every failure path in LoginFunc restores this one.
        layoutLogin.setVisibility(View.VISIBLE);
        loadingLogin.setVisibility(View.GONE);
        txtConnectServer.setVisibility(View.GONE);
        txtVersion.setText(getString(R.string.splash_version, packageInfo.versionName));

        // Brings the checkbox in line with the stored REMEMBER_ME flag, or resets SecureHelper's
        // remember settings when that key was never written.
        validateRememberMe();

        // Only the password is restored here, looked up by the stored user name; the user-name
        // field is filled from the same preference further down.
        if (PreferenceConnector.readBoolean(this, "REMEMBER_ME", false)) {
            String username = PreferenceConnector.readString(this, "USERNAME", "");
            String pass = secureHelper.getCredentials(username);
            edtPassword.setText(pass);
        }

        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(getApplicationContext());

        // Each branch sets the link's visibility explicitly, so the link shows only when hardware
        // is detected and the helper reports it is enabled and the user can listen.
        if (fingerprintManager.isHardwareDetected()) {

            // The helper is built only for these two checks; no listening is started on this
            // screen.
            FingerprintAuthHelper mFah = new FingerprintAuthHelper.Builder(mContext, this).build();

            if (mFah.isHardwareEnable() && mFah.canListenByUser()) {
                txtFingerprint.setVisibility(View.VISIBLE);
            } else {
                txtFingerprint.setVisibility(View.GONE);
            }
        } else {
            txtFingerprint.setVisibility(View.GONE);
        }

        // The chat window uses the field username as the visitor name, so it stays the stored name
        // even if the user edits the field.
        username = getUserName();

        edtUserid.setText(username);


        // Enter on the password field runs the same empty-field checks as the sign-in button.
        // Returning true on an Enter key-down consumes it, while other keys and key-up events
        // return false and reach the field as usual.
        edtPassword.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    // Both branches do the same thing; Objects.equals needs API 19 (KITKAT), so
                    // older versions fall back to String.equals.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (Objects.equals(edtUserid.getText().toString(), "")) {
                            loginResponseDialog(getResources().getString(R.string.err_username_empty));
                        } else if (Objects.equals(edtPassword.getText().toString(), ""))
                            loginResponseDialog(getResources().getString(R.string.err_password_empty));
                        else
                            doLogin();
                    } else {
                        if (edtUserid.getText().toString().equals("")) {
                            loginResponseDialog(getResources().getString(R.string.err_username_empty));
                        } else if (edtPassword.getText().toString().equals(""))
                            loginResponseDialog(getResources().getString(R.string.err_password_empty));
                        else
                            doLogin();
                    }
                    return true;

                }
            }
            return false;
        });

        // The reply is applied when it arrives, so the screen does not wait for it. urlObj is null
        // when the fetch or JSON parse fails. In that case liveChatLicense and registerUrl stay
        // null.
        new getUrl(urlObj -> {
            if(urlObj != null){

                try {
                    liveChatLicense = urlObj.getString("livechat_license");
                    registerUrl = urlObj.getString("register");
                    // getString throws JSONException on a missing key, so a reply without
                    // "register" keeps the license already read and leaves registerUrl null. The
                    // "forgetpass" value is read and discarded, so its absence only lands in the
                    // catch after both fields are set.
                    urlObj.getString("forgetpass");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The license goes to two stores, the "live_chat" preference file and
            // PreferenceConnector's "LIVECHAT" key, and both are written even when it is null.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("live_chat", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("live_chat_license", liveChatLicense);
            editor.apply();

            PreferenceConnector.writeString(mContext, "LIVECHAT", liveChatLicense);
        }).execute();


        // Opens the chat window with group "0", the fetched license and the stored name as the
        // visitor name.
        txtForgetPassword.setOnClickListener(view -> {
            Intent chat = new Intent(LoginActivity.this, ChatWindowActivity.class);
            chat.putExtra("KEY_GROUP_ID", "0");
            chat.putExtra("KEY_LICENCE_NUMBER", liveChatLicense);
            chat.putExtra("KEY_VISITOR_NAME", username);
            chat.putExtra("togelasiabet", "Android App");
            startActivity(chat);
        });

        txtRegister.setOnClickListener(view -> {
            Intent x = new Intent(LoginActivity.this, SingleBrowser.class);
            x.putExtra("url", registerUrl);
            startActivityForResult(x, 0);
        });

        btnSignIn.setOnClickListener(this);
        checkRememberMe.setOnClickListener(this);
        txtFingerprint.setOnClickListener(this);

        // When checked, HideReturnsTransformationMethod shows the password as plain text. When
        // unchecked, PasswordTransformationMethod masks it again.
        checkShowPass.setOnCheckedChangeListener(((compoundButton, b) -> {
            if (b) {
                edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }));

    }

    /**
     * Returns an empty string when nothing is stored, which leaves the user-name field empty.
     */
    private String getUserName (){
        return PreferenceConnector.readString(LoginActivity.this, "USERNAME", "");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Switches to the loading state and hides the keyboard if a view has focus, then schedules
     * LoginFunc instead of calling it directly.
     */
    private void doLogin() {
        loadingLogin.setVisibility(View.VISIBLE);
        txtConnectServer.setVisibility(View.VISIBLE);
        layoutLogin.setVisibility(View.GONE);

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        final Handler handler = new Handler();
        // The Handler is tied to the thread that calls doLogin, which is the UI thread for both
        // callers. The 2000 ms delay lets the loading views be drawn before LoginFunc runs on that
        // same thread.
        handler.postDelayed(this::LoginFunc, 2000);
    }

    private void LoginFunc() {

        // Repeats doLogin's keyboard hiding and loading views; if they are already in that state
        // this changes nothing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        loadingLogin.setVisibility(View.VISIBLE);
        txtConnectServer.setVisibility(View.VISIBLE);

        String User = edtUserid.getText().toString();
        String Pass = edtPassword.getText().toString();
        // The array is positional, so keep this order unless the way Connection.getConfiguration
        // reads it changes too.
        String[] userdata = {MainActivity.PACKAGENUMBER, MainActivity.PACKAGENAME, MainActivity.PACKAGE, User, Pass, MainActivity.UID};

        Connection ConnExt = new Connection();
        String Config = null;

        // Try up to five times until the server returns a configuration. With no reply the form
        // comes back with the connection error.
        int tries = 0;
        // The post-increment compares the old count, so tries 0 to 4 pass and at most five calls
        // are made. A non-null reply ends the loop early, and a caught exception counts as one
        // spent attempt.
        while (Config == null && tries++ < 5) {
            try {
                Config = ConnExt.getConfiguration(userdata);

            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (Config == null) {
            layoutLogin.setVisibility(View.VISIBLE);
            loadingLogin.setVisibility(View.GONE);
            txtConnectServer.setVisibility(View.GONE);
            loginResponseDialog(getResources().getString(R.string.err_conn_api_login));
            return;
        }

        Log.d("CONFIGURATION", Config);
        // Only these four codes count as failures; any other non-null reply is taken as a
        // successful login and forwarded.
        String[] errorresponsecode = {"0", "1", "3", "15"};


        // The two branches match line for line; the version check exists only because
        // Objects.equals needs KITKAT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Arrays.asList(errorresponsecode).contains(Config)) {
                layoutLogin.setVisibility(View.VISIBLE);
                loadingLogin.setVisibility(View.GONE);
                txtConnectServer.setVisibility(View.GONE);

                // "0" means an invalid login, "1" gives the same connection error as no reply at
                // all, "3" means maintenance and "15" a blocked ID.
                if (Objects.equals(Config, "0")) {
                    loginResponseDialog(getResources().getString(R.string.err_invalid_login));
                } else if (Objects.equals(Config, "1")) {
                    loginResponseDialog(getResources().getString(R.string.err_conn_api_login));
                } else if (Objects.equals(Config, "3")) {
                    loginResponseDialog(getResources().getString(R.string.err_maintainance_login));
                } else if (Objects.equals(Config, "15")) {
                    loginResponseDialog(getResources().getString(R.string.err_blocked_id));
                }
            } else {

                // "loginprompt" carries the raw server reply, and the user name and password go
                // along exactly as typed.
                Intent Browser = new Intent(this, BrowseActivity.class);
                Browser.putExtra("loginprompt", Config);
                Browser.putExtra("Username", User);
                Browser.putExtra("Password", Pass);

                // Marks RUNNING as "false" in the preference file named "true" before leaving.
                LoginAct();

                // When unchecked and fingerprint is active, the stored credentials are kept and
                // only the remember settings are reset to false, "" and 0. Without fingerprint,
                // all SecureHelper data is deleted.
                if (checkRememberMe.isChecked()) {
                    rememberMe(User, Pass);

                } else {
                    boolean fpStatus = PreferenceConnector.readBoolean(mContext, "FINGERPRINT_ACTIVE", false);

                    if (fpStatus) {
                        secureHelper.updateRememberPref(false, "", 0);
                    } else {
                        secureHelper.deleteData();
                    }
                }

                // This form is finished before BrowseActivity starts, so it is no longer in the
                // back stack, and overridePendingTransition(0, 0) turns off the switch animation.
                finish();
                startActivityForResult(Browser, 0);
                overridePendingTransition(0, 0);
            }
        } else {
            // Mirrors the KITKAT branch above, using the same codes, messages and remember-me
            // handling.
            if (Arrays.asList(errorresponsecode).contains(Config)) {
                layoutLogin.setVisibility(View.VISIBLE);
                loadingLogin.setVisibility(View.GONE);
                txtConnectServer.setVisibility(View.GONE);

                if (Objects.equals(Config, "0")) {
                    loginResponseDialog(getResources().getString(R.string.err_invalid_login));
                } else if (Objects.equals(Config, "1")) {
                    loginResponseDialog(getResources().getString(R.string.err_conn_api_login));
                } else if (Objects.equals(Config, "3")) {
                    loginResponseDialog(getResources().getString(R.string.err_maintainance_login));
                } else if (Objects.equals(Config, "15")) {
                    loginResponseDialog(getResources().getString(R.string.err_blocked_id));
                }
            } else {

                Intent Browser = new Intent(this, BrowseActivity.class);
                Browser.putExtra("loginprompt", Config);
                Browser.putExtra("Username", User);
                Browser.putExtra("Password", Pass);

                LoginAct();

                if (checkRememberMe.isChecked()) {
                    rememberMe(User, Pass);

                } else {
                    boolean status = PreferenceConnector.readBoolean(mContext, "FINGERPRINT_ACTIVE", false);

                    if (status) {
                        secureHelper.updateRememberPref(false, "", 0);
                    } else {
                        secureHelper.deleteData();
                    }
                }

                finish();
                startActivityForResult(Browser, 0);
                overridePendingTransition(0, 0);
            }
        }
    }

    private void loginResponseDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The message is shown in upper case. setCancelable(false) means only the OK button, which
        // cancels the dialog, can close it.
        builder.setMessage(msg.toUpperCase())
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes the same RUNNING flag as onBackPressed without ending the process.
     */
    private void LoginAct() {
        SharedPreferences Running = getSharedPreferences("true", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Running.edit();
        editor.putString("RUNNING", "false");
        editor.apply();
    }

    /**
     * Back on this screen stores RUNNING "false", finishes and then kills the app's own process,
     * so the whole app exits instead of returning to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences Running = getSharedPreferences("true", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Running.edit();
        editor.putString("RUNNING", "false");
        editor.apply();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Left empty, because this screen uses the helper only to check whether fingerprint is
     * available.
     */
    @Override
    public void onFingerprintStatus(boolean authSuccessful, int errorType, CharSequence errorMsg) {

    }

    @Override
    public void onFingerprintListening(boolean isListening, long millis) {

    }

    /**
     * When REMEMBER_ME has never been written, the box is unchecked and SecureHelper's remember
     * settings are set to false, "" and 0. Otherwise the stored flag is copied to the box.
     */
    public void validateRememberMe() {
        if (!PreferenceConnector.isKeyAvailable(this, "REMEMBER_ME")) {
            checkRememberMe.setChecked(false);
            secureHelper.updateRememberPref(false, "", 0);
        } else if (PreferenceConnector.isKeyAvailable(this, "REMEMBER_ME")) {
            boolean status = PreferenceConnector.readBoolean(this, "REMEMBER_ME", false);
            checkRememberMe.setChecked(status);
        }
    }

    /**
     * With no stored REMEMBER_DUE_DATE, a due date from setDueDate(7) is saved and the credentials
     * are stored. For a user name that differs from the stored one, everything is deleted and
     * stored again the same way. For the same user name nothing is rewritten, so the earlier due
     * date and stored password stay.
     */
    private void rememberMe(String username, String password) {
        String prevUsername = PreferenceConnector.readString(mContext, "USERNAME", "");
        String dueDate = PreferenceConnector.readString(this, "REMEMBER_DUE_DATE", "");
        if ("".equals(dueDate)) {
            secureHelper.updateRememberPref(true, secureHelper.setDueDate(7), 7);
            secureHelper.secureCredentials(password, username);

        } else {
            if (!username.equals(prevUsername)) {
                secureHelper.deleteData();
                secureHelper.updateRememberPref(true, secureHelper.setDueDate(7), 7);
                secureHelper.secureCredentials(password, username);
            }
        }
    }

    /**
     * Fetches a JSON object holding the "livechat_license", "register" and "forgetpass" entries,
     * and hands it to onResult on the main thread.
     */
    private static class getUrl extends AsyncTask<String, String, JSONObject> {
        /**
         * Runs in onPostExecute, so it is called on the UI thread and may touch views and activity
         * fields.
         */
        private final Consumer<JSONObject> onResult;

        getUrl(Consumer<JSONObject> onResult) {
            this.onResult = onResult;
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            // Stays null on an I/O or JSON failure, and the callback treats that as no data.
            JSONObject obj = null;

            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url("https://api.service.example/auth/endpoint_url.php?id=821")
                    .build();

            // execute() blocks, so it runs here in doInBackground, and try-with-resources closes
            // the Response. The body is parsed whatever the HTTP status is.
            try (Response response = okHttpClient.newCall(request).execute()) {
                obj = new JSONObject(response.body().string());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            onResult.accept(result);
        }
    }

    @Override
    public void onClick(View view) {

        // Each case stops at its break, so a click on one of the three registered views runs only
        // its own branch.
        switch (view.getId()) {
            case R.id.btn_sign_in:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.equals(edtUserid.getText().toString(), "")) {
                        loginResponseDialog(getResources().getString(R.string.err_username_empty));
                    } else if (Objects.equals(edtPassword.getText().toString(), "")) {
                        loginResponseDialog(getResources().getString(R.string.err_password_empty));
                    } else {
                        doLogin();
                    }
                } else {
                    if (edtUserid.getText().toString().equals("")) {
                        loginResponseDialog(getResources().getString(R.string.err_username_empty));
                    } else if (edtPassword.getText().toString().equals("")) {
                        loginResponseDialog(getResources().getString(R.string.err_password_empty));
                    } else {
                        doLogin();
                    }
                }

                break;

            // The flag is saved on every click, before and regardless of any login attempt.
            case R.id.checkbox_remember_me:
                boolean isRemember = checkRememberMe.isChecked();
                PreferenceConnector.writeBoolean(mContext, "REMEMBER_ME", isRemember);
                break;

            // The typed user name must equal the stored one before the fingerprint flag is
            // checked. For example, stored "abc" with typed "abd" only shows the first toast, and
            // a match with the flag off shows the second.
            case R.id.txt_login_fingerprint:
                boolean isFpActive = PreferenceConnector.readBoolean(mContext, "FINGERPRINT_ACTIVE", false);
                String username = edtUserid.getText().toString();
                String savedUsername = PreferenceConnector.readString(mContext, "USERNAME", "");

                if(!username.equals(savedUsername)){
                    Toast.makeText(mContext, "Please login and activate fingerprint feature from account settings first", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isFpActive) {
                        Toast.makeText(mContext, "Please activate fingerprint feature from account settings", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, FingerPrintActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }
}
