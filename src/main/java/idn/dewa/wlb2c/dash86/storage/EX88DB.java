/*
 * SQLite helper for ex88.db at schema version 1. On first creation it builds the navigation table,
 * seeding it from the navigation_items string array. It also creates one notification table per
 * username on demand, with notifTable quoting the name so any username forms a valid identifier.
 */
package idn.dewa.wlb2c.dash86.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import idn.dewa.wlb2c.dash86.R;

public class EX88DB extends SQLiteOpenHelper {

    public static final String TABLE_NAVIGATION = "navigation";
    private final Context mContext;

    public EX88DB(Context context) {
        super(context, "ex88.db", null, 1);
        mContext = context;
    }

    /**
     * Doubles embedded double quotes and wraps the result in quotes, so user ab"c maps to
     * "notif_ab""c".
     */
    public static String notifTable(String username) {
        return "\"notif_" + username.replace("\"", "\"\"") + "\"";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when ex88.db does not exist yet, so changes to
        // navigation_items reach existing installs only if the database is recreated.
        db.execSQL("CREATE TABLE " + TABLE_NAVIGATION + " (id INTEGER PRIMARY KEY, name TEXT, icon TEXT)");
        String[] names = mContext.getResources().getStringArray(R.array.navigation_items);
        for (int i = 0; i < names.length; i++) {
            ContentValues values = new ContentValues();
            // Ids start at 1 and follow array order, so names like Home, Games give rows (1, Home,
            // /icons/home.svg) and (2, Games, /icons/games.svg).
            values.put("id", i + 1);
            values.put("name", names[i]);
            values.put("icon", "/icons/" + names[i].toLowerCase() + ".svg");
            db.insert(TABLE_NAVIGATION, null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void CreateNotifDb(Context context, String username) {
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + notifTable(username)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT)");
    }
}
