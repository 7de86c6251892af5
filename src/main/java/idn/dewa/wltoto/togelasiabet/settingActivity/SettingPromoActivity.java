/*
 * Shows a single switch that saves whether promo notifications are wanted, as the boolean
 * "FILTER_PROMO" preference. The value is read when the screen opens and written on every change,
 * and the back button closes the screen. mContext here is the field inherited from the base class.
 */
package idn.dewa.wltoto.togelasiabet.settingActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import idn.dewa.wltoto.togelasiabet.BaseActivity;
import idn.dewa.wltoto.togelasiabet.R;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;

public class SettingPromoActivity extends BaseActivity {
    private ImageView btnBack;
    private LinearLayout toolbar;
    private TextView txtHeaderTitle, txtNotifCount;
    private Switch swtchPromo;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContext(this);
        updateSharedPref("ACTIVITY", getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.activity_settings_notif_promo, contentFrameLayout);

        toolbar = findViewById(R.id.toolbar_main);
        txtHeaderTitle = findViewById(R.id.txt_header_title);
        swtchPromo = findViewById(R.id.swtch_promo);
        btnBack = findViewById(R.id.img_back);

        // Defaults to off when nothing has been saved. The listener is attached only after this
        // value is applied, so only the user's changes are written.
        boolean providePromoNotif = PreferenceConnector.readBoolean(mContext, "FILTER_PROMO", false);
        swtchPromo.setChecked(providePromoNotif);
        swtchPromo.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceConnector.writeBoolean(mContext, "FILTER_PROMO", isChecked);
            }
        });
        btnBack.setOnClickListener(btnBackOnClickListener);
        txtHeaderTitle.setText(getString(R.string.header_promo_message));
    }

    /**
     * Built with the activity instance, before onCreate runs, so it is ready when the back button
     * is wired.
     */
    private View.OnClickListener btnBackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Clicks on the badge's action view don't reach onOptionsItemSelected on their own, so they
     * are forwarded there with the notification item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_setting).setIcon(R.drawable.ic_setting_active);
        final MenuItem notifItem = menu.findItem(R.id.menu_notif);

        ConstraintLayout badgeLayout = (ConstraintLayout) notifItem.getActionView();
        txtNotifCount = badgeLayout.findViewById(R.id.txt_badge);
        badgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(notifItem);
            }
        });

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
        // Bottom navigation is set up before super.onResume on each resume.
        super.setBottomNaviMenu();
        super.onResume();
    }
}
