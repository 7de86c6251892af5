/*
 * Runs a fingerprint login screen. A fingerprint helper is built in onCreate, started and stopped
 * as the activity resumes and pauses, and reports back through the two FahListener callbacks. On a
 * good scan, the saved username and the password SecureHelper holds for it go to LoginFunc, which
 * asks a Connection for a login reply. A reply of "0" or "3" shows a blocking dialog and brings
 * back the scan icon. Any other reply starts BrowseActivity and closes this screen. Failed scans
 * show a styled snackbar chosen by error code, and a missing enrollment shows a dialog leading to
 * security settings or out.
 */
package idn.dewa.wltoto.togelasiabet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

import idn.dewa.wltoto.togelasiabet.storage.TGASDB;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;
import idn.dewa.wltoto.togelasiabet.utils.SecureHelper;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class FingerPrintActivity extends AppCompatActivity implements FahListener {

    private Context mContext;
    private View rootView;
    private TextView txtMessage;
    private ImageView imgFingerScan;
    private ProgressBar progressLogin;
    /**
     * Filled in by onFingerprintStatus on a successful scan and then passed to LoginFunc; both
     * stay null until the first success.
     */
    String username;
    String password;

    private SecureHelper secureHelper;
    /**
     * Created once in onCreate; onResume and onPause start and stop its listening, and onDestroy
     * releases it.
     */
    private FingerprintAuthHelper mFah;
    /**
     * Holds the latest enrollment warning, so onResume can tell whether one is still showing and
     * the dialog's own listeners can cancel it.
     */
    private AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);

        mContext = this;

        // Init root view
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        // Init text and image view
        txtMessage = findViewById(R.id.txt_message);
        imgFingerScan = findViewById(R.id.img_fingerprint);
        progressLogin = findViewById(R.id.loading_login);

        // Check fingerprint scanner state
        secureHelper = new SecureHelper(mContext);
        // This activity is passed as the listener, so scan results and lockout countdowns arrive
        // in onFingerprintStatus and onFingerprintListening.
        mFah = new FingerprintAuthHelper.Builder(mContext, this).build();
        mFah.startListening();
        if (!mFah.isFingerprintEnrolled()) {
            showFingerprintWarn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register fingerprint sensor listener. The warning that onCreate showed is not shown again.
        mFah.startListening();
        if (!mFah.isFingerprintEnrolled() && (alertDialog == null || !alertDialog.isShowing())) {
            showFingerprintWarn();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with startListening in onResume, so the sensor is released whenever the activity
        // leaves the foreground.
        mFah.stopListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mFah.onDestroy();
    }

    /**
     * Swaps the scan icon for the progress bar, fetches the login reply, then either restores the
     * icon with an error dialog or hands off to BrowseActivity.
     */
    private void LoginFunc(String username, String password) {
        // Hide softkeyboard
        View view1 = this.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no keyboard to
        // hide.
        if (view1 != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }

        imgFingerScan.setVisibility(View.GONE);
        progressLogin.setVisibility(View.VISIBLE);

        // Six values in fixed order: three package fields from MainActivity, the username and
        // password, then MainActivity.UID.
        final String[] userdata = new String[]{MainActivity.PACKAGENUMBER, MainActivity.PACKAGENAME, MainActivity.PACKAGE, username, password, MainActivity.UID};

        // Request the login configuration, trying up to five times until a response arrives
        Connection ConnExt = new Connection();
        String prompt = null;
        // A thrown exception is printed and the call is repeated. If no try gets a reply, the
        // scan icon comes back with the connection error.
        int tries = 0;
        // The post-increment compares the old count, so counts 0 through 4 pass and
        // getConfiguration runs at most five times; a null return without an exception also loops
        // again.
        while (prompt == null && tries++ < 5) {
            try {
                prompt = ConnExt.getConfiguration(userdata);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reached when every call threw or returned null.
        if (prompt == null) {
            progressLogin.setVisibility(View.GONE);
            imgFingerScan.setVisibility(View.VISIBLE);
            loginResponseDialog(getResources().getString(R.string.err_conn_api_login));
            return;
        }

        // Past the null check prompt is non-null, so the equals calls in both branches cannot
        // throw and "0" and "3" are handled alike on every SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Example: a reply of "0" shows the err_invalid_login text, "3" the
            // err_maintainance_login text, and a reply such as "abc" falls through to the browser
            // launch.
            if (Objects.equals(prompt, "0")) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_invalid_login));
            } else if (Objects.equals(prompt, "3")) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_maintainance_login));
            } else {
                // The raw reply travels to BrowseActivity under the key "loginprompt", together
                // with the plain username and password.
                Intent Browser = new Intent(FingerPrintActivity.this, BrowseActivity.class);
                Browser.putExtra("loginprompt", prompt);
                Browser.putExtra("Username", username);
                Browser.putExtra("Password", password);
                LoginAct(username);

                // finish only schedules the close, so the start call and transition override below
                // still run; overridePendingTransition(0, 0) switches the animation off.
                finish();
                startActivityForResult(Browser, 0);
                overridePendingTransition(0, 0);
            }
        } else {
            if (prompt.equals("0")) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_invalid_login));
            } else if (prompt.equals("3")) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_maintainance_login));
            } else {
                Intent Browser = new Intent(FingerPrintActivity.this, BrowseActivity.class);
                Browser.putExtra("loginprompt", prompt);
                Browser.putExtra("Username", username);
                Browser.putExtra("Password", password);
                LoginAct(username);

                finish();
                startActivityForResult(Browser, 0);
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Called from onCreate and onResume when no fingerprint is enrolled.
     */
    private void showFingerprintWarn() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        View view = getLayoutInflater().inflate(R.layout.dialog_fingerprint_warn, null);
        dialogBuilder.setView(view);

        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> {
            alertDialog.cancel();
            finish();
        });

        Button btnSetting = view.findViewById(R.id.btn_setting);
        // The screen stays open here; on return from settings onResume checks enrollment again
        // and, since this dialog was cancelled, can show a fresh one.
        btnSetting.setOnClickListener(v -> {
            alertDialog.cancel();
            mFah.openSecuritySettings();
        });

        // Back closes both the dialog and the activity; returning false leaves the key event
        // unconsumed.
        dialogBuilder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                alertDialog.cancel();
                finish();
            }

            return false;
        });

        // alertDialog is assigned before show, so it is set by the time any button or key listener
        // above can fire.
        alertDialog = dialogBuilder.create();
        // Touches outside are ignored, so the two buttons and the back key are the ways out.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * The message is upper-cased and setCancelable(false) blocks back and outside touches, so only
     * OK closes the dialog.
     */
    private void loginResponseDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg.toUpperCase())
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a short snackbar anchored on the given view with an orange background, and looks up
     * the snackbar's own message view to recolour and resize its text.
     */
    public void responseErrSnack(View v, String msg) {
        Snackbar snackbar = Snackbar.make(v, msg, Snackbar.LENGTH_SHORT);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.orange));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        // getDimension returns pixels, so the size is applied without being scaled again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));

        snackbar.show();
    }

    /**
     * Opens TGASDB with this activity and asks it to create the notification store for the given
     * user with the application context; any exception goes to the caller.
     */
    private void CreateDB(String user) throws Exception {
        TGASDB database = new TGASDB(this);
        database.CreateNotifDb(getApplicationContext(), user);
    }

    /**
     * Stores "RUNNING" as the string "false" in the private preferences file named "true"; apply
     * writes it asynchronously.
     */
    private void LoginAct(String userx) {
        SharedPreferences Running = this.getSharedPreferences("true", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Running.edit();
        editor.putString("RUNNING", "false");
        editor.apply();
    }

    @Override
    public void onFingerprintListening(boolean showFingerprintDialog, long milliseconds) {
        // Positive values show a lockout countdown, zero restores the scan prompt, and negative
        // values leave the text as it is.
        if (milliseconds > 0) {
            txtMessage.setTextColor(getResources().getColor(R.color.colorAccent));
            txtMessage.setText(getPrettyTime(milliseconds));
        } else if (milliseconds == 0) {
            txtMessage.setTextColor(getResources().getColor(R.color.white));
            txtMessage.setText(getResources().getString(R.string.fingerprint_scan));
        }
    }

    /**
     * Splits millis into whole minutes and leftover seconds for the fingerprintTryIn format; for
     * 125000 ms, toMinutes gives 2 and toSeconds gives 125, minus 120, so the arguments are 2 and
     * 5.
     */
    private String getPrettyTime(long millis) {
        return String.format(getResources().getString(R.string.fingerprintTryIn),
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    @Override
    public void onFingerprintStatus(boolean success, int errorCode, CharSequence errorString) {
        if (success) {
            // An empty username is used when none was saved, and the password is then looked up by
            // SecureHelper for that name.
            username = PreferenceConnector.readString(mContext, "USERNAME", "");
            password = secureHelper.getCredentials(username);
            LoginFunc(username, password);
        } else if (mFah != null) {
            // Error codes reported by the fingerprint helper library
            switch (errorCode) {
                // Codes -102 and -101 share one message, as do 202 and 208; any code not listed
                // here is ignored without feedback.
                case -102:
                case -101:
                    responseErrSnack(rootView,
                            getResources().getString(R.string.fingerprint_err_no_fingerprint));
                    break;

                case 104:
                    responseErrSnack(rootView,
                            getResources().getString(R.string.fingerprint_err_to_slow));
                    break;

                case 105:
                    responseErrSnack(rootView,
                            getResources().getString(R.string.fingerprint_err_to_fast));
                    break;

                case 202:
                case 208: {
                    // The message is formatted with the helper's remaining tries count at the time
                    // of this failure.
                    int tryLeft = mFah.getTriesCountLeft();
                    String notRecognizedMess = String.format(
                            getResources().getString(R.string.fingerprint_err_not_recognized), tryLeft);
                    responseErrSnack(rootView, notRecognizedMess);
                    break;
                }

                case 207:
                    responseErrSnack(rootView,
                            getResources().getString(R.string.fingerprint_err_too_many_tries));
                    break;

                default:
                    break;
            }
        }
    }
}
