package idn.dewa.wltoto.togelasiabet.fragment;

import idn.dewa.wltoto.togelasiabet.storage.notification.Notification;
import idn.dewa.wltoto.togelasiabet.storage.notification.NotificationDataSource;

import java.util.Arrays;
import java.util.List;

/**
 * The promo tab: notifications of the promo type.
 */
public class NotifPromoFragment extends NotifListFragment {

    /**
     * getNotifPromo takes three types and uses only the first while the other two are empty.
     */
    private static final String[] TYPES = {"promo", "", ""};

    @Override
    protected String getType() {
        return TYPES[0];
    }

    @Override
    protected List<Notification> getNotif(NotificationDataSource dataSource, String username) {
        return dataSource.getNotifPromo(username, TYPES);
    }

    @Override
    public long countUnread(NotificationDataSource dataSource, String username) {
        return dataSource.countAllUnreadNotifByPromo(username, Arrays.asList(TYPES));
    }
}
