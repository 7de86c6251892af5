/*
 * Account settings screen where the user turns a remembered password and fingerprint login on or
 * off. onCreate places the layout inside the base activity's frame, sends every control's clicks
 * to the single onClick, and sets the controls' starting state from the REMEMBER_ME and
 * FINGERPRINT_ACTIVE preferences. Turning on a feature that has no stored credentials behind it
 * opens a password dialog. That dialog checks the password with the server through LoginFunc
 * before handing it to SecureHelper. The two features share stored data, so deleting one keeps the
 * data while the other is still active.
 */
package idn.dewa.wltoto.togelasiabet.settingActivity;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

import idn.dewa.wltoto.togelasiabet.BaseActivity;
import idn.dewa.wltoto.togelasiabet.Connection;
import idn.dewa.wltoto.togelasiabet.MainActivity;
import idn.dewa.wltoto.togelasiabet.R;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;
import idn.dewa.wltoto.togelasiabet.utils.SecureHelper;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

/**
 * Implements FahListener only so it can be passed to the FingerprintAuthHelper builder; both
 * listener callbacks at the end are empty.
 */
public class SettingAccActivity extends BaseActivity implements View.OnClickListener, FahListener {
    
    /**
     * Created in onCreate once mContext is set. Every write or removal of credentials and of the
     * remember due date goes through it.
     */
    private SecureHelper secureHelper;

    // Binding View
    private View rootView;
    private LinearLayout toolbar;
    private ImageView btnBack;
    private TextView txtHeaderTitle;
    private TextView txtDeletePass;
    private TextView txtDeleteFingerprint;
    private Button btnSetFingerprint;
    private Switch swtchRememberPass;
    /**
     * Hidden in onCreate when the device has no fingerprint hardware, which removes both the set
     * and delete fingerprint controls.
     */
    private ConstraintLayout layoutFp;

    /**
     * Used here only for checks (hardware, enrollment, canListen) and for opening security
     * settings, never to start an authentication.
     */
    private FingerprintAuthHelper mFah;
    /**
     * Shared by all three dialogs. Their handlers read this field when clicked, so they cancel
     * whichever dialog was assigned last; each show method assigns it just before showing.
     */
    private AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both calls run before super.onCreate, so the base class starts with the context and the
        // ACTIVITY preference already set.
        setContext(this);
        updateSharedPref("ACTIVITY", getClass().getSimpleName());
        super.onCreate(savedInstanceState);
    
