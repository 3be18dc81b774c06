/*
 * Reads the current USERNAME from preferences and makes sure that user's notification table exists
 * in EX88DB. It then loads every stored message, newest first, into a plain one-line list that
 * fills the screen.
 */
package idn.dewa.wlb2c.dash86;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import idn.dewa.wlb2c.dash86.storage.EX88DB;
import idn.dewa.wlb2c.dash86.utils.PreferenceConnector;

import java.util.ArrayList;
import java.util.List;

// Lists the signed-in user's notifications.
public class NotifActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String username = PreferenceConnector.readString(this, "USERNAME", "");
        EX88DB db = new EX88DB(this);
        // Creating the table if missing keeps the query below from failing for a user with no
        // notifications yet. An empty USERNAME still works, against the table notif_.
        db.CreateNotifDb(getApplicationContext(), username);

        List<String> messages = new ArrayList<>();
        try (Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT message FROM " + EX88DB.notifTable(username) + " ORDER BY id DESC", null)) {
            while (cursor.moveToNext()) {
                messages.add(cursor.getString(0));
            }
        }
        // The database is closed only after the try-with-resources block has closed the cursor.
        db.close();

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages));
        setContentView(listView);
    }
}
