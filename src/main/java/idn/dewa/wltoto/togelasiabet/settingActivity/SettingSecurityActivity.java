/*
 * Hosts the security settings screen, where a group of switches picks how long a saved login is
 * remembered. onCreate inflates the screen into the base layout's content frame, restores the
 * saved choice through setSwitch, and only then attaches ToggleListener so that at most one switch
 * stays on. toggle handles a tap on a switch: it reads the REMEMBER_ME flag and the
 * REMEMBER_DURATION value, then either rejects the change with a toast or stores a new duration
 * and due date through SecureHelper. Each switch's tag must hold an integer duration, because
 * setSwitch and toggle both parse it with Integer.parseInt.
 */
package idn.dewa.wltoto.togelasiabet.settingActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import idn.dewa.wltoto.togelasiabet.BaseActivity;
import idn.dewa.wltoto.togelasiabet.R;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;
import idn.dewa.wltoto.togelasiabet.utils.SecureHelper;

public class SettingSecurityActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout toolbar;
    private TextView txtHeaderTitle;
    private ImageView btnBack;
    private RadioGroup swtchGroup;

    private SecureHelper secureHelper;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContext(this);
        updateSharedPref("ACTIVITY", this.getClass().getSimpleName());

        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.activity_settings_security,contentFrameLayout);

        // Created after the layout is inflated; toggle uses it to work out and store a new due
        // date.
        secureHelper = new SecureHelper(this);

        toolbar = findViewById(R.id.toolbar_main);
        txtHeaderTitle = findViewById(R.id.txt_header_title);
        btnBack = findViewById(R.id.img_back);
        swtchGroup = findViewById(R.id.switch_group);

        txtHeaderTitle.setText(getString(R.string.header_security));
        btnBack.setOnClickListener(this);

        // The saved choice is restored before the listener is attached.
        setSwitch();
        swtchGroup.setOnCheckedChangeListener(ToggleListener);
    }

    /**
     * Makes the group act like radio buttons for Switch views: the child whose id matches
     * checkedId is turned on and every other child is turned off. Every child of the group must be
     * a Switch, or the cast throws a ClassCastException.
     */
    static final RadioGroup.OnCheckedChangeListener ToggleListener = (radioGroup, checkedId)->{
        for(int j = 0; j < radioGroup.getChildCount(); j++){
            Switch view = (Switch) radioGroup.getChildAt(j);
            view.setChecked(view.getId() == checkedId);
        }
    };

    /**
     * Turns on the switch whose tag equals the stored REMEMBER_DURATION, but only when REMEMBER_ME
     * is true. For example, a stored duration of 7 turns on the switch tagged "7". If REMEMBER_ME
     * is false, or no tag matches, every switch keeps its layout state.
     */
    public void setSwitch(){
        boolean status = PreferenceConnector.readBoolean(this,"REMEMBER_ME",false);
        if(status){
            int duration = PreferenceConnector.readInt(this,"REMEMBER_DURATION",0);
            for(int i = 0; i < swtchGroup.getChildCount(); i++){
                Switch view = (Switch) swtchGroup.getChildAt(i);
                if(Integer.parseInt(view.getTag().toString()) == duration) view.setChecked(true);
            }
        }
    }

    public void toggle(View view) {
        ((RadioGroup)view.getParent()).check(view.getId());

        Switch swtch = (Switch) view;
        boolean isSaved = PreferenceConnector.readBoolean(mContext,"REMEMBER_ME",false);
        int duration = PreferenceConnector.readInt(mContext,"REMEMBER_DURATION",0);
        int swtchDuration = Integer.parseInt(view.getTag().toString());

        // Turning a switch on with no saved login is undone. A toast points the user to Account
        // Settings.
        if(swtch.isChecked() && !isSaved) {
            swtch.setChecked(false);
            Toast.makeText(mContext, "Set your password on Account Settings", Toast.LENGTH_SHORT).show();
        }else if(swtch.isChecked() && isSaved && (swtchDuration != duration)){
            String dueDate = secureHelper.setDueDate(swtchDuration);
            secureHelper.updateRememberPref(true,dueDate,swtchDuration);
        }else if(swtchDuration == duration && isSaved && !swtch.isChecked()){
            swtch.setChecked(true);
            Toast.makeText(mContext, "Delete your password on Account Settings", Toast.LENGTH_SHORT).show();
        }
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
        // The bottom navigation menu is set up before super.onResume runs.
        super.setBottomNaviMenu();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
        // Called after the switch for every clicked view, including the back button, so
        // BaseActivity also sees each click.
        super.onClick(view);
    }
}
