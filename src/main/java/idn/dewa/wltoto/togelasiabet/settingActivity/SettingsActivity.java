/*
 * Shows the main settings menu inside the base activity's content frame and opens one of four
 * settings screens when its row is tapped. onCreate inflates the layout into frame_content, sets
 * the header title, and registers the activity as the click listener for the back button and the
 * four rows. onClick sends each tap to its target: the back button finishes the activity, and each
 * row starts its own activity (account, security, notification or customize). The new screens are
 * pushed on top of this one, so their back button returns here.
 */
package idn.dewa.wltoto.togelasiabet.settingActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import idn.dewa.wltoto.togelasiabet.BaseActivity;
import idn.dewa.wltoto.togelasiabet.R;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout toolbar;
    private ConstraintLayout layoutRowAccount, layoutRowSecurity, layoutRowNotification, layoutRowCustomize;
    private TextView txtHeaderTitle;
    private ImageView btnBack;
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContext(this);
        updateSharedPref("ACTIVITY", this.getClass().getSimpleName());

        // setContext and updateSharedPref run before super.onCreate, so BaseActivity already has
        // the context and the ACTIVITY value while it sets itself up.
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = findViewById(R.id.frame_content);
        // The settings rows are inflated into the base layout's frame, so the lookups below only
        // find them after this call.
        getLayoutInflater().inflate(R.layout.activity_settings,contentFrameLayout);

        toolbar = findViewById(R.id.toolbar_main);
        layoutRowAccount = findViewById(R.id.layout_row_account);
        layoutRowSecurity = findViewById(R.id.layout_row_security);
        layoutRowNotification = findViewById(R.id.layout_row_notification);
        layoutRowCustomize = findViewById(R.id.layout_row_customize);
        txtHeaderTitle = findViewById(R.id.txt_header_title);
        btnBack = findViewById(R.id.img_back);

        txtHeaderTitle.setText(getString(R.string.header_settings));
        btnBack.setOnClickListener(this);
        // All four rows share this activity's onClick, which tells them apart by view id.
        layoutRowAccount.setOnClickListener(this);
        layoutRowSecurity.setOnClickListener(this);
        layoutRowNotification.setOnClickListener(this);
        layoutRowCustomize.setOnClickListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void updateWebview() {

    }

    @Override
    protected void logout() {

    }

    @Override
    protected void onResume() {
        // The bottom navigation menu is set up again each time the screen returns to the front,
        // before super.onResume runs.
        super.setBottomNaviMenu();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            // Each row starts a new activity without finishing this one, so the user can come back
            // to the menu.
            case R.id.layout_row_account:
                Intent accSettings = new Intent(this, SettingAccActivity.class);
                startActivity(accSettings);
                break;
            case R.id.layout_row_security:
                Intent securitySetting = new Intent(this, SettingSecurityActivity.class);
                startActivity(securitySetting);
                break;
            case R.id.layout_row_notification:
                Intent notifSetting = new Intent(this, SettingNotifActivity.class);
                startActivity(notifSetting);
                break;
            case R.id.layout_row_customize:
                Intent customSetting = new Intent(this, SettingCustomizeActivity.class);
                startActivity(customSetting);
                break;
            default:
                break;
        }
        // Called for every clicked view, including the rows that have just started another
        // activity, so BaseActivity's own click handling still runs.
        super.onClick(view);
    }
}
