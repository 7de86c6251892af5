/*
 * Has two paths, token registration and message receipt. deviceToken and currentUser are static
 * and shared by every instance in the process. getUser, getLastUser and onNewToken each post the
 * username, token, action and game id to the token URL on a background task and ignore the reply.
 * onMessageReceived drops messages aimed at another user or filtered out by isWanted. It stores
 * the rest as unread, broadcasts NewNotif locally and shows a system notification.
 */
package idn.dewa.wltoto.togelasiabet.google;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import idn.dewa.wltoto.togelasiabet.NotifActivity;
import idn.dewa.wltoto.togelasiabet.R;
import idn.dewa.wltoto.togelasiabet.storage.notification.Notification;
import idn.dewa.wltoto.togelasiabet.storage.notification.NotificationDataSource;
import idn.dewa.wltoto.togelasiabet.utils.Constant;
import idn.dewa.wltoto.togelasiabet.utils.PreferenceConnector;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Receives push messages, keeps those the logged-in user's filters let through, and tells the
 * backend which user this device's push token belongs to.
 */
public class FireBaseMessaging extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "notification";

    /**
     * This stays empty until onNewToken runs in this process, so a login posted before then sends
     * an empty token.
     */
    private static String deviceToken = "";
    /**
     * It is empty after logout, so a token refresh while logged out posts an empty username.
     */
    private static String currentUser = "";

    /**
     * After a login: the token now belongs to this user.
     */
    public static void getUser(String username) {
        currentUser = username;
        sendToken(username, "login");
    }

    /**
     * At logout: the user who last held the token.
     */
    public static void getLastUser(String username) {
        currentUser = "";
        sendToken(username, "logout");
    }

    @Override
    public void onNewToken(String token) {
        deviceToken = token;
        sendToken(currentUser, "token");
    }

    private static void sendToken(String username, String action) {
        // The token is read when execute is called, not when the task runs.
        new PostToken().execute(username, deviceToken, action);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Messages are filed under the USERNAME preference, not under currentUser; with no one
        // logged in, that name is "".
        String username = PreferenceConnector.readString(this, "USERNAME", "");
        String target = data.get(Constant.FCM_TARGET);
        // String.valueOf turns a missing type into "null". That ends in none of the filtered
        // words, so isWanted lets it through.
        String type = String.valueOf(data.get(Constant.FCM_NOTIF_TYPE)).toLowerCase(Locale.US);
        // A null or empty target goes to everyone; a non-empty target must equal the stored
        // username exactly. For example, target "userA" while "userB" is logged in is dropped.
        if ((target != null && !target.isEmpty() && !target.equals(username)) || !isWanted(type)) return;

        Notification notif = new Notification();
        notif.setMessageId(data.get(Constant.FCM_MESSAGE_ID));
        notif.setUsername(username);
        notif.setTitle(data.get(Constant.FCM_TITLE));
        notif.setBody(data.get(Constant.FCM_BODY));
        notif.setWebBody(data.get(Constant.FCM_WEB_BODY));
        // parseBoolean gives true only for "true" in any case, so a missing or other value gives
        // false.
        notif.setIsLink(Boolean.parseBoolean(data.get(Constant.FCM_IS_LINK)));
        notif.setLinkUri(data.get(Constant.FCM_LINK_URI));
        notif.setNotifType(type);
        notif.setNotifImage(data.get(Constant.FCM_NOTIF_IMG));
        notif.setNotifMessage(data.get(Constant.FCM_NOTIF_MSG));
        notif.setIsRead(false);
        // The timestamp is the device's local time at receipt, not a time taken from the message.
        notif.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

        NotificationDataSource dataSource = new NotificationDataSource(this);
        dataSource.open();
        dataSource.insertNotification(notif);
        dataSource.close();

        // This broadcast stays inside the app and carries only the isNew flag, not the message.
        Intent newNotif = new Intent("NewNotif");
        newNotif.putExtra("isNew", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(newNotif);
        showNotification(notif.getTitle(), notif.getBody());
    }

    /**
     * Promo messages come only when the user asked for them. Predict and result messages begin
     * with their pool's filter name; an empty filter list lets every pool through.
     */
    private boolean isWanted(String type) {
        // FILTER_PROMO defaults to false, so promos are dropped until the user turns them on.
        if (type.endsWith("promo")) return PreferenceConnector.readBoolean(this, "FILTER_PROMO", false);
        // A type that ends in none of the three words has no filter and passes.
        String filterKey = type.endsWith("predict") ? "FILTER_PREDICT" : type.endsWith("result") ? "FILTER_RESULT" : null;
        if (filterKey == null) return true;
        String json = PreferenceConnector.readString(this, filterKey, "");
        // For example, FILTER_RESULT ["abc","xyz"] with type "abcresult" starts with "abc" and is
        // kept, while "qqqresult" matches neither and is dropped. An entry of "" matches every
        // type.
        if ("".equals(json) || "[]".equals(json)) return true;
        for (String filterName : new Gson().fromJson(json, String[].class)) {
            if (type.startsWith(filterName)) return true;
        }
        return false;
    }

    private void showNotification(String title, String body) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. Creating the same channel id again updates its name
        // instead of adding a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.header_notification), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, NotifActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every one of these notifications share one
        // PendingIntent. It carries no extras, so all of them open the same screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id is the current time in milliseconds cut to an int, so a new notification does not
        // replace the previous one unless both get the same id.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private static class PostToken extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... values) {
            Request request = new Request.Builder()
                    .url(Constant.URL_REG_TOKEN)
                    .post(new FormBody.Builder()
                            .add("username", String.valueOf(values[0]))
                            .add("token", String.valueOf(values[1]))
                            .add("action", values[2])
                            .add("id", Constant.GAME_ID)
                            .build())
                    .build();
            try {
                // The response is closed without being read, its status is not checked, and IO
                // errors are only logged.
                new OkHttpClient().newCall(request).execute().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
