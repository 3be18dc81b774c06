/*
 * Runs the sign-in screen. It checks that the user id and password are not empty and shows a
 * loading state. After two seconds it sends the credentials and app identifiers to a configuration
 * call, and the string reply either picks an error dialog or opens the browsing screen. During
 * creation it waits for a JSON object of endpoint data from the host and keeps its live chat
 * license and register URL for the forget-password and register links. Remember-me, saved username
 * and fingerprint state live in PreferenceConnector keys, and stored credentials go through
 * SecureHelper.
 */
package idn.dewa.wlb2c.dash86;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.livechatinc.inappchat.ChatWindowActivity;
import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

import idn.dewa.wlb2c.dash86.utils.PreferenceConnector;
import idn.dewa.wlb2c.dash86.utils.SecureHelper;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the sign-in button, the remember-me checkbox and the fingerprint
 * link, and as the fingerprint helper's listener, whose two callbacks do nothing here.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, FahListener {

    /**
     * Static copy of the license, empty until onCreate assigns it whatever liveChatLicense holds
     * after the endpoint fetch, which is null if the fetch or parse failed.
     */
    public static String livechat_license = "";
    /**
     * Holds this activity, for the calls below that need a Context.
     */
    private Context mContext;
    private ConstraintLayout layoutLogin;
    private ProgressBar loadingLogin;
    private TextView txtConnectServer;
    /**
     * edtUserid and edtPassword are the form fields whose text LoginFunc sends; edtPassword is
     * also filled from stored credentials and cleared after a successful login.
     */
    private EditText edtPassword, edtUserid;
    /**
     * Its checked state decides whether rememberMe stores credentials after a successful login.
     */
    private AppCompatCheckBox checkRememberMe;

    // secure sharedpref
    private SecureHelper secureHelper;

    /**
     * Last value saved under "USERNAME" ("" if none). It is shown in the user id field and passed
     * to the chat screen as the visitor name, and UpdateLogin refreshes it.
     */
    private String username;

    // For Register
    private String registerUrl;

    // For Chat License
    private String liveChatLicense;

    /**
     * Builds the screen in a fixed order. Views are bound first, then remember-me state is
     * restored, then the fingerprint link is shown or hidden, then the endpoint JSON is fetched,
     * and only after that are the link listeners attached, so they capture whatever
     * liveChatLicense and registerUrl ended up holding.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JSONObject jsonAppUrl = null;
        PackageInfo pInfo = null;
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_activity);

        mContext = this;
        secureHelper = new SecureHelper(this);

        Bundle b = getIntent().getExtras();

        if (!(b == null)) {
            b.getString("urlinpos");
        }

        // The version name read here is shown in the version text below.
        try {
            pInfo = getPackageManager().getPackageInfo(mContext.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        layoutLogin = findViewById(R.id.layout_login);
        loadingLogin = findViewById(R.id.loading_login);
        txtConnectServer = findViewById(R.id.txt_connect_server);
        TextView txtLoginFinger = findViewById(R.id.txt_login_fingerprint);
        TextView txtForgetPass = findViewById(R.id.txt_forget_password);
        TextView txtRegister = findViewById(R.id.txt_register);
        TextView txtAppVersion = findViewById(R.id.txt_version);
        edtPassword = findViewById(R.id.edit_password);
        edtUserid = findViewById(R.id.edit_userid);
        Button btnLogin = findViewById(R.id.btn_sign_in);
        checkRememberMe = findViewById(R.id.checkbox_remember_me);
        CheckBox checkShowPass = findViewById(R.id.check_show_pass);

        // The link texts are HTML string resources, so Html.fromHtml renders their markup rather
        // than showing the tags.
        txtLoginFinger.setText(Html.fromHtml(getString(R.string.login_with_fingerprint)));
        txtForgetPass.setText(Html.fromHtml(getString(R.string.login_forget_password)));
        txtRegister.setText(Html.fromHtml(getString(R.string.login_register)));

        // Disable Loading
        layoutLogin.setVisibility(View.VISIBLE);
        // Starts with the form visible and the loading views hidden; each login attempt swaps
        // these, and every failed reply swaps them back.
        loadingLogin.setVisibility(View.GONE);
        txtConnectServer.setVisibility(View.GONE);

        // Set App Version
        txtAppVersion.setText(getString(R.string.splash_version, pInfo.versionName));

        // Must run before the REMEMBER_ME read below, because it syncs the checkbox with the
        // stored flag and, when the key has never been written, resets SecureHelper's remember
        // preference.
        validateRememberMe();

        final boolean isRememberMe = PreferenceConnector.readBoolean(this, "REMEMBER_ME", false);
        // When remember-me is on, the password stored for the saved USERNAME is put into the
        // password field. The user id field is filled further down from the same key.
        if (isRememberMe) {
            final String uName = PreferenceConnector.readString(this, "USERNAME", "");
            final String uPass = secureHelper.getCredentials(uName);
            edtPassword.setText(uPass);
        }

        // The fingerprint link stays visible only if all three checks pass: hardware is detected,
        // the helper reports hardware enabled, and canListenByUser is true. Failing any one of
        // them hides it.
        if (!FingerprintManagerCompat.from(getApplicationContext()).isHardwareDetected()) {
            txtLoginFinger.setVisibility(View.GONE);
        } else {
            FingerprintAuthHelper mFAH = new FingerprintAuthHelper
                    .Builder(mContext, this)
                    .build();

            if (!mFAH.isHardwareEnable()) {
                txtLoginFinger.setVisibility(View.GONE);
            } else if (!mFAH.canListenByUser()) {
                txtLoginFinger.setVisibility(View.GONE);
            } else {
                txtLoginFinger.setVisibility(View.VISIBLE);
            }
        }

        // The user id field is filled from the stored username, or "" on first run.
        username = getUserName();
        edtUserid.setText(username);

        // Pressing Enter in the password field runs the same empty checks and delayed login as the
        // sign-in button. Only an Enter key-down is consumed by returning true; every other key
        // returns false so normal typing goes on.
        edtPassword.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                    i == KeyEvent.KEYCODE_ENTER) {
                // Both branches behave the same. java.util.Objects only exists from API 19
                // (KITKAT), so older devices compare with String.equals instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.equals(edtUserid.getText().toString(), "") )
                        loginResponseDialog(getResources().getString(R.string.err_username_empty));
                    else if (Objects.equals(edtPassword.getText().toString(), ""))
                        loginResponseDialog(getResources().getString(R.string.err_password_empty));
                    else {
                        loadingLogin.setVisibility(View.VISIBLE);
                        txtConnectServer.setVisibility(View.VISIBLE);
                        layoutLogin.setVisibility(View.GONE);
                        View v = getCurrentFocus();
                        /*ensure all input methods are hidden*/
                        if (v != null){
                            InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        // LoginFunc runs on the main looper 2000 ms later, so the loading view and
                        // connecting text stay on screen for at least that long first.
                        new Handler().postDelayed(this::LoginFunc, 2000);
                    }
                } else if (edtUserid.getText().toString().equals("") ) {
                    loginResponseDialog(getResources().getString(R.string.err_username_empty));
                } else if (edtPassword.getText().toString().equals("")) {
                    loginResponseDialog(getResources().getString(R.string.err_password_empty));
                } else {
                    loadingLogin.setVisibility(View.VISIBLE);
                    txtConnectServer.setVisibility(View.VISIBLE);
                    layoutLogin.setVisibility(View.GONE);
                    View v = getCurrentFocus();
                    /*ensure all input methods are hidden*/
                    if (v != null){
                        InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    new Handler().postDelayed(this::LoginFunc, 2000);
                }

                return true;
            }

            return false;
        });

        try {
            // execute().get() makes onCreate wait for the background result. On interruption or
            // failure jsonAppUrl stays null, which leaves both liveChatLicense and registerUrl
            // null.
            jsonAppUrl = new getUrl().execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        if (jsonAppUrl != null) {
            // getString throws when a key is missing. Because the license is read first, a missing
            // "livechat_license" skips the register URL too and leaves it null.
            try {
                liveChatLicense = jsonAppUrl.getString("livechat_license");
                registerUrl = jsonAppUrl.getString("register");
                jsonAppUrl.getString("forgetpass");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Saves the license in the private "live_chat" preferences under "live_chat_license" and
        // mirrors it into the static field, so other code can read it without this instance.
        SharedPreferences liveChat = getApplicationContext().getSharedPreferences("live_chat", MODE_PRIVATE);
        final SharedPreferences.Editor editor = liveChat.edit();
        editor.putString("live_chat_license", liveChatLicense);
        editor.apply();
        livechat_license = liveChatLicense;

        // The forget-password link opens the live chat window with group "0", the fetched license
        // and the stored username as visitor name.
        txtForgetPass.setOnClickListener(view -> {
            final Intent chat = new Intent(LoginActivity.this, ChatWindowActivity.class);
            chat.putExtra("KEY_GROUP_ID", "0");
            chat.putExtra("KEY_LICENCE_NUMBER", liveChatLicense);
            chat.putExtra("KEY_VISITOR_NAME", username);
            chat.putExtra("dash86", "Android App");
            startActivity(chat);
        });

        // The register link opens SingleBrowser on the URL from the endpoint JSON, passed as the
        // "url" extra.
        txtRegister.setOnClickListener(view -> {
            final Intent browser = new Intent(LoginActivity.this, SingleBrowser.class);
            browser.putExtra("url", registerUrl);
            startActivityForResult(browser, 0);
        });

        // Login Act
        btnLogin.setOnClickListener(this);
        checkRememberMe.setOnClickListener(this);
        txtLoginFinger.setOnClickListener(this);

        // Show Password
        checkShowPass.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checked shows the password as plain text; unchecked masks it again.
            if(isChecked){
                edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
    }

    /**
     * Returns the saved "USERNAME" value, or "" when the key is absent.
     */
    private String getUserName() {
        return PreferenceConnector.readString(LoginActivity.this,
                "USERNAME", "");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the typed credentials and reacts to the server's reply string. It runs from the
     * Handler posted by the Enter key or the sign-in button, after the empty checks have passed.
     */
    private void LoginFunc() {
        String conf_val;
        View v = getCurrentFocus();
        /*ensure all input methods are hidden*/
        if (v != null){
            InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        String str_username = edtUserid.getText().toString();
        String str_password = edtPassword.getText().toString();

        loadingLogin.setVisibility(View.VISIBLE);
        txtConnectServer.setVisibility(View.VISIBLE);

        // Passed to getConfiguration as one array in this order: the package number, name and
        // package from MainActivity, then the user id and password, then MainActivity.UID.
        String[] KEY_VALUES = {MainActivity.PACKAGENUMBER, MainActivity.PACKAGENAME, MainActivity.PACKAGE, str_username,
                str_password, MainActivity.UID};
        Connection connection = new Connection();
        conf_val = null;
        // A null reply, which is also the result when getConfiguration threw, restores the form,
        // shows the connection error and returns. The loop body therefore runs at most once.
        while (conf_val == null) {
            try {
                conf_val = connection.getConfiguration(KEY_VALUES);

            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            if (conf_val == null) {
                layoutLogin.setVisibility(View.VISIBLE);
                loadingLogin.setVisibility(View.GONE);
                txtConnectServer.setVisibility(View.GONE);
                loginResponseDialog(getResources().getString(R.string.err_conn_api_login));
                return;
            }
        }

        Log.d("CONFIGURATION", conf_val);

        // The reply is matched as a string. "0" shows err_invalid_login, "1" shows
        // err_conn_api_login, "3" shows err_maintainance_login and "15" shows err_blocked_id, and
        // each of these restores the form. Any other string counts as success and is forwarded as
        // "loginprompt". Example: a reply of "15" shows the blocked-id dialog and leaves the user
        // on this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Objects.equals(conf_val, "0")) {
                layoutLogin.setVisibility(View.VISIBLE);
                loadingLogin.setVisibility(View.GONE);
                txtConnectServer.setVisibility(View.GONE);
                loginResponseDialog(getResources().getString(R.string.err_invalid_login));
            } else if (Objects.equals(conf_val, "1")) {
                layoutLogin.setVisibility(View.VISIBLE);
                loadingLogin.setVisibility(View.GONE);
                txtConnectServer.setVisibility(View.GONE);
                loginResponseDialog(getResources().getString(R.string.err_conn_api_login));
            } else if (Objects.equals(conf_val, "3")) {
                layoutLogin.setVisibility(View.VISIBLE);
                loadingLogin.setVisibility(View.GONE);
                txtConnectServer.setVisibility(View.GONE);
                loginResponseDialog(getResources().getString(R.string.err_maintainance_login));
            } else if (Objects.equals(conf_val, "15")) {
                layoutLogin.setVisibility(View.VISIBLE);
                loadingLogin.setVisibility(View.GONE);
                txtConnectServer.setVisibility(View.GONE);
                loginResponseDialog(getResources().getString(R.string.err_blocked_id));
            } else {
                // The intent gets the credentials from the strings captured above, so UpdateLogin
                // clearing the password field afterwards does not affect what BrowseActivity
                // receives.
                Intent intent = new Intent(mContext, BrowseActivity.class);
                intent.putExtra("loginprompt", conf_val);
                intent.putExtra("Username", str_username);
                intent.putExtra("Password", str_password);

                LoginAct(str_username);

                // When remember-me is unchecked, stored data is kept only if fingerprint login is
                // active, with just the remember preference reset to (false, "", 0); otherwise all
                // SecureHelper data is deleted.
                if (checkRememberMe.isChecked()) rememberMe(str_username, str_password);
                else {
                    if (PreferenceConnector.readBoolean(mContext, "FINGERPRINT_ACTIVE", false))
                        secureHelper.updateRememberPref(false, "", 0);
                    else secureHelper.deleteData();
                }
                // Must come after rememberMe, which compares the new user id with the saved
                // USERNAME that UpdateLogin overwrites here. In the other order a new user would
                // always match, and their credentials would not be stored.
                UpdateLogin(str_username);

                finish();
                startActivityForResult(intent, 0);
                // Passing 0 for both animations removes the transition into the next screen.
                overridePendingTransition(0,0);
            }
        } else {
            // Same reply mapping as above, using String.equals for devices below API 19.
            if (conf_val.equals("0")) {
                layoutLogin.setVisibility(View.VISIBLE);
                loadingLogin.setVisibility(View.GONE);
                txtConnectServer.setVisibility(View.GONE);
                loginResponseDialog(getResources().getString(R.string.err_invalid_login));
            } else if (conf_val.equals("1")) {
                layoutLogin.setVisibility(View.VISIBLE);
                loadingLogin.setVisibility(View.GONE);
                txtConnectServer.setVisibility(View.GONE);
                loginResponseDialog(getResources().getString(R.string.err_conn_api_login));
            } else if (conf_val.equals("3")) {
                layoutLogin.setVisibility(View.VISIBLE);
                loadingLogin.setVisibility(View.GONE);
                txtConnectServer.setVisibility(View.GONE);
                loginResponseDialog(getResources().getString(R.string.err_maintainance_login));
            } else if (conf_val.equals("15")) {
                layoutLogin.setVisibility(View.VISIBLE);
                loadingLogin.setVisibility(View.GONE);
                txtConnectServer.setVisibility(View.GONE);
                loginResponseDialog(getResources().getString(R.string.err_blocked_id));
            } else {
                Intent intent = new Intent(mContext, BrowseActivity.class);
                intent.putExtra("loginprompt", conf_val);
                intent.putExtra("Username", str_username);
                intent.putExtra("Password", str_password);

                LoginAct(str_username);

                if (checkRememberMe.isChecked()) rememberMe(str_username, str_password);
                else {
                    if (PreferenceConnector.readBoolean(mContext, "FINGERPRINT_ACTIVE", false))
                        secureHelper.updateRememberPref(false, "", 0);
                    else secureHelper.deleteData();
                }
                UpdateLogin(str_username);

                finish();
                startActivityForResult(intent, 0);
                overridePendingTransition(0,0);
            }
        }
    }

    /**
     * Shows errorMsg in upper case in a dialog that back or an outside touch cannot dismiss; only
     * OK closes it.
     */
    private void loginResponseDialog(String errorMsg) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMsg.toUpperCase())
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes "RUNNING" = "false" into the preferences file named "true", the same write
     * onBackPressed makes.
     */
    private void LoginAct(String user_id) {
        SharedPreferences pref = getSharedPreferences("true", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("RUNNING", "false");
        editor.apply();
    }
    /**
     * Saves the user id as "USERNAME" and reads it back. A stored "0" is treated as no user, so
     * the field shows "". Any other id keeps the field and clears and focuses the password.
     * Example: user_id "0" stores "0" but displays an empty user id field.
     */
    private void UpdateLogin(String user_id) {

        PreferenceConnector.writeString(LoginActivity.this, "USERNAME", user_id);

        username = getUserName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Objects.equals(username, "0")) username = "";
            else{
                edtPassword.setText("");
                edtPassword.requestFocus();
            }
        }else if (username.equals("0")) username = "";
        else{
            edtPassword.setText("");
            edtPassword.requestFocus();
        }

        edtUserid.setText(username);
    }

    /**
     * Marks "RUNNING" as "false", finishes, then kills the process, so back from this screen ends
     * the whole app rather than returning to an earlier activity.
     */
    @Override
    public void onBackPressed() {
        final SharedPreferences pref = getSharedPreferences("true", MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString("RUNNING", "false");
        editor.apply();

        finish();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * If "REMEMBER_ME" has never been written, it unchecks the box and resets the remember
     * preference to (false, "", 0). Otherwise it shows the stored flag. The key is only written
     * here when the checkbox is clicked.
     */
    public void validateRememberMe()
    {
        if(!PreferenceConnector.isKeyAvailable(this, "REMEMBER_ME"))
        {
            checkRememberMe.setChecked(false);
            secureHelper.updateRememberPref(false, "", 0);
        }
        else if(PreferenceConnector.isKeyAvailable(this, "REMEMBER_ME"))
        {
            final boolean rememberMe = PreferenceConnector.readBoolean(this, "REMEMBER_ME", false);
            checkRememberMe.setChecked(rememberMe);
        }
    }

    /**
     * With no "REMEMBER_DUE_DATE" stored, it sets a 7-day due date and stores the credentials.
     * Note that password is passed before username. With a due date present, it deletes and
     * re-stores only when the user id differs from the saved USERNAME. The same user with a due
     * date already set leaves the stored credentials as they are.
     */
    private void rememberMe(final String username, final String password) {
        final String sDueDate = PreferenceConnector.readString(LoginActivity.this,
                "REMEMBER_DUE_DATE",
                "");

        if ("".equals(sDueDate)) {
            secureHelper.updateRememberPref(true, secureHelper.setDueDate(7), 7);
            secureHelper.secureCredentials(password, username);
        } else {
            if (!username.equals(PreferenceConnector.readString(mContext, "USERNAME", ""))) {
                secureHelper.deleteData();
                secureHelper.updateRememberPref(true, secureHelper.setDueDate(7), 7);
                secureHelper.secureCredentials(password, username);
            }
        }
    }

    /**
     * Fingerprint results are ignored on this screen; the helper built in onCreate is used only
     * for the capability checks that show or hide the link.
     */
    @Override
    public void onFingerprintStatus(boolean success, int errorType, CharSequence text) {
    }

    @Override
    public void onFingerprintListening(boolean listen, long availableTime) {
    }

    /**
     * Routes clicks by view id among the sign-in button, the remember-me checkbox and the
     * fingerprint link.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_sign_in:

                View v = getCurrentFocus();
                // Same empty checks, loading swap and 2000 ms delayed LoginFunc as the password
                // field's Enter handler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.equals(edtUserid.getText().toString(), "") )
                        loginResponseDialog(getResources().getString(R.string.err_username_empty));
                    else if (Objects.equals(edtPassword.getText().toString(), ""))
                        loginResponseDialog(getResources().getString(R.string.err_password_empty));
                    else {
                        loadingLogin.setVisibility(View.VISIBLE);
                        txtConnectServer.setVisibility(View.VISIBLE);
                        layoutLogin.setVisibility(View.GONE);
                        /*ensure all input methods are hidden*/
                        if (v != null){
                            InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        new Handler().postDelayed(this::LoginFunc, 2000);
                    }
                } else if (edtUserid.getText().toString().equals("") ) {
                    loginResponseDialog(getResources().getString(R.string.err_username_empty));
                } else if (edtPassword.getText().toString().equals("")) {
                    loginResponseDialog(getResources().getString(R.string.err_password_empty));
                } else {
                    loadingLogin.setVisibility(View.VISIBLE);
                    txtConnectServer.setVisibility(View.VISIBLE);
                    layoutLogin.setVisibility(View.GONE);
                    /*ensure all input methods are hidden*/
                    if (v != null){
                        InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    new Handler().postDelayed(this::LoginFunc, 2000);
                }
                break;
            // The checkbox state is saved as soon as it is clicked, whether or not a login later
            // succeeds.
            case R.id.checkbox_remember_me:
                boolean isCheck = checkRememberMe.isChecked();
                PreferenceConnector.writeBoolean(mContext, "REMEMBER_ME", isCheck);
                break;
            // FingerPrintActivity opens only when the typed user id equals the saved USERNAME and
            // FINGERPRINT_ACTIVE is true; each failed condition shows its own toast. Example: an
            // empty field with no saved username counts as equal, so the flag check decides.
            case R.id.txt_login_fingerprint:
                final boolean isFingerActive = PreferenceConnector.readBoolean(mContext, "FINGERPRINT_ACTIVE", false);

                if(!edtUserid.getText().toString().equals(PreferenceConnector.readString(mContext, "USERNAME", "")))
                    Toast.makeText(mContext, "Please login and activate fingerprint feature from account settings first", Toast.LENGTH_SHORT).show();
                else if(!isFingerActive)
                    Toast.makeText(mContext, "Please activate fingerprint feature from account settings", Toast.LENGTH_SHORT).show();
                else startActivity(new Intent(this, FingerPrintActivity.class));
                break;
        }
    }

    /**
     * Fetches the endpoint JSON with a GET to the host path shown. It returns the parsed object,
     * or null on an I/O or JSON parse failure. Try-with-resources closes the response.
     */
    private static class getUrl extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            JSONObject jsonObj = null;

            Request request = new Request.Builder()
                    .url(Connection.host() + "/auth/endpoint_url.php?id=54")
                    .build();

            try (Response response = client.newCall(request).execute()) {
                jsonObj = new JSONObject(response.body().string());

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return jsonObj;
        }

        /**
         * Does nothing beyond super; onCreate takes the result through get() instead.
         */
        @Override
        public void onPostExecute(JSONObject res) {
            super.onPostExecute(res);
        }
    }
}
