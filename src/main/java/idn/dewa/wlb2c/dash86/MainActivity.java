/*
 * Launcher step that records the device's ANDROID_ID and then routes onward. With no active,
 * connected network it opens ErrorActivity with ERROR=CONNECTION; otherwise it opens
 * LoginActivity. It then finishes itself either way.
 */
package idn.dewa.wlb2c.dash86;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    public static final String PACKAGENUMBER = "54";
    public static final String PACKAGENAME = "dash86";
    public static final String PACKAGE = "idn.dewa.wlb2c.dash86";
    /**
     * Static and empty until onCreate runs, so reads are only meaningful after this activity has
     * started once in the process.
     */
    public static String UID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        Intent intent;
        // getActiveNetworkInfo returns null when no network is active; both that and a network
        // that is not yet connected count as offline.
        if (network == null || !network.isConnected()) {
            intent = new Intent(this, ErrorActivity.class);
            intent.putExtra("ERROR", "CONNECTION");
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing removes this router from the back stack, so Back does not return to it.
        finish();
    }
}
