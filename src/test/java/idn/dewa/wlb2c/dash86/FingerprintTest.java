/*
 * Tests fingerprint login against the backend that BackendTest starts. The tests cover when the
 * login screen's fingerprint link appears or refuses, how the server check after a recognised
 * finger turns out, the messages for sensor failures, the lockout and recovery, and the warning
 * shown when no finger is enrolled. Each test arranges the device through fingerprintDevice before
 * it opens any screen, because the link's visibility and the warning depend on the hardware state
 * at launch.
 */
package idn.dewa.wlb2c.dash86;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FingerprintTest extends BackendTest {

    // Signs member1 in, turns fingerprint login on and opens it from the login screen's link.
    private static FingerPrintActivity openFingerprintLogin() throws Exception {
        // Fingerprint login is turned on only after a normal sign-in, with that user's password
        // confirmed in account settings.
        signIn(launch(), "member1", "secret1", false);
        setFingerprint("secret1");
        LoginActivity login = launch();
        login.findViewById(R.id.txt_login_fingerprint).performClick();
        return follow(login);
    }

    @Test
    public void fingerprintLinkRefusesUntilTurnedOn() throws Exception {
        // With no fingerprint hardware set up, the link is hidden.
        assertEquals(View.GONE, launch().findViewById(R.id.txt_login_fingerprint).getVisibility());
        fingerprintDevice(true);
        LoginActivity login = launch();
        assertEquals(View.VISIBLE, login.findViewById(R.id.txt_login_fingerprint).getVisibility());

        // Signing in without turning the feature on leaves the link visible but refusing.
        signIn(login, "member1", "secret1", false);
        login = launch();
        login.findViewById(R.id.txt_login_fingerprint).performClick();
        assertEquals("Please activate fingerprint feature from account settings", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edit_userid)).setText("member2");
        // When the typed user id differs from the signed-in one, the toast asks for a login first.
        login.findViewById(R.id.txt_login_fingerprint).performClick();
        assertEquals("Please login and activate fingerprint feature from account settings first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recognisedFingerSignsTheStoredUserIn() throws Exception {
        ShadowFingerprintManager device = fingerprintDevice(true);
        FingerPrintActivity fingerprint = openFingerprintLogin();
        // Rewriting users.txt in the backend's data copy changes member1's password, so the stored
        // credentials fail the server check.
        Files.write(data.resolve("users.txt"), "member1,changed,active\n".getBytes());
        device.authenticationSucceeds();
        assertEquals(fingerprint.getString(R.string.err_invalid_login).toUpperCase(), shadowOf(latestDialog()).getMessage().toString());
        // The recognised finger still triggers a server call, so an unreachable host gives the
        // connection error instead.
        whileSiteDown(device::authenticationSucceeds);
        assertEquals(fingerprint.getString(R.string.err_conn_api_login).toUpperCase(), shadowOf(latestDialog()).getMessage().toString());

        Files.write(data.resolve("users.txt"), "member1,secret1,active\n".getBytes());
        device.authenticationSucceeds();
        // After the password is restored, success opens the browse screen with a tokenised
        // member.php URL and the user id.
        BrowseActivity browse = follow(fingerprint);
        assertTrue(browse.getIntent().getStringExtra("loginprompt").contains("/member.php?token="));
        assertEquals("member1", browse.getIntent().getStringExtra("Username"));
    }

    @Test
    public void failuresGiveTheirMessagesAndLockOut() throws Exception {
        ShadowFingerprintManager device = fingerprintDevice(true);
        FingerPrintActivity fingerprint = openFingerprintLogin();
        device.authenticationFails();
        // The first failure shows the not-recognised text formatted with 4.
        assertEquals(String.format(fingerprint.getString(R.string.fingerprint_err_not_recognized), 4), snackbar(fingerprint.getWindow()));
        // The shadow has no method for help events, so its pending callback is read by reflection
        // and called directly.
        FingerprintManager.AuthenticationCallback sensor = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        sensor.onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_TOO_SLOW, "slow");
        assertEquals(fingerprint.getString(R.string.fingerprint_err_to_slow), snackbar(fingerprint.getWindow()));
        sensor.onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST, "fast");
        assertEquals(fingerprint.getString(R.string.fingerprint_err_to_fast), snackbar(fingerprint.getWindow()));

        // Four more failures make five in total, which brings the too-many-tries message and a
        // countdown.
        for (int i = 0; i < 4; i++) device.authenticationFails();
        assertEquals(fingerprint.getString(R.string.fingerprint_err_too_many_tries), snackbar(fingerprint.getWindow()));
        TextView message = fingerprint.findViewById(R.id.txt_message);
        assertEquals(String.format(fingerprint.getString(R.string.fingerprintTryIn), 0, 29), message.getText().toString());
        // After 30 seconds the scan prompt returns, and the next failure shows the count of 4
        // again.
        idle(30);
        assertEquals(fingerprint.getString(R.string.fingerprint_scan), message.getText().toString());
        device.authenticationFails();
        assertEquals(String.format(fingerprint.getString(R.string.fingerprint_err_not_recognized), 4), snackbar(fingerprint.getWindow()));
    }

    @Test
    public void noEnrolledFingerGivesTheWarning() {
        // With no enrolled finger, opening the screen shows a dialog: its settings button opens
        // security settings, and cancel closes the screen.
        fingerprintDevice(false);
        FingerPrintActivity fingerprint = Robolectric.buildActivity(FingerPrintActivity.class).setup().get();
        latestDialog().findViewById(R.id.btn_setting).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(fingerprint).getNextStartedActivity().getAction());
        latestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(fingerprint.isFinishing());
    }
}
