/*
 * Holds string constants used across the app: backend URLs, app identifiers, key names, a fixed
 * browser user-agent, and the key names prefixed FCM. Several URLs end in "?id=" or "?game=", so a
 * value is appended to them by string concatenation. All fields are static final Strings and hold
 * no state.
 */
package idn.dewa.wltoto.togelasiabet.utils;

public class Constant {

    /**
     * Unlike the other URL constants, this is a bare host name with no scheme or path.
     */
    public static final String URL_HOST =
            "backend.example";

    public static final String URL_IP =
            "http://backend.example/auth/ipos_lnk.php";

    /**
     * This and the other URLs ending in "=" are incomplete on their own until a parameter value is
     * appended.
     */
    public static final String URL_PERMISSION =
            "http://backend.example/auth/ask_permission.php?id=";

    public static final String URL_DOMAIN =
            "https://backend.example/auth/getalldomain.php?id=";

    public static final String URL_ENDPOINT =
            "http://backend.example/auth/endpoint_url.php?id=";

    /**
     * Joins the host names with commas and no spaces into one string. The first name is preceded
     * by the two characters {".
     */
    public static final String URL_LOBBY =
            "{\"hall-one.example,hall-two.example," +
                    "room1.gamehall.example," +
                    "room2.gamehall.example," +
                    "room3.gamehall.example," +
                    "room4.gamehall.example," +
                    "room5.gamehall.example," +
                    "room6.gamehall.example," +
                    "pk.gamehall.example";

    /**
     * Uses the "game" query parameter rather than "id" as the other prefixed URLs do.
     */
    public static final String URL_VERSION =
            "http://backend2.example/version_wl_toto.php?game=";

    public static final String URL_LOGIN_CONF =
            "http://backend.example/auth/login_conf.php?id=";

    public static final String URL_DL_APK =
            "http://backend2.example/download_togelasiabet.php";

    public static final String URL_REPORT =
            "http://backend.example/report_web.php";

    public static final String URL_INDEX =
            "http://backend.example/indexv2.php?id=";

    public static final String URL_EXT_DOM =
            "http://backend2.example/apk_poker.php";

    public static final String URL_LOGIN =
            "https://backend.example/external/mime-logintoto.php";

    public static final String URL_REG_TOKEN =
            "http://backend.example/external/mime_device.php";

    /**
     * Stored as a String, so it can be appended to a URL without conversion.
     */
    public static final String GAME_ID = "821";

    public static final String GAME_NAME = "togelasiabet";

    public static final String CREDIT_DATA = "credit.dt";

    public static final String GAME_CODE = "tgas";

    public static final String SALT = "salt";

    public static final String IV = "iv";

    public static final String KEY_INIT = "init";

    public static final String KEY_POOLS = "pools";

    public static final String KEY_PAGES = "pages";

    /**
     * A fixed mobile Chrome user-agent string.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/101.0.4951.61 Mobile Safari/537.36";

    public static final String KEY_REGISTER_URI = "register_uri";

    /**
     * Key names are case-sensitive and their casing varies, such as "isLink", "LinkUri" and
     * "NotifMessage". A lookup must match each exactly.
     */
    public static final String FCM_BODY = "body";

    public static final String FCM_WEB_BODY = "webbody";

    public static final String FCM_TARGET = "target";

    public static final String FCM_IS_LINK = "isLink";

    public static final String FCM_LINK_URI = "LinkUri";

    public static final String FCM_NOTIF_IMG = "imgntf";

    public static final String FCM_NOTIF_MSG = "NotifMessage";

    public static final String FCM_NOTIF_TYPE = "type";

    public static final String FCM_TITLE = "title";

    public static final String FCM_MESSAGE_ID = "messageID";
}
