/*
 * Checks the user's fingerprint through FingerprintAuthHelper, then logs in with the stored
 * username and its saved credential. The activity is the helper's listener: onFingerprintListening
 * shows a lockout countdown, and onFingerprintStatus either starts LoginFunc or shows a snackbar
 * for the error code. Listening starts in onCreate and onResume, stops in onPause, and the helper
 * is released in onDestroy. If no fingerprint is enrolled, a dialog offers security settings or
 * closes the screen. A login reply other than "0" or "3" saves session state and a notification
 * database, then replaces this screen with BrowseActivity.
 */
package idn.dewa.wlb2c.dash86;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

import idn.dewa.wlb2c.dash86.storage.EX88DB;
import idn.dewa.wlb2c.dash86.utils.PreferenceConnector;
import idn.dewa.wlb2c.dash86.utils.SecureHelper;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class FingerPrintActivity extends AppCompatActivity implements FahListener{

    private ImageView imgFingerScan;
    private Context mContext;
    /**
     * Kept as a field so the dialog's own button and key listeners can cancel it; it is assigned
     * before show(), so it is set whenever they fire.
     */
    private AlertDialog alertDialog = null;
    private FingerprintAuthHelper mFah;
    private TextView txtMessage;
    private ProgressBar progressLogin;
    private SecureHelper secureHelper;
    private View rootView;
    /**
     * Filled only on a successful scan, just before LoginFunc runs.
     */
    String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);

        mContext = this;
        // The first child of the content frame anchors every error snackbar.
        rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        txtMessage = findViewById(R.id.txt_message);
        imgFingerScan = findViewById(R.id.img_fingerprint);
        progressLogin = findViewById(R.id.loading_login);

        secureHelper = new SecureHelper(mContext);
        // Passing this as the listener routes all scan results and countdown ticks to the two
        // callbacks below.
        mFah = new FingerprintAuthHelper.Builder(mContext, this).build();
        mFah.startListening();

        if (!mFah.isFingerprintEnrolled())
            showFingerprintWarn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking enrollment again on resume lets the warning return if the user comes back from
        // security settings still without a fingerprint.
        mFah.startListening();

        if (!mFah.isFingerprintEnrolled())
            showFingerprintWarn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFah.stopListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFah.onDestroy();
    }

    /**
     * Hides the keyboard, swaps the scan icon for a spinner, and sends the login to Connection.
     * Every failure path restores the icon and shows a dialog.
     */
    private void LoginFunc(final String UserName, final String Password)
    {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        imgFingerScan.setVisibility(View.GONE);
        progressLogin.setVisibility(View.VISIBLE);

        // Fixed field order: package number, package name, package, user, password, then the UID,
        // all held in MainActivity.
        String[] LoginVar = {MainActivity.PACKAGENUMBER, MainActivity.PACKAGENAME, MainActivity.PACKAGE, UserName, Password, MainActivity.UID};
        Connection SendLogin = new Connection();
        String LoginPrompt = null;
        // Ask the server; stop with an error when it can't be reached
        while (LoginPrompt == null) {
            try {
                // ExecutionException and InterruptedException are only logged, so they leave the
                // reply null and fall into the connection-error branch.
                LoginPrompt = SendLogin.getConfiguration(LoginVar);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            if (LoginPrompt == null) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_conn_api_login));
                return;
            }
        }
        // The reply "0" maps to the invalid-login message and "3" to the maintenance message. Any
        // other non-null reply counts as success. Below API 19, plain String.equals is used, and
        // the reply can't be null there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Objects.equals(LoginPrompt, "0")) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_invalid_login));
            } else if (Objects.equals(LoginPrompt, "3")) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_maintainance_login));
            } else {
                Intent intent = new Intent(FingerPrintActivity.this, BrowseActivity.class);
                // The raw reply, username and password are all handed to BrowseActivity as extras.
                intent.putExtra("loginprompt", LoginPrompt);
                intent.putExtra("Username", UserName);
                intent.putExtra("Password", Password);
                // Session state and the notification database are written before the screen
                // closes.
                LoginAct(UserName);
                finish();
                startActivityForResult(intent, 0);
                // Zero animation ids make the switch to BrowseActivity instant.
                overridePendingTransition(0, 0);
            }
        }
        else {
            if (LoginPrompt.equals("0")) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_invalid_login));
            } else if (LoginPrompt.equals("3")) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_maintainance_login));
            } else {
                Intent intent = new Intent(FingerPrintActivity.this, BrowseActivity.class);
                intent.putExtra("loginprompt", LoginPrompt);
                intent.putExtra("Username", UserName);
                intent.putExtra("Password", Password);
                LoginAct(UserName);
                finish();
                startActivityForResult(intent, 0);
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Touching outside can't close this dialog. Cancel or Back closes it and the activity.
     * Settings closes only the dialog, so the activity stays and onResume checks enrollment again.
     */
    private void showFingerprintWarn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_fingerprint_warn, null);
        builder.setView(dialogView);

        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view -> {
            alertDialog.cancel();
            finish();
        });

        Button btnSetting = dialogView.findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(view -> {
            alertDialog.cancel();
            mFah.openSecuritySettings();
        });

        builder.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                alertDialog.cancel();
                finish();
            }
            // Returning false lets the key event keep its normal handling after the dialog is
            // cancelled.
            return false;
        });

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void loginResponseDialog(String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(FingerPrintActivity.this);
        // The message is shown in upper case, and only the OK button dismisses it.
        builder.setMessage(msg.toUpperCase())
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> dialog.cancel());

        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void responseErrSnack(View rootView, String msg){
        Snackbar snackbar = Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        view.setBackgroundColor(getResources().getColor(R.color.orange));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        // getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid scaling
        // it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
        snackbar.show();
    }

    /**
     * Exceptions from EX88DB propagate to LoginAct, which logs them, so a database failure never
     * blocks the login.
     */
    private void CreateDB(String loginUsername) throws Exception {
        new EX88DB(this).CreateNotifDb(getApplicationContext(), loginUsername);
    }

    private void LoginAct(String UserName) {
        // The preferences file is literally named "true". apply() writes in the background, so the
        // RUNNING flag isn't on disk yet when the activity finishes.
        SharedPreferences pref = getSharedPreferences("true", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("RUNNING", "false");
        editor.apply();
        try {
            CreateDB(UserName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFingerprintListening(boolean isAllowed, long timeLeft) {
        // A positive timeLeft shows the lockout countdown in the accent color, zero restores the
        // white scan prompt, and a negative value leaves the text unchanged.
        if (timeLeft > 0) {
            txtMessage.setTextColor(getResources().getColor(R.color.colorAccent));
            txtMessage.setText(getPrettyTime(timeLeft));
        }
        else if (timeLeft == 0) {
            txtMessage.setTextColor(getResources().getColor(R.color.white));
            txtMessage.setText(getResources().getString(R.string.fingerprint_scan));
        }
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds. For 90500 ms, that is 1 minute
     * and 90 − 60 = 30 seconds, formatted with fingerprintTryIn.
     */
    private String getPrettyTime(long millis) {
        return String.format(getResources().getString(R.string.fingerprintTryIn),
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    @Override
    public void onFingerprintStatus(boolean success, int errorCode, CharSequence errorMess) {
        if (success) {
            // The username defaults to "" when none is stored, and SecureHelper looks up the
            // credential saved for it.
            username = PreferenceConnector.readString(mContext, "USERNAME", "");
            password = secureHelper.getCredentials(username);
            LoginFunc(username, password);
        } else if (mFah != null) {
            // Error codes reported by FingerprintAuthHelper
            switch (errorCode) {
                // Codes 202 and 208 also report how many tries the helper has left. Codes not
                // listed here are ignored.
                case 202:
                case 208: {
                    int leftCount = mFah.getTriesCountLeft();
                    String message = String.format(getResources().getString(R.string.fingerprint_err_not_recognized), leftCount);
                    responseErrSnack(rootView, message);
                    break;
                }
                case -102:
                case -101: {
                    responseErrSnack(rootView, getResources().getString(R.string.fingerprint_err_no_fingerprint));
                    break;
                }
                case 104: {
                    responseErrSnack(rootView, getResources().getString(R.string.fingerprint_err_to_slow));
                    break;
                }
                case 105: {
                    responseErrSnack(rootView, getResources().getString(R.string.fingerprint_err_to_fast));
                    break;
                }
                case 207: {
                    responseErrSnack(rootView, getResources().getString(R.string.fingerprint_err_too_many_tries));
                    break;
                }
            }
        }
    }


}
