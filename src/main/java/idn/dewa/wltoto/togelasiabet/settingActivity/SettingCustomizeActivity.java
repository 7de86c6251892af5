/*
 * Lets the user choose which navigation entries fill the bottom navigation slots. onCreate reads
 * the navigation records from NavigationDataSource and builds one row per record (icon, name and
 * switch) inside layout_constraint. It then checks the switch of each name already stored under a
 * BottomNaviKey preference. Switch clicks go through procedSwitch, which writes a name into the
 * first empty slot or clears the slot holding it, moving bottomNaviActive up or down as it does.
 * Both back paths refuse to leave until the counter equals the number of keys, and the FIRST_OPEN
 * preference, set on pause and cleared on create, decides which turn-on attempts procedSwitch
 * undoes.
 */
package idn.dewa.wltoto.togelasiabet.settingActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.ahmadrosid.svgloader.SvgLoader;

import idn.dewa.wltoto.togelasiabet.BaseActivity;
import idn.dewa.wltoto.togelasiabet.NotifActivity;
import idn.dewa.wltoto.togelasiabet.R;
import idn.dewa.wltoto.togelasiabet.enumCol.BottomNaviKey;
import idn.dewa.wltoto.togelasiabet.storage.navigation.Navigation;
import idn.dewa.wltoto.togelasiabet.storage.navigation.NavigationDataSource;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;

import java.util.List;

