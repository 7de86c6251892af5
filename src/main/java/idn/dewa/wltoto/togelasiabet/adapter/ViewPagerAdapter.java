/*
 * Holds fragments and their titles in two parallel lists that addFragment fills in tab order, and
 * getItem, getCount and getPageTitle read them by position. getTabView builds one position's
 * custom tab. It reads the logged-in user from preferences and asks that page's fragment for the
 * unread count, through a NotificationDataSource that it opens and closes around the call.
 */
package idn.dewa.wltoto.togelasiabet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import idn.dewa.wltoto.togelasiabet.R;
import idn.dewa.wltoto.togelasiabet.fragment.NotifListFragment;
import idn.dewa.wltoto.togelasiabet.storage.notification.NotificationDataSource;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification screen's pages, one per kind, with a tab view that shows the kind's unread
 * count.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager, Context context) {
        // Only the visible page is moved to resumed; the others stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_tab_notif, null);
        TextView txtTitle = view.findViewById(R.id.txt_tab_title);
        TextView txtCount = view.findViewById(R.id.txt_tab_count);
        txtTitle.setText(titles.get(position));

        String username = PreferenceConnector.readString(mContext, "USERNAME", "");
        NotificationDataSource dataSource = new NotificationDataSource(mContext);
        dataSource.open();
        // The cast needs every added fragment to be a NotifListFragment; any other kind throws
        // ClassCastException here.
        long unread = ((NotifListFragment) fragments.get(position)).countUnread(dataSource, username);
        dataSource.close();
        txtCount.setText(String.valueOf(unread));
        // With 0 unread the badge is hidden; with 3 unread it shows "3".
        txtCount.setVisibility(unread < 1 ? View.GONE : View.VISIBLE);
        return view;
    }
}
