/*
 * Builds a settings screen that lists every pool from the local pool database with an icon and a
 * switch, and saves the chosen pools as a JSON list of lowercase names under the "FILTER_RESULT"
 * preference. onCreate reads the pools and calls setViewItem for each, which adds the views and
 * chains the switches top to bottom with a ConstraintSet. Clicks on a pool switch or on the "all"
 * switch go through setResultFilter and removeResultFilter, which rewrite the whole stored list on
 * each call. Checking any pool turns the "all" switch off, and unchecking the last one turns it
 * back on.
 */
package idn.dewa.wltoto.togelasiabet.settingActivity;

import android.annotation.SuppressLint;
import android.content.Context;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.ahmadrosid.svgloader.SvgLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import idn.dewa.wltoto.togelasiabet.BaseActivity;
import idn.dewa.wltoto.togelasiabet.R;
import idn.dewa.wltoto.togelasiabet.storage.pool.Pool;
import idn.dewa.wltoto.togelasiabet.storage.pool.PoolDataSource;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SettingResultActivity extends BaseActivity {
    private final static String TAG = SettingResultActivity.class.getSimpleName();
    private ImageView btnBack;
    private LinearLayout toolbar;
    private TextView txtHeaderTitle, txtNotifCount;
    private Switch swtchFilterAll;
    private ConstraintLayout parentLayout;
    /**
     * Context used for preferences, the pool data source and the views created in code.
     */
    private Context mContext;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContext(this);
        mContext = this;
        updateSharedPref("ACTIVITY", getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // The screen's layout is inflated under frame_content, and the lookups below run only
        // after this step.
        FrameLayout contentFrameLayout = findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.activity_settings_notif_result, contentFrameLayout);

        toolbar = findViewById(R.id.toolbar_main);
        txtHeaderTitle = findViewById(R.id.txt_header_title);
        parentLayout = findViewById(R.id.layout_constraint);
        swtchFilterAll = findViewById(R.id.swtch_result_all);
        btnBack = findViewById(R.id.img_back);

        // The source is opened for this single read and closed at once; only the returned list is
        // used afterwards.
        PoolDataSource poolDataSource = new PoolDataSource(mContext);
        poolDataSource.open();
        List<Pool> dataStorages = poolDataSource.getPool();
        poolDataSource.close();

        // Only a stored list with at least one name turns the "all" switch off; an empty value or
        // "[]" leaves its layout state.
        String notifFilter = PreferenceConnector.readString(mContext, "FILTER_RESULT", "");
        if (!"".equals(notifFilter) && !"[]".equals(notifFilter)) {
            swtchFilterAll.setChecked(false);
        }

        // Each row's switch is tied to the switch whose id is one lower, so the rows only chain
        // correctly when pool ids are consecutive from 1.
        for (int i = 0; i < dataStorages.size(); i++) {
            setViewItem(parentLayout, dataStorages.get(i));
        }

        txtHeaderTitle.setText(getString(R.string.header_result));

        // This activity is the listener for both views, so their clicks go to onClick below.
        swtchFilterAll.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * Adds one pool's icon and switch to parentLayout and lays them out. For example, pool 2 gets
     * image 102 and switch 402, and the switch's top meets the bottom of 401, the switch of pool
     * 1. The icon sits vertically between its switch's top and bottom and is centred on the image
     * guideline. Only pool 1 is pinned to the parent's top, and an id below 1 gets no top
     * constraint.
     */
    private void setViewItem(ConstraintLayout parentLayout, Pool pool) {
        ConstraintSet parentConstraint = new ConstraintSet();
        Guideline lineimgView = findViewById(R.id.guide_img_scroll);
        Guideline lineswtchView = findViewById(R.id.guide_layout_scroll);

        int id = pool.getId();
        ImageView imgView = createImgView(pool);
        parentLayout.addView(imgView);

        Switch switchView = createSwtch(pool);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        parentLayout.addView(switchView);

        //set constraint image view
        parentConstraint.clone(parentLayout);
        // The clone just above captured the constraints of all children added so far, so applying
        // this set at the end keeps earlier rows in place.
        parentConstraint.connect(imgView.getId(), ConstraintSet.TOP, switchView.getId(), ConstraintSet.TOP);
        parentConstraint.connect(imgView.getId(), ConstraintSet.BOTTOM, switchView.getId(), ConstraintSet.BOTTOM);
        parentConstraint.connect(imgView.getId(), ConstraintSet.LEFT, lineimgView.getId(), ConstraintSet.LEFT);
        parentConstraint.connect(imgView.getId(), ConstraintSet.RIGHT, lineimgView.getId(), ConstraintSet.RIGHT);

        //set constraint switch view
        if(id>1){
            // Switch ids are pool id plus 400, so one less is the previous pool's switch; for
            // example, 403 − 1 gives 402, the switch of pool 2.
            parentConstraint.connect(switchView.getId(), ConstraintSet.TOP, (switchView.getId() - 1), ConstraintSet.BOTTOM);
        }else if(id==1){
            parentConstraint.connect(switchView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        }
        // The match-constraints width from createSwtch stretches the switch from the guideline to
        // the parent's right edge.
        parentConstraint.connect(switchView.getId(), ConstraintSet.LEFT, lineswtchView.getId(), ConstraintSet.LEFT);
        parentConstraint.connect(switchView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

        //apply constraint
        parentConstraint.applyTo(parentLayout);
    }

    /**
     * Makes a 64×64 pixel icon view with id pool id plus 100 and loads the pool's SVG icon URL
     * into it, with the launcher icon as placeholder.
     */
    private ImageView createImgView(Pool pool) {
        ImageView imgView = new ImageView(mContext);
        imgView.setId(pool.getId() + 100);
        SvgLoader.pluck()
                .with(this)
                .setPlaceHolder(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
                .load(pool.getIconUrl(), imgView);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(64, 64);
        imgView.setLayoutParams(layoutParams);

        return imgView;
    }

    /**
     * Makes the pool's switch, shown in capitals and checked when the trimmed, lowercased pool
     * name appears in the stored list. Pools after id 1 get a small top margin, and the width
     * comes from the constraints in setViewItem.
     */
    private Switch createSwtch(final Pool pool) {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT);
        String indexName = getFilterName(pool.getName());
        final ArrayList<String> filterArray = getResultFilter();

        final Switch switchView = new Switch(mContext);
        switchView.setId(pool.getId() + 400);
        switchView.setTag("switch_" + pool.getName());
        switchView.setAllCaps(true);
        switchView.setText(pool.getName());

        // No list is stored yet when Gson gives null, so the switch stays off. Entries are saved
        // lowercase, so "Abc" matches "abc".
        if (filterArray != null) {
            for (int j = 0; j < filterArray.size(); j++) {
                if (filterArray.get(j).equals(indexName.toLowerCase())) {
                    switchView.setChecked(true);
                }
            }
        }

        if (pool.getId() > 1) {
            int dimen = getResources().getDimensionPixelOffset(R.dimen.mp_2);
            layoutParams.setMargins(0, dimen, 0, 0);
        }

        switchView.setLayoutParams(layoutParams);
        switchView.setBackground(getResources().getDrawable(R.drawable.border_bottom_light_gray));
        int dimen = getResources().getDimensionPixelOffset(R.dimen.mp_12);
        switchView.setPadding(0, dimen, 0, dimen);

        // The switch has already toggled when this handler reads it. A switch turned on while
        // "all" is on turns "all" off and stores the name. A switch turned off when none remain
        // checked turns "all" on and removes the name. Otherwise the name is only added or
        // removed.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = switchView.isChecked();
                // getText returns the label as set, because setAllCaps only changes how it is
                // displayed, so it trims to the same key createSwtch used.
                String indexName = getFilterName(switchView.getText().toString());

                if (swtchFilterAll.isChecked() && isChecked) {
                    swtchFilterAll.setChecked(false);
                    setResultFilter(indexName);
                } else if (!isChecked && isAllChildUncheck(parentLayout)) {
                    swtchFilterAll.setChecked(true);
                    removeResultFilter(indexName);
                } else {
                    if (isChecked) {
                        setResultFilter(indexName);
                    } else {
                        removeResultFilter(indexName);
                    }
                }
            }
        });

        return switchView;
    }

    /**
     * True when no Switch child is checked, including when parentLayout has no Switch child.
     */
    private boolean isAllChildUncheck(ConstraintLayout parentLayout) {
        boolean allChildUnckeck = true;
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            View view = parentLayout.getChildAt(i);
            if (view instanceof Switch) {
                if (((Switch) view).isChecked()) {
                    allChildUnckeck = false;
                }
            }
        }
        return allChildUnckeck;
    }

    /**
     * Checks or unchecks every Switch child and adds or removes each name in turn, writing the
     * preference once per switch. setChecked does not trigger the switches' click listeners.
     */
    private void setAllCheck(ConstraintLayout parentLayout, boolean isCheck) {
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            View view = parentLayout.getChildAt(i);
            if (view instanceof Switch) {
                ((Switch) view).setChecked(isCheck);
                String indexName = getFilterName(((Switch) view).getText().toString());
                if (isCheck) {
                    setResultFilter(indexName);
                } else {
                    removeResultFilter(indexName);
                }
            }
        }
    }

    /**
     * Removes the last six characters of the label; for example, an 11-character label becomes its
     * first 5. A label under six characters makes substring throw StringIndexOutOfBoundsException.
     */
    private String getFilterName(String toggleText) {
        int len = toggleText.length();
        int sliceLen = len - 6;
        String filterName = toggleText.substring(0, sliceLen);

        return filterName;
    }

    /**
     * Adds the lowercase name even when it is already stored, so duplicates can build up in the
     * list.
     */
    private void setResultFilter(String filterResult) {
        ArrayList<String> filterArray = getResultFilter();

        Gson gson = new Gson();
        if (filterArray == null) {
            filterArray = new ArrayList<String>();
        }
        filterArray.add(filterResult.toLowerCase());
        String json = gson.toJson(filterArray);

        PreferenceConnector.writeString(mContext, "FILTER_RESULT", json);
    }

    /**
     * Reading an unwritten key gives "", for which Gson returns null; every caller handles that
     * null.
     */
    private ArrayList<String> getResultFilter() {
        ArrayList<String> filterArray;
        String json = PreferenceConnector.readString(mContext, "FILTER_RESULT", "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        filterArray = gson.fromJson(json, type);

        return filterArray;
    }

    /**
     * Only the first matching entry is removed, and a missing name leaves the list unchanged. An
     * empty list is saved as "[]", which onCreate treats as nothing chosen.
     */
    private void removeResultFilter(String filterResult) {
        ArrayList<String> filterArray = getResultFilter();

        Gson gson = new Gson();
        if (filterArray == null) {
            filterArray = new ArrayList<String>();
        }
        filterArray.remove(filterResult.toLowerCase());
        String json = gson.toJson(filterArray);

        PreferenceConnector.writeString(mContext, "FILTER_RESULT", json);
    }

    /**
     * Marks the settings icon active and forwards badge clicks to onOptionsItemSelected, since a
     * menu item's action view doesn't trigger it by itself.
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

    /**
     * The "all" switch's state here is the one after the click. Unchecked means it was just turned
     * off, so all pools are checked and stored; checked means all pools are cleared. The click
     * also reaches the base class handler.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.swtch_result_all:
                if (!swtchFilterAll.isChecked()) {
                    setAllCheck(parentLayout, true);
                } else {
                    setAllCheck(parentLayout, false);
                }
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void updateWebview() {

    }

    @Override
    protected void logout() {

    }

    @Override
    protected void onResume() {
        // Bottom navigation is set up by the base class before super.onResume each time the screen
        // resumes.
        super.setBottomNaviMenu();
        super.onResume();
    }
}
