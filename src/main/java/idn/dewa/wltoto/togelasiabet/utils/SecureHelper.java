package idn.dewa.wltoto.togelasiabet.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps one user's password encrypted in the app's private file Constant.CREDIT_DATA, and the
 * remember-me preferences that decide how long it is given back.
 */
public class SecureHelper {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String SEPARATOR = "\n";

    private final Context mContext;

    public SecureHelper(Context context) {
        mContext = context;
    }

    /**
     * Encrypts the pair with a key made from this device's id and a new salt; the salt and the IV
     * go to the preferences under Constant.SALT and Constant.IV.
     */
    public void secureCredentials(String password, String username) {
        try {
            byte[] salt = new byte[16];
            byte[] iv = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(salt);
            random.nextBytes(iv);
            byte[] plain = (username + SEPARATOR + password).getBytes(StandardCharsets.UTF_8);
            byte[] secret = getCipher(Cipher.ENCRYPT_MODE, salt, iv).doFinal(plain);
            try (FileOutputStream out = mContext.openFileOutput(Constant.CREDIT_DATA, Context.MODE_PRIVATE)) {
                out.write(secret);
            }
            PreferenceConnector.writeString(mContext, Constant.SALT, Base64.encodeToString(salt, Base64.NO_WRAP));
            PreferenceConnector.writeString(mContext, Constant.IV, Base64.encodeToString(iv, Base64.NO_WRAP));
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored password when it was kept for this username and the remember period, if one is
     * set, has not passed; "" otherwise.
     */
    public String getCredentials(String username) {
        String dueDate = PreferenceConnector.readString(mContext, "REMEMBER_DUE_DATE", "");
        if (!"".equals(dueDate) && isPassed(dueDate)) return "";

        try (FileInputStream in = mContext.openFileInput(Constant.CREDIT_DATA)) {
            byte[] secret = new byte[(int) in.getChannel().size()];
            int read = in.read(secret);
            byte[] salt = Base64.decode(PreferenceConnector.readString(mContext, Constant.SALT, ""), Base64.NO_WRAP);
            byte[] iv = Base64.decode(PreferenceConnector.readString(mContext, Constant.IV, ""), Base64.NO_WRAP);
            String plain = new String(getCipher(Cipher.DECRYPT_MODE, salt, iv).doFinal(secret, 0, read),
                    StandardCharsets.UTF_8);
            int split = plain.indexOf(SEPARATOR);
            if (plain.substring(0, split).equals(username)) return plain.substring(split + 1);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The date that many days from today, in the form REMEMBER_DUE_DATE is kept.
     */
    public String setDueDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    public void updateRememberPref(boolean remember, String dueDate, int days) {
        PreferenceConnector.writeBoolean(mContext, "REMEMBER_ME", remember);
        PreferenceConnector.writeString(mContext, "REMEMBER_DUE_DATE", dueDate);
        PreferenceConnector.writeInt(mContext, "REMEMBER_DURATION", days);
    }

    public void deleteData() {
        mContext.deleteFile(Constant.CREDIT_DATA);
        updateRememberPref(false, "", 0);
    }

    /**
     * A due date counts as passed from the day after it; the form sorts as text.
     */
    private boolean isPassed(String dueDate) {
        return setDueDate(0).compareTo(dueDate) > 0;
    }

    @SuppressLint("HardwareIds")
    private Cipher getCipher(int mode, byte[] salt, byte[] iv) throws GeneralSecurityException {
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        PBEKeySpec spec = new PBEKeySpec((mContext.getPackageName() + deviceId).toCharArray(), salt, 10000, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
