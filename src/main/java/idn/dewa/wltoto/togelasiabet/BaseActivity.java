/*
 * Provides a shared shell for the app's screens: a toolbar, a right-side drawer of navigation
 * rows, and a collapsible bottom bar with up to four shortcuts. Rows, icon URLs and page URLs come
 * from NavigationDataSource. Choices pass through shared preferences. A pick stores its URL under
 * CURRENT_PAGE, then starts BrowseActivity, or calls the subclass's updateWebview when the stored
 * ACTIVITY value already names that class. Subclasses must call setContext before onCreate runs,
 * because inflation and every data source here read mContext. An unread-notification badge is
 * recounted on start and on each local NewNotif broadcast received while started.
 */
package idn.dewa.wltoto.togelasiabet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ahmadrosid.svgloader.SvgLoader;
import com.google.android.material.snackbar.Snackbar;
import com.livechatinc.inappchat.ChatWindowActivity;

import idn.dewa.wltoto.togelasiabet.adapter.CustomDrawerAdapter;
import idn.dewa.wltoto.togelasiabet.enumCol.BottomNaviKey;
import idn.dewa.wltoto.togelasiabet.settingActivity.SettingsActivity;
import idn.dewa.wltoto.togelasiabet.storage.navigation.Navigation;
import idn.dewa.wltoto.togelasiabet.storage.navigation.NavigationDataSource;
import idn.dewa.wltoto.togelasiabet.storage.notification.NotificationDataSource;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used for preferences, inflation and data sources. It is null until a subclass calls
     * setContext.
     */
    public Context mContext;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private ListView mDrawerList;
    private ConstraintLayout bottomNaviMenu;
    private ImageView imgArrow, imgToolbar;
    private TextView txtNotifCount;

    /**
     * Called in place of starting BrowseActivity when the ACTIVITY preference already names that
     * class. It is always called after the new target URL has been written under CURRENT_PAGE.
     */
    abstract protected void updateWebview();

    abstract protected void logout();

    /**
     * Recounts the badge only when the isNew extra is true. A broadcast without isNew reads as
     * false through Bundle.getBoolean and is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNewNotif = intent.getExtras().getBoolean("isNew");
            if (isNewNotif) displayNotifCount();
        }
    };

    /**
     * The receiver listens only while the screen is started, so the badge is counted here, on the
     * first start and on every return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("NewNotif"));
        displayNotifCount();
    }

    @Override
    protected void onStop() {
        // Unregistering here pairs with the registration in onStart, so a stopped screen gets no
        // broadcasts and the receiver is not left registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // The footer is inflated with no parent because addFooterView attaches it to the list.
        // Passing false below marks it as not selectable, so it is not treated as a navigation
        // row.
        @SuppressLint("InflateParams")
        View listfoot = LayoutInflater.from(mContext).inflate(R.layout.list_footer, null);
        txtNotifCount = findViewById(R.id.txt_badge);
        RelativeLayout menuDep = findViewById(R.id.menu_deposit);
        RelativeLayout menuChat = findViewById(R.id.menu_chat);
        RelativeLayout menuNotif = findViewById(R.id.menu_notif);
        RelativeLayout menuSetting = findViewById(R.id.menu_setting);
        RelativeLayout menuHamburg = findViewById(R.id.menu_hamburg);
        LinearLayout toolbar = findViewById(R.id.toolbar_main);
        bottomNaviMenu = findViewById(R.id.layout_bottom_menu);
        imgArrow = findViewById(R.id.img_arrow);
        imgToolbar = toolbar.findViewById(R.id.img_title);
        ImageView imgNavi1 = findViewById(R.id.bottom_navi_1);
        ImageView imgNavi2 = findViewById(R.id.bottom_navi_2);
        ImageView imgNavi3 = findViewById(R.id.bottom_navi_3);
        ImageView imgNavi4 = findViewById(R.id.bottom_navi_4);
        drawerLayout = findViewById(R.id.layout_drawer);
        mDrawerList = findViewById(R.id.right_drawer);

        mDrawerList.addFooterView(listfoot, null, false);

        // Drawer rows are read once per creation. Changes to the navigation table show up only
        // when the screen is created again.
        NavigationDataSource dataSource = new NavigationDataSource(mContext);
        dataSource.open();
        ArrayList<Navigation> naviList = dataSource.getNavigation();
        dataSource.close();

        CustomDrawerAdapter adapter = new CustomDrawerAdapter(this, naviList, drawerLayout);

        //setting adapter
        mDrawerList.setAdapter(adapter);
        // The toggle is registered as the drawer listener so it follows the drawer's state.
        // syncState in onPostCreate aligns it after a restore.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.drawer_open, R.string.drawer_closed);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // A drawer tap stores the row's URL as CURRENT_PAGE, then opens BrowseActivity or
        // refreshes it in place. The drawer is closed in both cases.
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> {
            Navigation navi = (Navigation) parent.getAdapter().getItem(position);
            String activity = PreferenceConnector.readString(mContext, "ACTIVITY", "");
            updateSharedPref("CURRENT_PAGE", navi.getUrl());

            // ACTIVITY is compared with BrowseActivity's simple class name, ignoring case. When
            // nothing is stored, the empty default counts as another screen and BrowseActivity is
            // started.
            if (!activity.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                startBrowserActivity();
            } else updateWebview();
            drawerLayout.closeDrawers();
        });

        // Every toolbar button and bottom shortcut shares the onClick below, which branches on the
        // view id.
        imgArrow.setOnClickListener(this);
        imgToolbar.setOnClickListener(this);
        imgNavi1.setOnClickListener(this);
        imgNavi2.setOnClickListener(this);
        imgNavi3.setOnClickListener(this);
        imgNavi4.setOnClickListener(this);
        menuDep.setOnClickListener(this);
        menuChat.setOnClickListener(this);
        menuNotif.setOnClickListener(this);
        menuSetting.setOnClickListener(this);
        menuHamburg.setOnClickListener(this);

        //choose menu from enums
        setBottomNaviMenu();
    }

    /**
     * Shows only the slots whose preference holds a non-empty value. A slot with a missing or
     * empty value keeps the visibility it has in the layout. Example: a stored value of deposit
     * for BOTTOM_TWO makes the second icon and label visible with that entry's icon and name.
     */
    public void setBottomNaviMenu() {
        for (BottomNaviKey naviKey : BottomNaviKey.values()) {
            String value = PreferenceConnector.readString(mContext, naviKey.toString(), "");
            if (!"".equals(value)) {
                setResourceId(naviKey, value);
            }
        }
    }

    /**
     * Maps each of the four keys to its icon and label view ids. Any other constant falls to
     * default and changes nothing.
     */
    private void setResourceId(BottomNaviKey naviKey, String naviItem) {
        switch (naviKey) {
            case BOTTOM_ONE:
                setNaviItem(R.id.bottom_navi_1, R.id.txt_navi_1, naviItem);
                break;
            case BOTTOM_TWO:
                setNaviItem(R.id.bottom_navi_2, R.id.txt_navi_2, naviItem);
                break;
            case BOTTOM_THREE:
                setNaviItem(R.id.bottom_navi_3, R.id.txt_navi_3, naviItem);
                break;
            case BOTTOM_FOUR:
                setNaviItem(R.id.bottom_navi_4, R.id.txt_navi_4, naviItem);
                break;
            default:
                break;
        }
    }

    /**
     * Both views are made visible before the lookup. A value that matches no navigation name still
     * shows the slot, with its icon and label left as they were.
     */
    private void setNaviItem(int imgId, int txtId, String naviItem) {
        ImageView imgView = findViewById(imgId);
        TextView txtView = findViewById(txtId);
        imgView.setVisibility(View.VISIBLE);
        txtView.setVisibility(View.VISIBLE);

        NavigationDataSource dataSource = new NavigationDataSource(mContext);
        dataSource.open();
        List<String> naviNameList = dataSource.getNavigationName();
        for (String name : naviNameList) {
            // Only an exact, case-sensitive match loads the icon. The launcher icon is passed as
            // both placeholder arguments.
            if (naviItem.equals(name)) {
                SvgLoader.pluck()
                        .with(BaseActivity.this)
                        .setPlaceHolder(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
                        .load(dataSource.getIconUrlByName(name), imgView);

                // Capitalises only the first letter, so deposit becomes Deposit. name cannot be
                // empty here because it equals naviItem, which setBottomNaviMenu passes only when
                // non-empty.
                String output = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                txtView.setText(output);
            }
        }

        // The source stays open across the loop because getIconUrlByName is called inside it.
        dataSource.close();
    }

    /**
     * Keys are upper-cased before writing, so current_page and CURRENT_PAGE address the same
     * preference.
     */
    public void updateSharedPref(String key, String value) {
        PreferenceConnector.writeString(mContext, key.toUpperCase(), value);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Counts unread notifications for the stored USERNAME, which is an empty string when none is
     * stored. The long count is narrowed to int. Any count below 1 hides the badge, so 0 is never
     * displayed.
     */
    private void displayNotifCount() {
        String username = PreferenceConnector.readString(mContext, "USERNAME", "");
        NotificationDataSource notificationDataSource = new NotificationDataSource(this);
        notificationDataSource.open();
        int allNotif = (int) notificationDataSource.countAllUnreadNotif(username);
        notificationDataSource.close();
        txtNotifCount.setText(String.valueOf(allNotif));
        txtNotifCount.setVisibility(allNotif < 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity has restored its state, so the toggle's indicator matches the
        // drawer's open or closed state.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opening the drawer also hides the bottom bar, and showBottomNavi closes the drawer. Through
     * these paths the two are never open at the same time.
     */
    private void handleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            drawerLayout.openDrawer(GravityCompat.END);
            hideBottomNavi();
        }
    }

    /**
     * Switches only between GONE and VISIBLE. If the bar is INVISIBLE, the call does nothing.
     */
    private void handleBottomNavi() {
        if (bottomNaviMenu.getVisibility() == View.GONE) {
            showBottomNavi();
        } else if (bottomNaviMenu.getVisibility() == View.VISIBLE) {
            hideBottomNavi();
        }
    }

    /**
     * Locks navigation: the arrow and title stop taking clicks, and the five toolbar menus are
     * hidden. invalidateOptionsMenu asks the framework to rebuild the options menu. enableButton
     * reverses every step except that rebuild.
     */
    @SuppressLint("WrongViewCast")
    public void disableButton() {
        invalidateOptionsMenu();
        findViewById(R.id.img_arrow).setEnabled(false);
        findViewById(R.id.img_title).setEnabled(false);
        findViewById(R.id.menu_deposit).setVisibility(View.GONE);
        findViewById(R.id.menu_chat).setVisibility(View.GONE);
        findViewById(R.id.menu_notif).setVisibility(View.GONE);
        findViewById(R.id.menu_setting).setVisibility(View.GONE);
        findViewById(R.id.menu_hamburg).setVisibility(View.GONE);
    }

    @SuppressLint("WrongViewCast")
    public void enableButton() {
        findViewById(R.id.img_arrow).setEnabled(true);
        findViewById(R.id.img_title).setEnabled(true);
        findViewById(R.id.menu_deposit).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_chat).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_notif).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_setting).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_hamburg).setVisibility(View.VISIBLE);
    }

    private void showBottomNavi() {
        drawerLayout.closeDrawer(GravityCompat.END);
        bottomNaviMenu.setVisibility(View.VISIBLE);
        // The arrow points down while the bar is shown and up while it is hidden.
        imgArrow.setImageResource(R.drawable.ic_arrow_down_white);
    }

    private void hideBottomNavi() {
        bottomNaviMenu.setVisibility(View.GONE);
        imgArrow.setImageResource(R.drawable.ic_arrow_up_white);
    }

    /**
     * value is filled only by the four bottom shortcuts. Every other case acts inside the switch
     * and leaves value empty, so the block after the switch does nothing for them.
     */
    @Override
    public void onClick(View view) {
        String activity = PreferenceConnector.readString(mContext, "ACTIVITY", "");
        String value = "";
        NavigationDataSource dataSource = new NavigationDataSource(mContext);

        switch (view.getId()) {
            case R.id.bottom_navi_1:
                value = PreferenceConnector.readString(mContext, "BOTTOM_ONE", "");
                break;
            case R.id.bottom_navi_2:
                value = PreferenceConnector.readString(mContext, "BOTTOM_TWO", "");
                break;
            case R.id.bottom_navi_3:
                value = PreferenceConnector.readString(mContext, "BOTTOM_THREE", "");
                break;
            case R.id.bottom_navi_4:
                value = PreferenceConnector.readString(mContext, "BOTTOM_FOUR", "");
                break;
            case R.id.img_arrow:
                handleBottomNavi();
                drawerLayout.closeDrawer(GravityCompat.END);
                break;
            case R.id.img_title:
                dataSource.open();
                // The title image always targets the navigation entry named home, then opens or
                // refreshes BrowseActivity the same way a drawer tap does.
                updateSharedPref("CURRENT_PAGE", dataSource.getUrlByName("home"));
                dataSource.close();
                if (!activity.equalsIgnoreCase(BrowseActivity.class.getSimpleName()))
                    startBrowserActivity();
                else updateWebview();
                break;
            case R.id.menu_chat:
                // Chat, notifications and settings first finish the current screen unless ACTIVITY
                // names BrowseActivity. This keeps other screens off the back stack when one of
                // these opens.
                if (!activity.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    finish();
                }
                startChatActivity();
                break;
            case R.id.menu_deposit:
                dataSource.open();
                updateSharedPref("CURRENT_PAGE", dataSource.getUrlByName("deposit"));
                dataSource.close();
                if (!activity.equalsIgnoreCase(BrowseActivity.class.getSimpleName()))
                    startBrowserActivity();
                else updateWebview();
                break;
            case R.id.menu_hamburg:
                handleDrawer();
                break;
            case R.id.menu_notif:
                if (!activity.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    finish();
                }
                startNotifActivity();
                break;
            case R.id.menu_setting:
                if (!activity.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    finish();
                }
                startSettingActivity();
                break;
            default:
                break;
        }
        // Example: tapping the second shortcut with deposit stored under BOTTOM_TWO stores
        // deposit's URL. It then toggles the bar, which hides it because a GONE bar cannot be
        // tapped, and opens or refreshes BrowseActivity.
        if (view.getId() != R.id.img_arrow) {
            if (!"".equalsIgnoreCase(value)) {
                dataSource.open();
                updateSharedPref("CURRENT_PAGE", dataSource.getUrlByName(value));
                dataSource.close();
                handleBottomNavi();
                if (!activity.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    startBrowserActivity();
                } else updateWebview();
            }
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing BrowseActivity in the task. Screens above it
     * are removed and the intent goes to onNewIntent, instead of a second copy being created.
     */
    private void startBrowserActivity() {
        Intent browse = new Intent(mContext, BrowseActivity.class);
        browse.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(browse);
    }

    @Override
    protected void onPostResume() {
        // Each return to the foreground starts collapsed: the drawer is closed, the bottom bar is
        // hidden and the arrow points up.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        }
        hideBottomNavi();
        super.onPostResume();
    }

    /**
     * Fills the chat window's extras: group 0, the licence number stored under LIVECHAT, and the
     * stored USERNAME as the visitor name. Either preference falls back to an empty string.
     */
    public void startChatActivity() {
        Intent chat = new Intent(BaseActivity.this, ChatWindowActivity.class);
        chat.putExtra("KEY_GROUP_ID", "0");
        chat.putExtra("KEY_LICENCE_NUMBER", PreferenceConnector.readString(mContext, "LIVECHAT", ""));
        chat.putExtra("KEY_VISITOR_NAME", PreferenceConnector.readString(mContext, "USERNAME", ""));
        chat.putExtra("togelasiabet", "Android App");
        chat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(chat);
    }

    private void startNotifActivity() {
        Intent notif = new Intent(mContext, NotifActivity.class);
        notif.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(notif);
    }

    private void startSettingActivity() {
        Intent settings = new Intent(mContext, SettingsActivity.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(settings);
    }

    /**
     * Must be called before this class's onCreate body runs, since the inflation and data-source
     * calls there read mContext.
     */
    protected void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Shows a short snackbar with white text on black. msg is a string resource id, not the text
     * itself.
     */
    public void responseSnack(View parentView, int msg) {
        Snackbar snackbar = Snackbar.make(parentView, getResources().getString(msg), Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.black));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * Builds the same short black snackbar with white text as responseSnack.
     */
    public void responseErrSnack(View parentView, int msg) {
        Snackbar snackbar = Snackbar.make(parentView, getResources().getString(msg), Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.black));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }
}
