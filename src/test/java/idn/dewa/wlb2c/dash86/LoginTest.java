/*
 * Tests the login screen against the backend from BackendTest. The tests cover the version label,
 * the dialogs for empty fields and for each server answer, remember-me storage, signing in with
 * Enter, showing the password, the register page and the forgot-password chat. Every test starts
 * from launch(), and backend settings are changed only inside try/finally, because the data copy
 * is shared by all tests of the class.
 */
package idn.dewa.wlb2c.dash86;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.livechatinc.inappchat.ChatWindowActivity;

import idn.dewa.wlb2c.dash86.utils.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends BackendTest {

    // Signs in with the user id and password and checks the dialog that answers.
    private static void assertSignInDialog(LoginActivity login, String user, String password, int message) {
        signIn(login, user, password, false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The app shows the dialog message in upper case, so the expected string is upper-cased
        // before comparing.
        assertEquals(login.getString(message).toUpperCase(), shadowOf(dialog).getMessage().toString());
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void loginScreenShowsVersion() throws Exception {
        LoginActivity login = launch();
        assertEquals("Version 1.0", text(login, R.id.txt_version));
    }

    @Test
    public void emptyFieldsGiveTheirDialogs() throws Exception {
        LoginActivity login = launch();
        // Empty fields are checked one at a time: a blank user id first, then a blank password.
        assertSignInDialog(login, "", "secret1", R.string.err_username_empty);
        assertSignInDialog(login, "member1", "", R.string.err_password_empty);
    }

    @Test
    public void serverAnswersGiveTheirDialogs() throws Exception {
        LoginActivity login = launch();
        // A wrong password and an unknown user get the same invalid-login dialog; only the blocked
        // account gets its own.
        assertSignInDialog(login, "member1", "wrong", R.string.err_invalid_login);
        assertSignInDialog(login, "nobody", "secret1", R.string.err_invalid_login);
        assertSignInDialog(login, "blocked1", "secret3", R.string.err_blocked_id);
        whileSiteDown(() -> assertSignInDialog(login, "member1", "secret1", R.string.err_conn_api_login));
        try {
            // With the backend's packages setting at 55 instead of 54, the answer counts as a
            // connection failure; maintenance=true gives the maintenance dialog.
            backendSetting("packages", "55");
            assertSignInDialog(login, "member1", "secret1", R.string.err_conn_api_login);
            backendSetting("maintenance", "true");
            assertSignInDialog(login, "member1", "secret1", R.string.err_maintainance_login);
        } finally {
            // Restores the defaults so later tests in this class see a normal backend.
            backendSetting("packages", "54");
            backendSetting("maintenance", "false");
        }
        // None of the failed attempts leave the login form.
        assertTrue(login.findViewById(R.id.layout_login).isShown());
    }

    @Test
    public void signInWithRememberMeOpensBrowseAndKeepsPassword() throws Exception {
        LoginActivity login = launch();
        signIn(login, "member1", "secret1", true);
        Intent browse = shadowOf(login).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertTrue(browse.getStringExtra("loginprompt").startsWith(System.getProperty("dash86.host") + "/member.php?token="));
        assertEquals("member1", PreferenceConnector.readString(login, "USERNAME", ""));
        // Remember-me stores something under CREDENTIALS, but the plain password does not appear
        // in it.
        String stored = PreferenceConnector.readString(login, "CREDENTIALS", "");
        assertNotEquals("", stored);
        assertFalse(stored.contains("secret1"));

        // Relaunching fills in the user id and password and leaves remember-me checked.
        LoginActivity again = launch();
        assertEquals("member1", text(again, R.id.edit_userid));
        assertEquals("secret1", text(again, R.id.edit_password));
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_remember_me)).isChecked());
    }

    @Test
    public void enterOnPasswordSignsInWithoutKeepingIt() throws Exception {
        LoginActivity login = launch();
        signIn(login, "member1", "secret1", true);
        login = launch();
        ((CheckBox) login.findViewById(R.id.checkbox_remember_me)).performClick();
        EditText password = login.findViewById(R.id.edit_password);
        // Enter on the password field signs in just as the button does; because the box was
        // unchecked just before, only the user id is kept.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(2);
        assertEquals(BrowseActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        LoginActivity again = launch();
        assertEquals("member1", text(again, R.id.edit_userid));
        assertEquals("", text(again, R.id.edit_password));
    }

    @Test
    public void showPasswordShowsIt() throws Exception {
        LoginActivity login = launch();
        ((CheckBox) login.findViewById(R.id.check_show_pass)).performClick();
        // HideReturnsTransformationMethod shows the password as plain text.
        assertTrue(((EditText) login.findViewById(R.id.edit_password)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    @Test
    public void registerOpensRegisterPage() throws Exception {
        LoginActivity login = launch();
        login.findViewById(R.id.txt_register).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(System.getProperty("dash86.host") + "/register.html", browser.getStringExtra("url"));
        SingleBrowser page = Robolectric.buildActivity(SingleBrowser.class, browser).setup().get();
        // The only child of SingleBrowser's content view is its WebView, and it loads the URL from
        // the extra.
        assertEquals(browser.getStringExtra("url"), shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void forgotPasswordOpensChatWithLicenceAndUser() throws Exception {
        LoginActivity login = launch();
        // Signing in as member2 first stores that user id, which the chat then gets as its visitor
        // name.
        signIn(login, "member2", "secret2", false);
        login = launch();
        login.findViewById(R.id.txt_forget_password).performClick();
        ChatWindowActivity chat = follow(login);
        assertEquals("8123456", chat.getIntent().getStringExtra("KEY_LICENCE_NUMBER"));
        assertEquals("member2", chat.getIntent().getStringExtra("KEY_VISITOR_NAME"));
    }
}
