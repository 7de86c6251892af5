/*
 * Each subclass names a kind through getType. The base class lists the user's notifications of
 * that kind and counts the unread ones, and a subclass may override either query. Every read or
 * write opens a NotificationDataSource and closes it right after. A tap marks the message read,
 * reloads the list, rebuilds the current tab's badge, and then opens a link notification's URI.
 */
package idn.dewa.wltoto.togelasiabet.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import idn.dewa.wltoto.togelasiabet.R;
import idn.dewa.wltoto.togelasiabet.adapter.ViewPagerAdapter;
import idn.dewa.wltoto.togelasiabet.storage.notification.Notification;
import idn.dewa.wltoto.togelasiabet.storage.notification.NotificationDataSource;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;

import java.util.List;

/**
 * One tab of the notification screen: the logged-in user's notifications of one kind. Tapping one
 * marks it read and, for a link, opens its link.
 */
public abstract class NotifListFragment extends Fragment {

    /**
     * This is set in onCreateView, and showNotif uses it, so showNotif must not run before the
     * view exists.
     */
    private ListView listView;

    /**
     * The kind this tab lists: notification types end with it.
     */
    protected abstract String getType();

    protected List<Notification> getNotif(NotificationDataSource dataSource, String username) {
        return dataSource.getNotifByType(username, getType());
    }

    /**
     * ViewPagerAdapter.getTabView also calls this for the tab badge, which is why it is public.
     */
    public long countUnread(NotificationDataSource dataSource, String username) {
        return dataSource.countAllUnreadNotifByType(username, getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ListView; otherwise the cast fails.
        listView = (ListView) inflater.inflate(R.layout.fragment_notif, container, false);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Notification notif = (Notification) parent.getItemAtPosition(position);
            NotificationDataSource dataSource = new NotificationDataSource(requireContext());
            dataSource.open();
            // The row is marked before the reload, so it redraws in normal weight and the badge
            // count drops.
            dataSource.updateIsRead(notif.getMessageId());
            dataSource.close();
            showNotif();
            // This rebuilds the badge of the pager's current tab, which is this fragment's tab
            // while its list is being tapped.
            updateTabCount();
            if (notif.getIsLink()) {
                // startActivity throws ActivityNotFoundException if no app can handle the URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notif.getLinkUri())));
            }
        });
        showNotif();
        return listView;
    }

    private void showNotif() {
        String username = PreferenceConnector.readString(requireContext(), "USERNAME", "");
        NotificationDataSource dataSource = new NotificationDataSource(requireContext());
        dataSource.open();
        List<Notification> notifList = getNotif(dataSource, username);
        dataSource.close();
        // A new adapter is set on each call and replaces the old list contents.
        listView.setAdapter(new ArrayAdapter<Notification>(requireContext(), R.layout.list_item_notif, notifList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.list_item_notif, parent, false);
                Notification notif = getItem(position);
                TextView txtTitle = row.findViewById(R.id.txt_notif_title);
                txtTitle.setText(notif.getTitle());
                // Unread rows show their title in bold and read rows in normal weight.
                txtTitle.setTypeface(null, notif.getIsRead() ? Typeface.NORMAL : Typeface.BOLD);
                ((TextView) row.findViewById(R.id.txt_notif_body)).setText(notif.getBody());
                ((TextView) row.findViewById(R.id.txt_notif_date)).setText(notif.getDate());
                return row;
            }
        });
    }

    private void updateTabCount() {
        ViewPager pager = requireActivity().findViewById(R.id.viewpager);
        TabLayout tabLayout = requireActivity().findViewById(R.id.layout_tabs);
        // Only the current tab's badge is rebuilt; the other tabs keep their counts until they are
        // rebuilt.
        int position = pager.getCurrentItem();
        // The activity needs a ViewPager with id viewpager that uses ViewPagerAdapter and a
        // TabLayout with id layout_tabs. getTabAt returns null past the last tab.
        tabLayout.getTabAt(position).setCustomView(((ViewPagerAdapter) pager.getAdapter()).getTabView(position));
    }
}
