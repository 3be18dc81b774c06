/*
 * Tests the signed-in screens reached from the browse screen's menu: chat, notifications, account
 * settings and bottom-bar customising. fromBrowseMenu signs member1 in and follows each started
 * activity, so every test runs on real screens that share the backend and preferences. The account
 * tests confirm a password dialog against the server before remember-password or fingerprint is
 * turned on. The customize test checks that the screen enforces exactly four bottom-bar items.
 */
package idn.dewa.wlb2c.dash86;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.livechatinc.inappchat.ChatWindowActivity;

import idn.dewa.wlb2c.dash86.settingActivity.SettingAccActivity;
import idn.dewa.wlb2c.dash86.settingActivity.SettingCustomizeActivity;
import idn.dewa.wlb2c.dash86.storage.EX88DB;
import idn.dewa.wlb2c.dash86.utils.PreferenceConnector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends BackendTest {

    // Signs member1 in and opens the screen that the browse screen's menu item leads to.
    private static <T extends android.app.Activity> T fromBrowseMenu(int menuItem) throws Exception {
        LoginActivity login = launch();
        signIn(login, "member1", "secret1", false);
        BrowseActivity browse = follow(login);
        // The click runs the activity's options-item handler, and follow then opens whatever
        // screen it started.
        shadowOf(browse).clickMenuItem(menuItem);
        return follow(browse);
    }

    private static List<String> bottomBar(android.app.Activity activity) {
        List<String> items = new ArrayList<>();
        ViewGroup bar = activity.findViewById(R.id.bottom_navi);
        // The bar's children are the item TextViews in slot order.
        for (int i = 0; i < bar.getChildCount(); i++) items.add(((TextView) bar.getChildAt(i)).getText().toString());
        return items;
    }

    private static void enterPassword(String password) {
        ((EditText) latestDialog().findViewById(R.id.edit_password)).setText(password);
        latestDialog().findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void menuOpensChatAndNotifications() throws Exception {
        ChatWindowActivity chat = fromBrowseMenu(R.id.menu_chat);
        assertEquals("8123456", chat.getIntent().getStringExtra("KEY_LICENCE_NUMBER"));
        assertEquals("member1", chat.getIntent().getStringExtra("KEY_VISITOR_NAME"));

        // Notifications are kept in a table per user, so member1's table is created and given a
        // single row before the screen opens.
        EX88DB db = new EX88DB(chat);
        db.CreateNotifDb(chat, "member1");
        db.getWritableDatabase().execSQL("INSERT INTO " + EX88DB.notifTable("member1") + " (message) VALUES ('Deposit received')");
        db.close();
        NotifActivity notif = fromBrowseMenu(R.id.menu_notif);
        ListView list = (ListView) ((ViewGroup) notif.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Deposit received", list.getAdapter().getItem(0));
    }

    @Test
    public void rememberPasswordAsksAndChecksIt() throws Exception {
        SettingAccActivity settings = fromBrowseMenu(R.id.menu_setting_acc);
        Switch remember = settings.findViewById(R.id.swtch_remember_pass);
        // Turning remember-password on opens a password dialog; empty and wrong passwords and an
        // unreachable server each show their snackbar inside the dialog.
        remember.performClick();
        AlertDialog dialog = latestDialog();
        enterPassword("");
        assertEquals(settings.getString(R.string.err_password_empty), snackbar(dialog.getWindow()));
        enterPassword("wrong");
        assertEquals(settings.getString(R.string.err_invalid_login), snackbar(dialog.getWindow()));
        whileSiteDown(() -> enterPassword("secret1"));
        assertEquals(settings.getString(R.string.err_conn_api_login), snackbar(dialog.getWindow()));
        enterPassword("secret1");
        // The correct password shows success on the settings screen and makes the login screen
        // fill in the password.
        assertEquals(settings.getString(R.string.dialog_success), snackbar(settings.getWindow()));
        assertEquals("secret1", ((TextView) launch().findViewById(R.id.edit_password)).getText().toString());

        // A second click keeps the switch on and points to the delete link, which turns it off and
        // clears the saved password.
        remember.performClick();
        assertTrue(remember.isChecked());
        assertEquals(settings.getString(R.string.settings_acc_err_delete_pass), snackbar(settings.getWindow()));
        settings.findViewById(R.id.txt_delete_password).performClick();
        assertFalse(remember.isChecked());
        assertEquals("", ((TextView) launch().findViewById(R.id.edit_password)).getText().toString());
        settings.findViewById(R.id.img_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void setAndDeleteFingerprint() throws Exception {
        // Without an enrolled finger, set fingerprint offers the system settings and leaves
        // FINGERPRINT_ACTIVE false.
        fingerprintDevice(false);
        SettingAccActivity settings = fromBrowseMenu(R.id.menu_setting_acc);
        settings.findViewById(R.id.btn_set_fingerprint).performClick();
        assertTrue(latestDialog().findViewById(R.id.btn_setting).isShown());
        assertFalse(PreferenceConnector.readBoolean(settings, "FINGERPRINT_ACTIVE", false));

        fingerprintDevice(true);
        setFingerprint("secret1");
        assertTrue(PreferenceConnector.readBoolean(settings, "FINGERPRINT_ACTIVE", false));
        settings.findViewById(R.id.txt_delete_fingerprint).performClick();
        assertFalse(PreferenceConnector.readBoolean(settings, "FINGERPRINT_ACTIVE", false));

        settings.findViewById(R.id.swtch_remember_pass).performClick();
        // Once the password is saved, setting the fingerprint opens no new dialog and still turns
        // the flag on.
        enterPassword("secret1");
        AlertDialog rememberDialog = latestDialog();
        setFingerprint(null);
        assertEquals(rememberDialog, latestDialog());
        assertTrue(PreferenceConnector.readBoolean(settings, "FINGERPRINT_ACTIVE", false));
    }

    @Test
    public void customizeKeepsFourItems() throws Exception {
        SettingCustomizeActivity customize = fromBrowseMenu(R.id.menu_setting_customize);
        ViewGroup rows = customize.findViewById(R.id.layout_constraint);
        List<String> names = new ArrayList<>();
        for (String name : customize.getResources().getStringArray(R.array.navigation_items)) {
            names.add(name);
            Switch swtch = rows.findViewWithTag("switch_" + name);
            // Only the first four items of navigation_items start switched on, and the bar shows
            // those same four.
            assertEquals(names.size() <= 4, swtch.isChecked());
        }
        assertEquals(names.subList(0, 4), bottomBar(customize));
        // Waits up to 50 rounds of 100 ms, running the main looper each time, until the view with
        // id 106 holds a PictureDrawable.
        for (int i = 0; i < 50 && !(((ImageView) rows.findViewById(106)).getDrawable() instanceof PictureDrawable); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(((ImageView) rows.findViewById(106)).getDrawable() instanceof PictureDrawable);

        ((Switch) rows.findViewWithTag("switch_Home")).performClick();
        customize.findViewById(R.id.img_back).performClick();
        assertEquals("Please select four  items!", ShadowToast.getTextOfLatestToast());
        assertFalse(customize.isFinishing());
        ((Switch) rows.findViewWithTag("switch_History")).performClick();
        // The newly switched-on History fills the slot Home left, so it shows first.
        assertEquals(List.of("History", "Deposit", "Withdraw", "Promo"), bottomBar(customize));
        Switch fifth = rows.findViewWithTag("switch_Contact");
        // A fifth item is switched back off and the bar does not change.
        fifth.performClick();
        assertFalse(fifth.isChecked());
        assertEquals(List.of("History", "Deposit", "Withdraw", "Promo"), bottomBar(customize));
        customize.findViewById(R.id.img_back).performClick();
        assertTrue(customize.isFinishing());
        // With the first slot blank, clicking Home on the reopened screen leaves a set that back
        // accepts, and the screen closes.
        PreferenceConnector.writeString(customize, "BOTTOM_NAVI_1", "");
        customize = Robolectric.buildActivity(SettingCustomizeActivity.class).setup().get();
        ((Switch) customize.findViewById(R.id.layout_constraint).findViewWithTag("switch_Home")).performClick();
        customize.findViewById(R.id.img_back).performClick();
        assertTrue(customize.isFinishing());
    }
}
