/*
 * Encrypts the remembered password with AES-GCM into the single CREDENTIALS preference, using a
 * key derived from the device's ANDROID_ID and the username. It also writes the REMEMBER_ME,
 * REMEMBER_DUE_DATE and REMEMBER_DAYS entries. There is one credentials slot, so saving for
 * another user replaces the previous one, and decryption succeeds only with the same device and
 * username used to save.
 */
package idn.dewa.wlb2c.dash86.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Keeps the remembered password encrypted (AES-GCM, key bound to this device and user)
// and the remember-me preferences.
public class SecureHelper {

    private static final String CREDENTIALS = "CREDENTIALS";
    private final Context mContext;

    public SecureHelper(Context context) {
        mContext = context;
    }

    /**
     * The key is the first 16 bytes of SHA-256("deviceId:username"), giving AES-128, with a
     * 128-bit tag. A different username or device therefore yields a different key and fails the
     * tag check on decrypt.
     */
    private Cipher getCipher(int mode, String username, byte[] iv) throws GeneralSecurityException {
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest((deviceId + ":" + username).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    public void secureCredentials(String password, String username) {
        try {
            // A fresh random 12-byte IV on each save keeps the same password from producing the
            // same stored value twice.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] secret = getCipher(Cipher.ENCRYPT_MODE, username, iv).doFinal(password.getBytes(StandardCharsets.UTF_8));
            // Layout is IV followed by ciphertext plus tag; for a 5-byte password that is 12 + 5 +
            // 16 = 33 bytes before Base64.
            byte[] stored = ByteBuffer.allocate(iv.length + secret.length).put(iv).put(secret).array();
            PreferenceConnector.writeString(mContext, CREDENTIALS, Base64.encodeToString(stored, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    public String getCredentials(String username) {
        String stored = PreferenceConnector.readString(mContext, CREDENTIALS, "");
        // An empty value means nothing is stored, either never saved or cleared by deleteData.
        if ("".equals(stored)) return "";
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            // The first 12 bytes are the IV; the rest, ciphertext plus tag, is decrypted from
            // offset 12.
            byte[] iv = Arrays.copyOf(data, 12);
            return new String(getCipher(Cipher.DECRYPT_MODE, username, iv).doFinal(data, 12, data.length - 12),
                    StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Returns today plus days in yyyy-MM-dd, for example days 30 gives the date 30 days from now;
     * a negative value gives a past date.
     */
    public String setDueDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    public void updateRememberPref(boolean isRemember, String dueDate, int days) {
        PreferenceConnector.writeBoolean(mContext, "REMEMBER_ME", isRemember);
        PreferenceConnector.writeString(mContext, "REMEMBER_DUE_DATE", dueDate);
        PreferenceConnector.writeString(mContext, "REMEMBER_DAYS", String.valueOf(days));
    }

    public void deleteData() {
        // Writing "" rather than removing the key is enough, since getCredentials treats "" as
        // nothing stored.
        PreferenceConnector.writeString(mContext, CREDENTIALS, "");
        updateRememberPref(false, "", 0);
    }
}
