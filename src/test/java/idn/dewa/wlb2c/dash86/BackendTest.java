package idn.dewa.wlb2c.dash86;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import idn.dewa.wlb2c.dash86.settingActivity.SettingAccActivity;

// Runs the app against the backend stand-in, started on a copy of its data.
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /**
     * Shared by all tests in a class, so a test that changes the data files or settings changes
     * them for the tests after it.
     */
    static Backend backend;
    static Path data;

    @BeforeClass
    public static void startBackend() throws IOException {
        // A fresh temporary copy, so tests can rewrite users.txt and backend.properties without
        // touching the files under stubs.
        data = Files.createTempDirectory("dash86");
        Path source = Paths.get("stubs/backend/data");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk lists a directory before its contents, so each directory exists before
            // its files are copied; the root maps onto the empty temp directory itself, which
            // REPLACE_EXISTING allows.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        backend = new Backend(data);
        // Must be set before any activity starts, since the tests expect the app's addresses to
        // begin with this host.
        System.setProperty("dash86.host", "http://127.0.0.1:" + backend.start(0));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Reads the file, changes one key and writes it back, so the other settings keep their values.
     */
    static void backendSetting(String key, String value) throws IOException {
        Properties settings = new Properties();
        Path file = data.resolve("backend.properties");
        try (Reader reader = Files.newBufferedReader(file)) {
            settings.load(reader);
        }
        settings.setProperty(key, value);
        try (Writer writer = Files.newBufferedWriter(file)) {
            settings.store(writer, null);
        }
    }

    interface Step {
        void run() throws Exception;
    }

    // Takes the step with the app pointed at a loopback port where nothing listens, as when the site is down.
    static void whileSiteDown(Step step) throws Exception {
        String host = System.getProperty("dash86.host");
        // Binding a free loopback port and closing it at once leaves an address where nothing
        // listens.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("dash86.host", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // The finally puts the real address back even when the step throws, so later steps reach
        // the backend again.
        try {
            step.run();
        } finally {
            System.setProperty("dash86.host", host);
        }
    }

    // Opens the activity that the given one started last, as Android would.
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        // There must be a started activity with an explicit component; each call takes that intent
        // off the queue.
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        // setup runs create, start, resume and visible, so the returned screen is laid out and can
        // be clicked.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    // Starts the app from the launcher and follows it to its first screen.
    static <T extends Activity> T launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // MainActivity picks the first screen: the tests expect LoginActivity with a network and
        // ErrorActivity without one.
        return follow(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
    }

    static void idle(long seconds) {
        // Moves the main looper's clock forward, running the tasks that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // Types the user id and password on the login screen, sets remember-me and taps sign in.
    static void signIn(LoginActivity login, String user, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.edit_userid)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        android.widget.CheckBox rememberMe = login.findViewById(R.id.checkbox_remember_me);
        // Clicks only when the state differs, since a click toggles the box.
        if (rememberMe.isChecked() != remember) rememberMe.performClick();
        login.findViewById(R.id.btn_sign_in).performClick();
        // Two seconds of looper time for the sign-in answer to arrive and be shown.
        idle(2);
    }

    // A device with fingerprint hardware, with or without an enrolled finger.
    static ShadowFingerprintManager fingerprintDevice(boolean enrolled) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager device = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        device.setIsHardwareDetected(true);
        // 1 gives one enrolled finger and 0 none, so the device reports an enrolled finger exactly
        // when enrolled is true.
        device.setDefaultFingerprints(enrolled ? 1 : 0);
        return device;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    // Opens account settings, taps set fingerprint and, where the password dialog asks, enters the password.
    static SettingAccActivity setFingerprint(String password) {
        SettingAccActivity settings = Robolectric.buildActivity(SettingAccActivity.class).setup().get();
        settings.findViewById(R.id.btn_set_fingerprint).performClick();
        // Pass null when no password dialog is expected, as when the password is already
        // remembered.
        if (password != null) {
            ((EditText) latestDialog().findViewById(R.id.edit_password)).setText(password);
            latestDialog().findViewById(R.id.btn_submit).performClick();
        }
        return settings;
    }

    // The text of the snackbar that an activity's or a dialog's window shows now.
    static String snackbar(Window window) {
        // Lets the snackbar's show run before reading; the snackbar must be in this window, or
        // findViewById finds nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return ((TextView) window.findViewById(R.id.snackbar_text)).getText().toString();
    }
}
