/*
 * Robolectric tests of how the app starts. The first test draws the screen the launcher opens into
 * a PNG under target and checks that the login layout shows. The second clears the active network
 * and expects an ErrorActivity with the no-internet message. The third checks the error screen's
 * message for an ERROR extra of SERVER and for an intent with no extras.
 */
package idn.dewa.wlb2c.dash86;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric really render views, so drawing the decor view puts
 * actual pixels into the bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends BackendTest {

    // Also the start command: saves a picture of the screen the launcher opens.
    @Test
    public void launcherOpensLoginScreen() throws Exception {
        LoginActivity login = launch();
        View root = login.getWindow().getDecorView();
        // The decor view's laid-out size gives the bitmap's size, and createBitmap throws if
        // either side is zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder does not exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
        assertTrue(login.findViewById(R.id.layout_login).isShown());
    }

    @Test
    public void noNetworkOpensErrorScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network set, getActiveNetworkInfo returns null, and in that case the test
        // expects launch() to give an ErrorActivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        ErrorActivity error = launch();
        assertEquals("TIDAK BISA TERHUBUNG KE INTERNET", ((TextView) error.findViewById(R.id.error_message)).getText().toString());
    }

    @Test
    public void errorScreenTellsOtherErrorsAndNoExtras() {
        Intent other = new Intent().putExtra("ERROR", "SERVER");
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, other).setup().get();
        assertEquals("202 FAILED TO CONNECT", ((TextView) error.findViewById(R.id.error_message)).getText().toString());
        // Built without an intent, the activity gets a default one with no ERROR extra, and that
        // case is expected to show the 201 message.
        error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        assertEquals("201 FAILED TO CONNECT", ((TextView) error.findViewById(R.id.error_message)).getText().toString());
    }
}
