/*
 * Shows the notification settings screen, whose three rows open SettingPredictActivity,
 * SettingResultActivity and SettingPromoActivity respectively. The layout is inflated into
 * BaseActivity's frame_content after super.onCreate, and the toolbar back arrow simply finishes
 * the screen.
 */
package idn.dewa.wltoto.togelasiabet.settingActivity;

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

public class SettingNotifActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout toolbar;
    private ImageView btnBack;
    private TextView txtHeaderTitle;
    private ConstraintLayout layoutRowPredict, layoutRowResult, layoutRowPromo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContext and updateSharedPref run before super.onCreate, in the same order as the
        // customize screen, passing this class's simple name under the ACTIVITY key.
        setContext(this);
        updateSharedPref("ACTIVITY", getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.activity_settings_notif, contentFrameLayout);

        toolbar = findViewById(R.id.toolbar_main);
        layoutRowPredict = findViewById(R.id.layout_row_predict);
        layoutRowResult = findViewById(R.id.layout_row_result);
        layoutRowPromo = findViewById(R.id.layout_row_promo);
        txtHeaderTitle = findViewById(R.id.txt_header_title);
        btnBack = findViewById(R.id.img_back);

        txtHeaderTitle.setText(getString(R.string.header_notification));
        btnBack.setOnClickListener(this);
        layoutRowPredict.setOnClickListener(this);
        layoutRowResult.setOnClickListener(this);
        layoutRowPromo.setOnClickListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // Each row starts a new activity on top of this one, so returning from it lands back here
        // and triggers onResume.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.layout_row_predict:
                Intent predictSetting = new Intent(SettingNotifActivity.this, SettingPredictActivity.class);
                startActivity(predictSetting);
                break;
            case R.id.layout_row_result:
                Intent resultSetting = new Intent(SettingNotifActivity.this, SettingResultActivity.class);
                startActivity(resultSetting);
                break;
            case R.id.layout_row_promo:
                Intent promoSetting = new Intent(SettingNotifActivity.this, SettingPromoActivity.class);
                startActivity(promoSetting);
                break;
        }
        // Every click is also passed to BaseActivity's onClick after the cases above.
        super.onClick(v);
    }

    @Override
    protected void updateWebview() {

    }

    @Override
    protected void logout() {

    }

    @Override
    protected void onResume() {
        // Calling setBottomNaviMenu on every resume, before super.onResume, makes it run again
        // each time the user comes back to this screen, not only when the screen is created.
        super.setBottomNaviMenu();
        super.onResume();
    }
}