        // frame_content comes from the layout that super.onCreate sets up, so this lookup must
        // stay after that call.
        FrameLayout contentFrameLayout = findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.activity_settings_acc, contentFrameLayout);
        // First child of the window content view; success snackbars use it as their host, outside
        // any dialog.
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        layoutFp = findViewById(R.id.layout_row_fingerprint);
        toolbar = findViewById(R.id.toolbar_main);
        txtHeaderTitle = findViewById(R.id.txt_header_title);
        txtDeletePass = findViewById(R.id.txt_delete_password);
        btnSetFingerprint = findViewById(R.id.btn_set_fingerprint);
        txtDeleteFingerprint = findViewById(R.id.txt_delete_fingerprint);
        btnBack = findViewById(R.id.img_back);
        swtchRememberPass = findViewById(R.id.swtch_remember_pass);
    
        secureHelper = new SecureHelper(mContext);
        mFah = new FingerprintAuthHelper.Builder(mContext, this).build();
        
        btnBack.setOnClickListener(this);
        swtchRememberPass.setOnClickListener(this);
        txtDeletePass.setOnClickListener(this);
        btnSetFingerprint.setOnClickListener(this);
        txtDeleteFingerprint.setOnClickListener(this);
    
        String strDeletePass = getString(R.string.settings_acc_delete_pass);
        String strDeleteFingerprint = getString(R.string.settings_acc_delete_fingerprint);

        txtHeaderTitle.setText(getString(R.string.header_account));
        // Html.fromHtml lets these string resources carry markup such as underlining.
        txtDeletePass.setText(Html.fromHtml(strDeletePass));
        txtDeleteFingerprint.setText(Html.fromHtml(strDeleteFingerprint));
    
        if(!mFah.isHardwareEnable()) {
            layoutFp.setVisibility(View.GONE);
        }
        // Only ever checks the switch here; an unchecked switch keeps whatever state the layout
        // gives it.
        if(isRememberMe()) swtchRememberPass.setChecked(true);
        // While fingerprint is active the set button cannot be clicked; deleting the fingerprint
        // makes it clickable again.
        if(isFingerprint()) {
            btnSetFingerprint.setClickable(false);
            btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
        }
    }

    private boolean isRememberMe() {
        // A missing preference counts as off, as it does in isFingerprint.
        return PreferenceConnector.readBoolean(mContext, "REMEMBER_ME", false);
    }

    private boolean isFingerprint() {
        return PreferenceConnector.readBoolean(mContext, "FINGERPRINT_ACTIVE", false);
    }

    /**
     * Left empty: this screen has no web view to refresh and no logout of its own.
     */
    @Override
    protected void updateWebview() {}

    @Override
    protected void logout() {}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Opened when the switch is turned on without fingerprint. Cancel and back uncheck the switch
     * again. A failed login leaves the dialog open with the switch still checked, so the user can
     * retry or cancel.
     */
    private void showRememberDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.dialog_title));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_pass_input, null);
        final EditText edtPassword = dialogView.findViewById(R.id.edit_password);
        builder.setView(dialogView);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view -> {
            swtchRememberPass.setChecked(false);
            alertDialog.cancel();
        });
        Button btnSubmit = dialogView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(view -> {
            // The username is not typed by the user; it comes from preferences, with an empty
            // default.
            String username = PreferenceConnector.readString(mContext, "USERNAME", "");
            String password = edtPassword.getText().toString();
            // An empty password shows the error inside the dialog and never reaches the server.
            if(!"".equals(password)) {
                boolean isValid = LoginFunc(dialogView, password);
                if(isValid) {
                    rememberMe(username, password, 7);
                    responseSnack(rootView, R.string.dialog_success);
                    alertDialog.cancel();
                }
            } else responseErrSnack(dialogView, R.string.err_password_empty);
        });
        // Returning false keeps the back key's default handling after the switch has been reset.
        builder.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                swtchRememberPass.setChecked(false);
                alertDialog.cancel();
            }
            return false;
        });

        alertDialog = builder.create();
        // Touching outside would close the dialog without running the reset code, so only the
        // buttons and back may close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Opened by onClick after it has disabled the set button. Cancel and back make the button
     * clickable again. A successful login keeps it disabled and marks fingerprint as active.
     */
    private void showFingerprintDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.dialog_title));
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_pass_input, null);
        final EditText edtPassword = dialogView.findViewById(R.id.edit_password);
        builder.setView(dialogView);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view -> {
            btnSetFingerprint.setClickable(true);
            btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
            alertDialog.cancel();
        });
        Button btnSubmit = dialogView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = PreferenceConnector.readString(mContext, "USERNAME", "");
                String password = edtPassword.getText().toString();
                if (!"".equals(password)) {
                    boolean isValid = LoginFunc(dialogView, password);
                    if (isValid) {
                        // Same argument order (password, username) as in rememberMe.
                        secureHelper.secureCredentials(password, username);
                        // No due date and no remember preference are written on this path; only
                        // the fingerprint flag changes.
                        PreferenceConnector.writeBoolean(mContext, "FINGERPRINT_ACTIVE", true);
                        responseSnack(rootView, R.string.settings_acc_succ_set_fingerprint);
                        alertDialog.cancel();
                    }
                } else responseErrSnack(dialogView, R.string.err_password_empty);
            }
        });
        builder.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                btnSetFingerprint.setClickable(true);
                btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                alertDialog.cancel();
            }
            return false;
        });

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Shown when no fingerprint is enrolled. onClick does not disable the set button on this path,
     * so the cancel and back handlers only restore its existing state.
     */
    private void showFingerprintWarn(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_fingerprint_warn, null);
        builder.setView(dialogView);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view -> {
            btnSetFingerprint.setClickable(true);
            btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
            alertDialog.cancel();
        });
        Button btnSetting = dialogView.findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(view -> {
            // Cancelled first, so the dialog is not left open behind the system security settings
            // screen.
            alertDialog.cancel();
            mFah.openSecuritySettings();
        });
        builder.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                btnSetFingerprint.setClickable(true);
                btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                alertDialog.cancel();
            }
            return false;
        });

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Does nothing, not even storing credentials, if REMEMBER_DUE_DATE already holds a value. time
     * is passed both to setDueDate and to updateRememberPref; every caller here passes 7.
     */
    private void rememberMe(String username, String password, int time) {
        String dueDate = PreferenceConnector.readString(this, "REMEMBER_DUE_DATE", "");
        if("".equals(dueDate)) {
            secureHelper.updateRememberPref(true, secureHelper.setDueDate(time), time);
            secureHelper.secureCredentials(password, username);
        }
    }

    /**
     * The view argument receives the error snackbar, so passing the dialog view keeps the message
     * inside the dialog. Any reply other than "0" (invalid) or "3" (maintenance) counts as a valid
     * login; no reply at all does not.
     */
    private boolean LoginFunc(View rootView, String password) {
        String username = PreferenceConnector.readString(mContext, "USERNAME", "");
        // These fields go to getConfiguration by position, so their order must stay as it is.
        String[] userdata = {
                MainActivity.PACKAGENUMBER,
                MainActivity.PACKAGENAME,
                MainActivity.PACKAGE,
                username,
                password,
                MainActivity.UID,
        };
        String login = null;
        Connection connection=new Connection();
        // Tries up to five times until the server returns a configuration; with no reply the
        // connection error is shown and the dialog stays open.
        int tries = 0;
        // With tries starting at 0, the post-increment lets calls through at 0, 1, 2, 3 and 4; at
        // 5, 5 < 5 fails. A non-null reply ends the loop at once. There is no pause between
        // attempts.
        while(login == null && tries++ < 5) {
            try {
                login = connection.getConfiguration(userdata);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (login == null) {
            responseErrSnack(rootView, R.string.err_conn_api_login);
            return false;
        }
        // Logs the server's raw reply under the CONFIGURATION tag.
        Log.d("CONFIGURATION", login);
        
        // Both branches check the same replies; Objects.equals needs API 19. Only the newer branch
        // also shows a maintenance Toast. login is non-null at this point, so login.equals in the
        // older branch cannot throw.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Objects.equals(login, "0")) {
                responseErrSnack(rootView, R.string.err_invalid_login);
                return false;
            } else if (Objects.equals(login, "3")) {
                responseErrSnack(rootView, R.string.err_maintainance_login);
                Toast.makeText(mContext, "togelasiabet".toUpperCase()+" SEDANG MAINTENANCE MOHON DICOBA SESAAT LAGI",Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // Asks for no transition animation on the next activity change before reporting
                // success.
                overridePendingTransition(0,0);
                return true;
            }
        } else {
            if (login.equals("0")) {
                responseErrSnack(rootView, R.string.err_invalid_login);
                return false;
            } else if (login.equals("3")) {
                responseErrSnack(rootView, R.string.err_maintainance_login);
                return false;
            } else {
                overridePendingTransition(0,0);
                return true;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.swtch_remember_pass:
                // A switch's click listener runs after it has toggled, so isChecked is the state
                // the user just chose.
                Switch semSwitch = (Switch)view;
                if(semSwitch.isChecked() && !isFingerprint()) {
                    showRememberDialog();
                } else if(semSwitch.isChecked() && isFingerprint()) {
                    secureHelper.updateRememberPref(true, secureHelper.setDueDate(7), 7);
                    responseSnack(rootView, R.string.dialog_success);
                } else {
                    semSwitch.setChecked(true);
                    responseErrSnack(rootView, R.string.settings_acc_err_delete_pass);
                }
                break;
            case R.id.btn_set_fingerprint:
                if(mFah.isFingerprintEnrolled()) {
                    // Remember-me is already on, so fingerprint is switched on with no password
                    // dialog and the button disabled straight away.
                    if(isRememberMe()) {
                        PreferenceConnector.writeBoolean(mContext, "FINGERPRINT_ACTIVE", true);
                        responseSnack(rootView, R.string.settings_acc_succ_set_fingerprint);
                        btnSetFingerprint.setClickable(false);
                        btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                    } else {
                        showFingerprintDialog();
                        // Disabled while the dialog is open; the dialog's cancel and back handlers
                        // enable it again.
                        btnSetFingerprint.setClickable(false);
                        btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                    }
                } else showFingerprintWarn();
                break;
            case R.id.txt_delete_password:
                // Without fingerprint, all stored data is deleted. With fingerprint, only the
                // remember preference is reset (false, empty due date, 0), so the credentials
                // fingerprint relies on remain.
                if(!isFingerprint()) secureHelper.deleteData();
                else secureHelper.updateRememberPref(false, "", 0);
                swtchRememberPass.setChecked(false);
                responseSnack(rootView, R.string.settings_acc_succ_delete_pass);
                break;
            case R.id.txt_delete_fingerprint:
                // If there is no hardware or canListen(false) fails, the click does nothing and
                // shows no message.
                if(mFah.isHardwareEnable() && mFah.canListen(false)) {
                    // Stored data is kept while remember-me still needs it; only the flag is
                    // cleared.
                    if(!isRememberMe()) secureHelper.deleteData();
                    PreferenceConnector.writeBoolean(mContext, "FINGERPRINT_ACTIVE", false);
                    responseSnack(rootView, R.string.settings_acc_succ_delete_fingerprint);
                    btnSetFingerprint.setClickable(true);
                    btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                }
                break;
            case R.id.img_back:
                finish();
                break;

            default:
                break;
        }
        // Runs after every case, including after finish on back, so the base class also sees each
        // click.
        super.onClick(view);
    }

    @Override
    protected void onResume() {
        // The bottom navigation menu is set up before super.onResume runs.
        super.setBottomNaviMenu();
        super.onResume();
    }

    @Override
    public void onFingerprintListening(boolean b, long l) {

    }

    @Override
    public void onFingerprintStatus(boolean b, int i, CharSequence charSequence) {

    }
}
