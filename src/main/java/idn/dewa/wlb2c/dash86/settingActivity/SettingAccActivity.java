/*
 * Shows the account settings screen, where the user turns remembered login and fingerprint login
 * on or off. Both turn-on flows ask for the password in a dialog and check it against the server
 * with LoginFunc through Connection. On success they hand the credentials to SecureHelper and set
 * the remember-me preferences or the FINGERPRINT_ACTIVE flag. The two features share the stored
 * credentials, so each delete path checks whether the other feature is still on before calling
 * deleteData. The three dialogs share the alertDialog field, which holds whichever dialog was
 * shown last.
 */
package idn.dewa.wlb2c.dash86.settingActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

import idn.dewa.wlb2c.dash86.BaseActivity;
import idn.dewa.wlb2c.dash86.Connection;
import idn.dewa.wlb2c.dash86.MainActivity;
import idn.dewa.wlb2c.dash86.R;
import idn.dewa.wlb2c.dash86.utils.PreferenceConnector;
import idn.dewa.wlb2c.dash86.utils.SecureHelper;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class SettingAccActivity extends BaseActivity implements View.OnClickListener, FahListener {

    /**
     * First child of the content view; success snackbars are anchored here, while errors raised
     * inside a dialog are anchored on that dialog's own view.
     */
    private View rootView;
    private ConstraintLayout layoutFp;
    private LinearLayout toolbar;
    private TextView txtHeaderTitle, txtDeletePass, txtDeleteFingerprint;
    private ImageView btnBack;
    private Switch swtchRememberPass;
    private Button btnSetFingerprint;

    private FingerprintAuthHelper mFah;
    private SecureHelper secureHelper;
    /**
     * The button and key lambdas read this field when they run, not when they are created, so they
     * cancel whichever dialog was created most recently.
     */
    private AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and stores this class's simple name under the ACTIVITY
        // preference key.
        setContext(this);
        updateSharedPref("ACTIVITY", getClass().getSimpleName());
        super.onCreate(savedInstanceState);

        // The screen layout is inflated into the frame_content container found after
        // super.onCreate, so this step must come after the base setup.
        FrameLayout frameLayout = findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.activity_settings_acc, frameLayout);
        rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

        layoutFp = findViewById(R.id.layout_row_fingerprint);
        toolbar = findViewById(R.id.toolbar_main);
        txtHeaderTitle = findViewById(R.id.txt_header_title);
        txtDeletePass = findViewById(R.id.txt_delete_password);
        btnSetFingerprint = findViewById(R.id.btn_set_fingerprint);
        txtDeleteFingerprint = findViewById(R.id.txt_delete_fingerprint);
        btnBack = findViewById(R.id.img_back);
        swtchRememberPass = findViewById(R.id.swtch_remember_pass);

        secureHelper = new SecureHelper(mContext);
        // mFah is built with this activity as its FahListener; the listener callbacks at the end
        // of the class are empty, so mFah is only used for hardware, enrollment and settings
        // checks.
        mFah = new FingerprintAuthHelper.Builder(mContext, this).build();

        btnBack.setOnClickListener(this);
        swtchRememberPass.setOnClickListener(this);
        txtDeletePass.setOnClickListener(this);
        btnSetFingerprint.setOnClickListener(this);
        txtDeleteFingerprint.setOnClickListener(this);

        txtHeaderTitle.setText(getString(R.string.header_account));
        txtDeletePass.setText(Html.fromHtml(getString(R.string.settings_acc_delete_pass)));
        txtDeleteFingerprint.setText(Html.fromHtml(getString(R.string.settings_acc_delete_fingerprint)));

        // Without fingerprint hardware the whole fingerprint row is hidden, so its set and delete
        // controls can't be reached.
        if (!mFah.isHardwareEnable()) {
            layoutFp.setVisibility(View.GONE);
        }

        if (isRememberMe()) {
            swtchRememberPass.setChecked(true);
        }

        // A non-clickable set button marks fingerprint login as already on; fingerprint removal or
        // a cancelled dialog makes it clickable again.
        if (isFingerprint()) {
            btnSetFingerprint.setClickable(false);
            btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
        }
    }

    private boolean isRememberMe() {
        return PreferenceConnector.readBoolean(mContext, "REMEMBER_ME", false);
    }

    private boolean isFingerprint() {
        return PreferenceConnector.readBoolean(mContext, "FINGERPRINT_ACTIVE", false);
    }

    private void showRememberDialog() {
        // This value is passed through rememberMe to secureHelper.setDueDate as the remember-me
        // period.
        final int remember_due_date = 7;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(getResources().getString(R.string.dialog_title));

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_pass_input, null);
        final EditText edtPassword             = dialogView.findViewById(R.id.edit_password);

        alertDialogBuilder.setView(dialogView);
        final Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        // The tap that opened this dialog has already turned the switch on, so cancelling turns it
        // back off.
        btnCancel.setOnClickListener(v -> {
            swtchRememberPass.setChecked(false);
            alertDialog.cancel();
        });

        final Button btnSubmit = dialogView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(v12 -> {
            final String  username = PreferenceConnector.readString(mContext, "USERNAME", "");
            final String  password = edtPassword.getText().toString();
            // An empty password never reaches the server; the error shows on the dialog, which
            // stays open. A failed login also keeps the dialog open, and LoginFunc shows the
            // reason.
            if (!"".equals(password)) {
                if (LoginFunc(dialogView, password)) {
                    rememberMe(username, password, remember_due_date);
                    responseSnack(rootView, R.string.dialog_success);
                    alertDialog.cancel();
                }
            }
            else {
                responseErrSnack(dialogView, R.string.err_password_empty);
            }
        });

        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // The switch is reset before cancelling; returning false leaves the key event to
                // the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    swtchRememberPass.setChecked(false);
                    alertDialog.cancel();
                }
                return false;
            }
        });

        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void showFingerprintDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(getResources().getString(R.string.dialog_title));

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_pass_input, null);
        final EditText edtPassword             = dialogView.findViewById(R.id.edit_password);

        alertDialogBuilder.setView(dialogView);
        final Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> {
            // Re-enabling the set button undoes the disable that onClick applied before opening
            // this dialog.
            btnSetFingerprint.setClickable(true);
            btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
            alertDialog.cancel();
        });

        final Button btnSubmit = dialogView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String  username = PreferenceConnector.readString(mContext, "USERNAME", "");
                final String  password = edtPassword.getText().toString();
                if (!"".equals(password)) {
                    if (LoginFunc(dialogView, password)) {

                        // Only after a successful login are the typed password and the stored
                        // USERNAME secured and the flag set; the set button stays disabled
                        // afterwards.
                        secureHelper.secureCredentials(password, username);
                        PreferenceConnector.writeBoolean(mContext, "FINGERPRINT_ACTIVE", true);
                        responseSnack(rootView, R.string.settings_acc_succ_set_fingerprint);
                        alertDialog.cancel();
                    }
                } else {
                    responseErrSnack(dialogView, R.string.err_password_empty);
                }
            }
        });

        alertDialogBuilder.setOnKeyListener((arg0, keyCode, arg2) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                btnSetFingerprint.setClickable(true);
                btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                alertDialog.cancel();
            }
            return false;
        });

        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Shown when no fingerprint is enrolled. Its setting button closes it and opens the system
     * security settings through mFah; onClick does not disable the set button on this path.
     */
    private void showFingerprintWarn() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_fingerprint_warn, null);

        alertDialogBuilder.setView(dialogView);

        final Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> {
            btnSetFingerprint.setClickable(true);
            btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
            alertDialog.cancel();
        });

        final Button btnSubmit = dialogView.findViewById(R.id.btn_setting);
        btnSubmit.setOnClickListener(v -> {
            alertDialog.cancel();
            mFah.openSecuritySettings();
        });

        alertDialogBuilder.setOnKeyListener((arg0, keyCode, arg2) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                btnSetFingerprint.setClickable(true);
                btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                alertDialog.cancel();
            }
            return false;
        });

        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void rememberMe(String username, String password, int dueDate) {
        // Does nothing when a REMEMBER_DUE_DATE is already stored, so the earlier due date and
        // credentials are kept while the caller still reports success.
        if ("".equals(PreferenceConnector.readString(this, "REMEMBER_DUE_DATE", ""))) {
            secureHelper.updateRememberPref(true, secureHelper.setDueDate(dueDate), dueDate);
            secureHelper.secureCredentials(password, username);
        }
    }

    /**
     * Returns true unless the server answer is "0" (invalid login) or "3" (maintenance); any other
     * string counts as success. All errors are shown on dialogView.
     */
    private boolean LoginFunc(final View dialogView, String password) {
        final String  username = PreferenceConnector.readString(mContext, "USERNAME", "");

        String result = null;

        // Order sent to getConfiguration: package number, package name, package, the USERNAME from
        // preferences, the typed password, and UID.
        String[] params = {MainActivity.PACKAGENUMBER, MainActivity.PACKAGENAME, MainActivity.PACKAGE, username,  password, MainActivity.UID};
        Connection connection = new Connection();
        // An exception leaves result null, which shows the connection error and returns false, so
        // each call makes at most one request.
        while(result == null) {
            try {
                result = connection.getConfiguration(params);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            if (result == null) {
                responseErrSnack(dialogView, R.string.err_conn_api_login);
                return false;
            }
        }

        Log.d("CONFIGURATION", result);

        // Both branches map the same codes, because Objects.equals exists only from KitKat on;
        // only the KitKat branch also shows the maintenance toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Objects.equals(result, "0")) {
                responseErrSnack(dialogView, R.string.err_invalid_login);
                return false;
            } else if (Objects.equals(result, "3")) {
                responseErrSnack(dialogView, R.string.err_maintainance_login);
                Toast.makeText(mContext, MainActivity.PACKAGENAME.toUpperCase() + " SEDANG MAINTENANCE MOHON DICOBA SESAAT LAGI", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                overridePendingTransition(0, 0);
            }
        }
        else {
            if (result.equals("0")) {
                responseErrSnack(dialogView, R.string.err_invalid_login);
                return false;
            } else if (result.equals("3")) {
                responseErrSnack(dialogView, R.string.err_maintainance_login);
                return false;
            } else {
                overridePendingTransition(0, 0);
            }
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        boolean isChecked;

        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_set_fingerprint:
                // Not enrolled leads to the warning dialog. Enrolled with remember-me off needs
                // the password dialog. Enrolled with remember-me on skips the prompt and only sets
                // the flag.
                if (!mFah.isFingerprintEnrolled()) {
                    showFingerprintWarn();
                }
                else if (!isRememberMe()) {
                    showFingerprintDialog();

                    // Disabled while the dialog is open so a second tap can't open another; cancel
                    // or back in the dialog re-enables it.
                    btnSetFingerprint.setClickable(false);
                    btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                } else {
                    PreferenceConnector.writeBoolean(mContext, "FINGERPRINT_ACTIVE", true);
                    responseSnack(rootView, R.string.settings_acc_succ_set_fingerprint);

                    btnSetFingerprint.setClickable(false);
                    btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                }
                break;
            case R.id.swtch_remember_pass: {
                Switch buttonSwitch = (Switch) v;
                final int remember_due_date = 7;

                isChecked = buttonSwitch.isChecked();
                // With fingerprint off, turning the switch on needs the password dialog. With
                // fingerprint on, no password is asked and only the remember preferences are
                // renewed through setDueDate(7).
                if (isChecked && !isFingerprint()) {
                    showRememberDialog();
                } else if (isChecked && isFingerprint()) {
                    secureHelper.updateRememberPref(true, secureHelper.setDueDate(remember_due_date), remember_due_date);
                    responseSnack(rootView, R.string.dialog_success);
                } else {
                    buttonSwitch.setChecked(true);
                    responseErrSnack(rootView, R.string.settings_acc_err_delete_pass);
                }
                break;
            }
            case R.id.txt_delete_fingerprint: {
                // The tap does nothing unless the hardware is present and canListen(false) returns
                // true.
                if (mFah.isHardwareEnable() && mFah.canListen(false)) {
                    // Stored credentials are wiped only when remember-me is off, because
                    // remember-me still relies on them.
                    if (!isRememberMe()) {
                        secureHelper.deleteData();
                    }
                    PreferenceConnector.writeBoolean(mContext, "FINGERPRINT_ACTIVE", false);
                    responseSnack(rootView, R.string.settings_acc_succ_delete_fingerprint);

                    btnSetFingerprint.setClickable(true);
                    btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                }
                break;
            }
            case R.id.txt_delete_password:
                // With fingerprint on, the credentials are kept for fingerprint login and only the
                // remember preferences are cleared, with an empty date and a zero period.
                if (!isFingerprint()) {
                    secureHelper.deleteData();
                } else {
                    secureHelper.updateRememberPref(false, "", 0);
                }
                swtchRememberPass.setChecked(false);
                responseSnack(rootView, R.string.settings_acc_succ_delete_pass);
                break;
        }

        // Every click, whether or not a case above handled it, is then passed to BaseActivity's
        // onClick.
        super.onClick(v);
    }

    @Override
    protected void logout() {

    }

    @Override
    protected void onResume() {
        // The bottom navigation is rebuilt before the base onResume, so changes saved on the
        // customize screen appear when the user returns here.
        super.setBottomNaviMenu();
        super.onResume();
    }

    @Override
    protected void updateWebview() {

    }

    @Override
    public void onFingerprintStatus(boolean success, int errorType, CharSequence errMsg) {

    }

    @Override
    public void onFingerprintListening(boolean isListening, long remainingTime) {

    }
}