public class SettingCustomizeActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout toolbar;
    private ImageView btnBack;
    private TextView txtHeaderTitle;
    private ConstraintLayout parentLayout;
    private int bottomNaviActive, bottomNaviSize;

    private static final String TAG = SettingCustomizeActivity.class.getName();

    private Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContext(this);
        mContext = this;
        updateSharedPref("ACTIVITY", getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.frame_content);
        // The screen's own layout goes inside BaseActivity's frame_content, so every findViewById
        // below must run after this inflate.
        getLayoutInflater().inflate(R.layout.activity_settings_customize, contentFrameLayout);

        toolbar = findViewById(R.id.toolbar_main);
        txtHeaderTitle = findViewById(R.id.txt_header_title);
        parentLayout = findViewById(R.id.layout_constraint);
        btnBack = findViewById(R.id.img_back);

        // The counter starts at the number of slots that hold a name, counted below where the
        // switches are restored. Switch clicks move it up and down, and leaving is allowed only
        // while it equals the number of keys.
        bottomNaviSize = BottomNaviKey.values().length;
        bottomNaviActive = 0;
        // The records are read once and the source is closed before any view is built;
        // setSwitchButton opens its own connection for each filled slot.
        NavigationDataSource navigationDataSource = new NavigationDataSource(mContext);
        navigationDataSource.open();
        List<Navigation> listNavi = navigationDataSource.getNavigation();
        navigationDataSource.close();

        // Rows must exist before the switches are restored below, because setSwitchButton finds
        // each row by its "layout_" tag among parentLayout's children.
        for (int i = 0; i < listNavi.size(); i++) {
            setViewItem(parentLayout, listNavi.get(i));
        }

        txtHeaderTitle.setText(getString(R.string.header_customize));
        btnBack.setOnClickListener(this);

        // Switches are restored with setChecked, which does not fire their click listeners, so the
        // counter is raised here for each filled slot.
        for (BottomNaviKey bottomNaviKey : BottomNaviKey.values()) {
            String temp = PreferenceConnector.readString(mContext, bottomNaviKey.toString(), "");
            if (!"".equals(temp)) {
                bottomNaviActive += 1;
                setSwitchButton(temp, parentLayout);
            }
        }

        // Clearing FIRST_OPEN on each creation turns procedSwitch's first two revert checks back
        // on for this screen; onPause sets the flag again.
        if (isFirstRun()) {
            PreferenceConnector.writeBoolean(mContext, "FIRST_OPEN", false);
        }
    }

    /**
     * Adds one row for objNavi to parentLayout and constrains it. Each view's ID is offset from
     * the record ID: image +100, row +200, name +300 and switch +400. The kinds stay apart while
     * record IDs lie between 1 and 99; record 5, for example, gives 105, 205, 305 and 405. A
     * record ID below 1 gets no top constraint at all.
     */
    private void setViewItem(ConstraintLayout parentLayout, final Navigation objNavi) {
        ConstraintSet constraintSet = new ConstraintSet();
        Guideline guideImg = findViewById(R.id.guide_img_scroll);
        Guideline guideLayout = findViewById(R.id.guide_layout_scroll);

        int imgId = objNavi.getId();

        ImageView imgAcc = createImgView(objNavi);
        parentLayout.addView(imgAcc);

        // The row is added before the ConstraintSet is cloned below, so its ID is already a child
        // of parentLayout when the constraints are copied and connected.
        final RelativeLayout layoutPart = createChildLayout(objNavi);
        parentLayout.addView(layoutPart);

        TextView txtName = createTxtView(objNavi);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutPart.addView(txtName, layoutParams);
        
        Switch switchButton = createSwtch(objNavi);
        RelativeLayout.LayoutParams layoutParamsBtn = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParamsBtn.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutPart.addView(switchButton, layoutParamsBtn);

        // clone copies the constraints of every view already in parentLayout, so applyTo writes
        // back the earlier rows' constraints along with this row's new ones.
        constraintSet.clone(parentLayout);

        constraintSet.connect(imgAcc.getId(), ConstraintSet.TOP, layoutPart.getId(), ConstraintSet.TOP);
        constraintSet.connect(imgAcc.getId(), ConstraintSet.BOTTOM, layoutPart.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(imgAcc.getId(), ConstraintSet.LEFT, guideImg.getId(), ConstraintSet.LEFT);
        constraintSet.connect(imgAcc.getId(), ConstraintSet.RIGHT, guideImg.getId(), ConstraintSet.RIGHT);

        //layoutPart constraint
        if (imgId > 1) {
            // This uses the row of the record whose ID is one lower. For record 3 the row ID is
            // 203, and its top meets the bottom of 202, the row of record 2. Record IDs therefore
            // need to run in a gapless sequence from 1.
            constraintSet.connect(layoutPart.getId(), ConstraintSet.TOP, layoutPart.getId() - 1, ConstraintSet.BOTTOM);
        } else if (imgId == 1) {
            // The first row is pinned to the top of the parent.
            constraintSet.connect(layoutPart.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        }

        constraintSet.connect(layoutPart.getId(), ConstraintSet.LEFT, guideLayout.getId(), ConstraintSet.LEFT);
        constraintSet.connect(layoutPart.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);


        constraintSet.applyTo(parentLayout);
    }

    @NonNull
    private ImageView createImgView(Navigation objNavi) {
        ImageView imageView = new ImageView(mContext);
        imageView.setId(objNavi.getId() + 100);
        // SvgLoader loads the icon from the record's URL into this view and uses the launcher icon
        // for its placeholder images.
        SvgLoader.pluck()
                .with(this)
                .setPlaceHolder(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
                .load(objNavi.getIconUrl(), imageView);
        // ConstraintLayout.LayoutParams takes pixels here, not dp, so the icon's physical size
        // changes with screen density.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(64, 64);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    @NonNull
    private RelativeLayout createChildLayout(Navigation objNavi) {
        // A width that matches constraints stretches the row from guide_layout_scroll to the
        // parent's right edge.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final RelativeLayout layoutPart = new RelativeLayout(mContext);
        layoutPart.setId(objNavi.getId() + 200);
        // getLayoutByTag finds this row through the "layout_" tag plus the record name when the
        // stored switches are restored.
        layoutPart.setTag("layout_" + objNavi.getName());
        // Only rows after the first get the mp_4 top margin, which keeps the first row flush with
        // the parent's top.
        if (objNavi.getId() > 1) {
            int topMargin = getResources().getDimensionPixelOffset(R.dimen.mp_4);
            layoutParams.setMargins(0, topMargin, 0, 0);
        }
        layoutPart.setLayoutParams(layoutParams);
        layoutPart.setBackground(getResources().getDrawable(R.drawable.bg_white_border_bottom_light_gray));
        int dpSize = getResources().getDimensionPixelOffset(R.dimen.mp_12);
        layoutPart.setPadding(0, dpSize, 0, dpSize);
        return layoutPart;
    }

    @NonNull
    private TextView createTxtView(Navigation objNavi) {
        TextView txtName = new TextView(mContext);
        txtName.setId(objNavi.getId() + 300);
        txtName.setTag("txtView_" + objNavi.getName());
        txtName.setAllCaps(true);
        txtName.setText(objNavi.getName());
        return txtName;
    }
    
    /**
     * The click listener runs after the click has toggled the switch, so isChecked already gives
     * the new state; procedSwitch may then set it back.
     */
    private Switch createSwtch(final Navigation objNavi) {
        final Switch switchButton = new Switch(mContext);

        switchButton.setId(objNavi.getId() + 400);
        switchButton.setTag("switch_" + objNavi.getName());
        switchButton.setOnClickListener(view -> {
            boolean isSwitch = switchButton.isChecked();
            procedSwitch(isSwitch, objNavi.getName(), switchButton);
        });
        return switchButton;
    }

    /**
     * Matches the whole "layout_" tag and returns the last matching child. If nothing matches, it
     * returns a new detached layout, so later changes to it show nothing.
     */
    private RelativeLayout getLayoutByTag(ViewGroup viewGroup, String tag) {
        int childCount = viewGroup.getChildCount();
        RelativeLayout newLayout = new RelativeLayout(mContext);
        View view;
        for (int i = 0; i < childCount; i++) {
            view = viewGroup.getChildAt(i);
            if (view instanceof RelativeLayout) {
                String getTag = view.getTag().toString();
                if (getTag != null && getTag.equals("layout_" + tag)) {
                    newLayout = (RelativeLayout) view;
                }
            }
        }
        return newLayout;
    }

    /**
     * This goes by type only. It returns the last Switch directly inside viewGroup, or a new
     * detached Switch when there is none, so checking that one changes nothing on screen.
     */
    private Switch getViewByTag(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        Switch newSwitch = new Switch(mContext);
        View view;
        for (int i = 0; i < childCount; i++) {
            view = viewGroup.getChildAt(i);
            if (view instanceof Switch) {
                newSwitch = (Switch) view;
            }
        }
        return newSwitch;
    }

    /**
     * Checks the switch of the row named by tag only when tag is one of the stored navigation
     * names, so a stored value that matches no record leaves every switch alone. Duplicate names
     * in the list repeat the lookup and check the same switch again.
     */
    private void setSwitchButton(String tag, ViewGroup viewGroup) {
        NavigationDataSource navigationDataSource = new NavigationDataSource(mContext);
        navigationDataSource.open();
        List<String> listNaviName = navigationDataSource.getNavigationName();
        navigationDataSource.close();

        for (int j = 0; j < listNaviName.size(); j++) {
            if (tag.equals(listNaviName.get(j))) {
                RelativeLayout layout = getLayoutByTag(viewGroup, tag);
                Switch switchButton = getViewByTag(layout);
                switchButton.setChecked(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The chat and notification menu items are handled here; any other item goes to
        // BaseActivity.
        switch (item.getItemId()) {
            case R.id.menu_chat:
                startChatActivity();
                return true;
            case R.id.menu_notif:
                Intent intent = new Intent(SettingCustomizeActivity.this, NotifActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // This is the same guard as onBackPressed: the toolbar arrow closes the screen
                // only once the counter equals bottomNaviSize.
                if (bottomNaviActive != bottomNaviSize) {
                    Toast.makeText(mContext, "Please select four  items!", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;

        }
        // Every click, including a back press that was refused, is also passed to BaseActivity's
        // onClick.
        super.onClick(v);
    }

    @Override
    protected void updateWebview() {

    }

    @Override
    protected void logout() {

    }

    private void procedSwitch(boolean status, String switchTag, Switch thisSwitch) {
        // Outside the first run, turning on a name that is already stored is undone. Any other
        // turn-on that stores nothing, such as one with every slot full, is undone as well.
        if (status && isValueAvailable(switchTag) && !isFirstRun()) {
            thisSwitch.setChecked(false);
        } else if (status && !isValueAvailable("") && !isFirstRun()) {
            thisSwitch.setChecked(false);
        } else if (status && isValueAvailable("") && !isValueAvailable(switchTag)) {
            // For example, with three keys and one slot empty, turning on an unstored name raises
            // the counter from 2 to 3 and writes the name into that slot, after which leaving is
            // allowed.
            bottomNaviActive += 1;
            setPrefValue("", switchTag);
        } else if (!status) {
            // Turning a switch off always lowers the counter and clears the first slot holding the
            // name; if no slot holds it, no preference changes.
            bottomNaviActive -= 1;
            setPrefValue(switchTag, "");
        } else {
            // This branch is reached only while FIRST_OPEN is true, when a turn-on finds the name
            // already stored or finds no empty slot.
            thisSwitch.setChecked(false);
        }
    }

    /**
     * Writes newTag into the first slot, in BottomNaviKey order, whose value equals oldTag.
     * Passing "" as oldTag fills the first empty slot, and passing "" as newTag clears the name's
     * slot. When no slot matches, nothing is written, but setBottomNaviMenu still runs.
     */
    private void setPrefValue(String oldTag, String newTag) {
        for (BottomNaviKey bottomNaviKey : BottomNaviKey.values()) {
            String temp = PreferenceConnector.readString(mContext, bottomNaviKey.toString(), "");
            if (oldTag.equals(temp)) {
                PreferenceConnector.writeString(mContext, bottomNaviKey.toString(), newTag);
                break;
            }
        }

        setBottomNaviMenu();
    }

    /**
     * Returns true as soon as any slot holds tag. Called with "", it tells whether an empty slot
     * exists, because an unwritten key reads back as the "" default.
     */
    private boolean isValueAvailable(String tag) {
        String temp;
        for (BottomNaviKey bottomNaviKey : BottomNaviKey.values()) {
            temp = PreferenceConnector.readString(mContext, bottomNaviKey.toString(), "");
            if (tag.equals(temp)) {
                return true;
            }
        }
        return false;
    }

    private boolean isFirstRun() {
        // A FIRST_OPEN that was never written reads as false, which keeps the revert checks in
        // procedSwitch active.
        return PreferenceConnector.readBoolean(mContext, "FIRST_OPEN", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Setting the flag on every pause means the first two revert checks in procedSwitch are
        // skipped if the screen resumes without being recreated; procedSwitch's last branch still
        // undoes a turn-on that stores nothing.
        PreferenceConnector.writeBoolean(mContext, "FIRST_OPEN", true);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // System back uses the same guard as the toolbar arrow; the default back handling runs
        // only when the counter equals the number of keys.
        if (bottomNaviActive != bottomNaviSize) {
            Toast.makeText(mContext, "Please select four  items!", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }
}
