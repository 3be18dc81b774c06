/*
 * Base for the signed-in screens: onCreate sets activity_base as the layout and fills its bottom
 * bar from four preference slots, seeding them from the navigation data the first time. A tap on
 * any bar item goes to the subclass's updateWebview, and the options menu opens chat,
 * notifications and the two settings screens. Every preference read and write goes through
 * mContext, so a subclass must call setContext before super.onCreate runs. Success and error
 * messages appear as green and orange snackbars.
 */
package idn.dewa.wlb2c.dash86;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.livechatinc.inappchat.ChatWindowActivity;

import idn.dewa.wlb2c.dash86.enumCol.BottomNaviKey;
import idn.dewa.wlb2c.dash86.settingActivity.SettingAccActivity;
import idn.dewa.wlb2c.dash86.settingActivity.SettingCustomizeActivity;
import idn.dewa.wlb2c.dash86.storage.navigation.NavigationDataSource;
import idn.dewa.wlb2c.dash86.utils.PreferenceConnector;

import java.util.List;

// The screens signed-in members see: a header, their content in frame_content and the bottom navigation.
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context mContext;

    protected void setContext(Context context) {
        mContext = context;
    }

    protected void updateSharedPref(String key, String value) {
        PreferenceConnector.writeString(mContext, key, value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, because setBottomNaviMenu looks up bottom_navi in it
        // straight away.
        setContentView(R.layout.activity_base);
        setBottomNaviMenu();
    }

    // Shows the four chosen navigation items; the first four become the choice when none is chosen yet.
    protected void setBottomNaviMenu() {
        // Keys come in declared order, so keys[0] is BOTTOM_NAVI_1 and slot i gets the i-th
        // navigation name.
        BottomNaviKey[] keys = BottomNaviKey.values();
        // Only the first slot's key is checked; when it is absent, all four slots are overwritten
        // with the first four names.
        if (!PreferenceConnector.isKeyAvailable(mContext, keys[0].toString())) {
            NavigationDataSource navigationDataSource = new NavigationDataSource(mContext);
            navigationDataSource.open();
            List<String> names = navigationDataSource.getNavigationName();
            navigationDataSource.close();
            // The navigation source must return at least four names, or names.get(i) throws
            // IndexOutOfBoundsException.
            for (int i = 0; i < keys.length; i++) {
                PreferenceConnector.writeString(mContext, keys[i].toString(), names.get(i));
            }
        }

        LinearLayout bottomNavi = findViewById(R.id.bottom_navi);
        // Clearing first lets the bar be rebuilt after the slots change without showing items
        // twice.
        bottomNavi.removeAllViews();
        for (BottomNaviKey key : keys) {
            String navName = PreferenceConnector.readString(mContext, key.toString(), "");
            // A slot holding "" gets no view, so the bar can show fewer than four items.
            if (!"".equals(navName)) {
                TextView item = new TextView(mContext);
                item.setText(navName);
                item.setTextColor(getResources().getColor(R.color.white));
                item.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.mp_12), 0, getResources().getDimensionPixelOffset(R.dimen.mp_12));
                item.setGravity(Gravity.CENTER);
                item.setOnClickListener(this);
                // Width 0 with weight 1 splits the bar evenly, so three items would each take a
                // third.
                bottomNavi.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the generated items are direct children of bottom_navi; the tapped view is not
        // passed on, so updateWebview does not learn which item was chosen.
        if (v.getParent() == findViewById(R.id.bottom_navi)) {
            updateWebview();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_chat:
                startChatActivity();
                return true;
            case R.id.menu_notif:
                startActivity(new Intent(this, NotifActivity.class));
                return true;
            case R.id.menu_setting_acc:
                startActivity(new Intent(this, SettingAccActivity.class));
                return true;
            case R.id.menu_setting_customize:
                startActivity(new Intent(this, SettingCustomizeActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void startChatActivity() {
        final Intent chat = new Intent(this, ChatWindowActivity.class);
        chat.putExtra("KEY_GROUP_ID", "0");
        // The licence comes from the private "live_chat" preferences file and is "" when unset;
        // the visitor name is the stored USERNAME.
        chat.putExtra("KEY_LICENCE_NUMBER", getSharedPreferences("live_chat", MODE_PRIVATE).getString("live_chat_license", ""));
        chat.putExtra("KEY_VISITOR_NAME", PreferenceConnector.readString(mContext, "USERNAME", ""));
        startActivity(chat);
    }

    public void responseSnack(View rootView, int msgId) {
        showSnack(rootView, msgId, R.color.green);
    }

    public void responseErrSnack(View rootView, int msgId) {
        showSnack(rootView, msgId, R.color.orange);
    }

    private void showSnack(View rootView, int msgId, int colorId) {
        Snackbar snackbar = Snackbar.make(rootView, getString(msgId), Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        view.setBackgroundColor(getResources().getColor(colorId));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
        snackbar.show();
    }

    protected abstract void logout();

    protected abstract void updateWebview();
}
