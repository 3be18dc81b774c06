/*
 * Shows a full-screen error screen whose message depends on the "ERROR" extra of the launching
 * intent.
 */
package idn.dewa.wlb2c.dash86;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String err;
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // With extras present, only the value "CONNECTION" selects the internet message, and any
        // other value, including a missing key, gives "202 FAILED TO CONNECT". With no extras at
        // all, the text is "201 FAILED TO CONNECT", so the two codes tell those cases apart.
        if(bundle != null) {
            err = bundle.getString("ERROR");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Objects.equals(err, "CONNECTION")) {
                    err = "TIDAK BISA TERHUBUNG KE INTERNET";
                } else {
                    err = "202 FAILED TO CONNECT";
                }
            }
            else {
                if ("CONNECTION".equals(err)) {
                    err = "TIDAK BISA TERHUBUNG KE INTERNET";
                } else {
                    err = "202 FAILED TO CONNECT";
                }
            }
        }
        else
        {
            err = "201 FAILED TO CONNECT";
        }
        // Window flags go on before the layout is inflated, so the error text is shown with no
        // status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.error_activity);
        TextView txtError = findViewById(R.id.error_message);
        txtError.setText(err);
    }
}
