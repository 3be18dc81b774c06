/*
 * Reads the navigation table from EX88DB into Navigation objects, turning each stored icon path
 * into a full URL by prefixing Connection.host(). Callers must call open before reading, and close
 * releases the helper's connection.
 */
package idn.dewa.wlb2c.dash86.storage.navigation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import idn.dewa.wlb2c.dash86.Connection;
import idn.dewa.wlb2c.dash86.storage.EX88DB;

import java.util.ArrayList;
import java.util.List;

public class NavigationDataSource {

    private final EX88DB dbHelper;
    private SQLiteDatabase database;

    public NavigationDataSource(Context context) {
        dbHelper = new EX88DB(context);
    }

    public void open() {
        // getNavigation uses this field, so calling it before open throws a NullPointerException.
        database = dbHelper.getReadableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public List<Navigation> getNavigation() {
        List<Navigation> navigations = new ArrayList<>();
        // Null columns selects all columns in table order (id, name, icon), which the positional
        // getInt(0) and getString(1/2) calls rely on.
        try (Cursor cursor = database.query(EX88DB.TABLE_NAVIGATION, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                navigations.add(new Navigation(cursor.getInt(0), cursor.getString(1),
                        Connection.host() + cursor.getString(2)));
            }
        }
        return navigations;
    }

    public List<String> getNavigationName() {
        List<String> names = new ArrayList<>();
        // Runs a fresh query on each call rather than caching.
        for (Navigation navigation : getNavigation()) {
            names.add(navigation.getName());
        }
        return names;
    }
}
