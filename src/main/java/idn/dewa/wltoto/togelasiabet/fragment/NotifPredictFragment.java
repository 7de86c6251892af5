package idn.dewa.wltoto.togelasiabet.fragment;

import idn.dewa.wltoto.togelasiabet.storage.notification.Notification;
import idn.dewa.wltoto.togelasiabet.storage.notification.NotificationDataSource;

import java.util.List;

/**
 * The predict tab: notifications whose type ends with "predict".
 */
public class NotifPredictFragment extends NotifListFragment {

    private static final String TYPE = "predict";

    @Override
    protected List<Notification> getNotif(NotificationDataSource dataSource, String username) {
        return dataSource.getNotifByType(username, TYPE);
    }

    @Override
    public long countUnread(NotificationDataSource dataSource, String username) {
        return dataSource.countAllUnreadNotifByType(username, TYPE);
    }
}
