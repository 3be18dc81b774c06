/*
 * Lets the user choose which navigation entries fill the BottomNaviKey preference slots used by
 * the bottom navigation bar. onCreate loads the entries from NavigationDataSource and builds one
 * row per entry, each with an icon, an upper-case name and a switch, chained vertically in a
 * ConstraintLayout. It then ticks the switches of the entries already stored in a slot. Each
 * switch tap goes through procedSwitch, which writes or clears a slot with setPrefValue and
 * adjusts bottomNaviActive. Leaving by the back arrow or the back key is refused until that count
 * equals the number of BottomNaviKey values.
 */
package idn.dewa.wlb2c.dash86.settingActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.ahmadrosid.svgloader.SvgLoader;

import idn.dewa.wlb2c.dash86.BaseActivity;
import idn.dewa.wlb2c.dash86.NotifActivity;
import idn.dewa.wlb2c.dash86.R;
import idn.dewa.wlb2c.dash86.enumCol.BottomNaviKey;
import idn.dewa.wlb2c.dash86.storage.navigation.Navigation;
import idn.dewa.wlb2c.dash86.storage.navigation.NavigationDataSource;
import idn.dewa.wlb2c.dash86.utils.PreferenceConnector;

import java.util.List;

public class SettingCustomizeActivity extends BaseActivity implements View.OnClickListener {

    private static final String                     TAG = SettingCustomizeActivity.class.getName();

    /**
     * Assigned in onCreate and used by every helper below for preferences, the data source and new
     * views.
     */
    private Context                                 mContext;

    private LinearLayout                            toolbar;
    private TextView                                txtHeaderTitle;
    private ImageView                               btnBack;
    private ConstraintLayout                        parentLayout;

    /**
     * Set in onCreate to the number of non-empty slots, then moved by one on each switch change
     * that procedSwitch accepts.
     */
    private int bottomNaviActive;
    private int bottomNaviSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContext(this);
        mContext = this;
        updateSharedPref("ACTIVITY", getClass().getSimpleName());
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.activity_settings_customize, frameLayout);

        toolbar                         = findViewById(R.id.toolbar_main);
        txtHeaderTitle                  = findViewById(R.id.txt_header_title);
        parentLayout                    = findViewById(R.id.layout_constraint);
        btnBack                         = findViewById(R.id.img_back);

        // Target count for leaving the screen; both back handlers compare bottomNaviActive against
        // it.
        bottomNaviSize                  = BottomNaviKey.values().length;
        bottomNaviActive                = 0;

        NavigationDataSource navigationDataSource = new NavigationDataSource(mContext);
        navigationDataSource.open();
        List<Navigation> navis = navigationDataSource.getNavigation();
        navigationDataSource.close();

        // The rows must exist before the slot pass below, because that pass finds them by tag.
        for (int i=0; i<navis.size(); i++) {
            setViewItem(parentLayout, navis.get(i));
        }


        txtHeaderTitle.setText(getString(R.string.header_customize));
        btnBack.setOnClickListener(this);

        // Each non-empty slot ticks its entry's switch and adds one to the counter. setChecked
        // does not fire the switch's click listener, so procedSwitch does not run here.
        for (BottomNaviKey key: BottomNaviKey.values()) {
            String navName = PreferenceConnector.readString(mContext, key.toString(), "");
            if (!"".equals(navName)) {
                setSwitchButton(navName, parentLayout);
                bottomNaviActive++;
            }
        }

        // FIRST_OPEN is cleared here and set again in onPause.
        if (isFirstRun()) {
            PreferenceConnector.writeBoolean(mContext, "FIRST_OPEN", false);
        }
    }

    /**
     * Adds one row to parentLayout and reapplies the cloned constraints. View ids are the
     * navigation id plus a fixed offset per kind (100 icon, 200 row, 300 text, 400 switch), so
     * neighbouring rows can be found by id arithmetic.
     */
    private void setViewItem(ConstraintLayout parentLayout, Navigation navi) {
        final ConstraintSet constraintSet      = new ConstraintSet();
        final Guideline guideImg        = findViewById(R.id.guide_img_scroll);
        final Guideline guideLayout     = findViewById(R.id.guide_layout_scroll);
        int id = navi.getId();

        ImageView imageView = createImgView(navi);
        parentLayout.addView(imageView);

        RelativeLayout childLayout = createChildLayout(navi);
        parentLayout.addView(childLayout);

        TextView txtView = createTxtView(navi);
        RelativeLayout.LayoutParams rlayoutTxtView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlayoutTxtView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        rlayoutTxtView.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        childLayout.addView(txtView, rlayoutTxtView);

        Switch swtch = createSwtch(navi);
        RelativeLayout.LayoutParams rlayoutSwitch = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlayoutSwitch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rlayoutSwitch.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        childLayout.addView(swtch, rlayoutSwitch);

        // Set constraint
        constraintSet.clone(parentLayout);

        // Guideline
        constraintSet.connect(imageView.getId(), ConstraintSet.TOP, childLayout.getId(), ConstraintSet.TOP);
        constraintSet.connect(imageView.getId(), ConstraintSet.BOTTOM, childLayout.getId(), ConstraintSet.BOTTOM);
        // The icon spans its row's height and is centred horizontally on guide_img_scroll.
        constraintSet.connect(imageView.getId(), ConstraintSet.LEFT, guideImg.getId(), ConstraintSet.LEFT);
        constraintSet.connect(imageView.getId(), ConstraintSet.RIGHT, guideImg.getId(), ConstraintSet.RIGHT);

        // Rows chain by id: for navigation id 3, row 203 is placed under row 202, the row of id 2.
        // Id 1 pins to the parent's top, and ids below 1 get no top constraint. This works only
        // when the ids run 1, 2, 3 with no gaps.
        if (id > 1) {
            constraintSet.connect(childLayout.getId(), ConstraintSet.TOP, childLayout.getId() - 1, ConstraintSet.BOTTOM);
        } else if (id == 1) {
            constraintSet.connect(childLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        }

        // Rows run from guide_layout_scroll to the parent's right edge; createChildLayout gives
        // them a MATCH_CONSTRAINT width so these two ends set it.
        constraintSet.connect(childLayout.getId(), ConstraintSet.LEFT, guideLayout.getId(), ConstraintSet.LEFT);
        constraintSet.connect(childLayout.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

        constraintSet.applyTo(parentLayout);
    }

    private ImageView createImgView(Navigation navigation) {
        ImageView imageView = new ImageView(mContext);
        imageView.setId(navigation.getId() + 100);

        SvgLoader.pluck()
                .with(this)
                .setPlaceHolder(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
                .load(navigation.getIconUrl(), imageView);

        // The size is 64 by 64 raw pixels, not scaled for density; the launcher icon shows until
        // the SVG from getIconUrl has loaded.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(64, 64);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    private RelativeLayout createChildLayout(Navigation navigation) {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout childLayout = new RelativeLayout(mContext);
        childLayout.setId(navigation.getId() + 200);
        childLayout.setTag("layout_" + navigation.getName());
        // Every row after the first gets an mp_4 top margin, so the first row sits flush at the
        // top.
        if (navigation.getId() > 1) {
            layoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.mp_4), 0,  0);
        }
        childLayout.setLayoutParams(layoutParams);
        childLayout.setBackground(getResources().getDrawable(R.drawable.bg_white_border_bottom_light_gray));

        int paddingVer = getResources().getDimensionPixelOffset(R.dimen.mp_12);
        childLayout.setPadding(0, paddingVer,0, paddingVer);
        return childLayout;
    }

    private TextView createTxtView(Navigation navigation) {
        TextView txtView = new TextView(mContext);
        txtView.setId(navigation.getId() + 300);
        txtView.setTag("txtView_"+navigation.getName());
        txtView.setAllCaps(true);
        txtView.setText(navigation.getName());

        return txtView;
    }

    private Switch createSwtch(Navigation navigation) {
        Switch swtch = new Switch(mContext);
        swtch.setId(navigation.getId() + 400);
        swtch.setTag("switch_" + navigation.getName());
        // Only user taps reach procedSwitch, which may undo the change right away.
        swtch.setOnClickListener(view -> {
            procedSwitch(swtch.isChecked(), navigation.getName(), swtch);
        });

        return swtch;
    }

    /**
     * Returns the last RelativeLayout child whose tag contains the given text, or a new layout
     * that is not attached when nothing matches. The check uses contains, not equals.
     */
    private RelativeLayout getLayoutByTag(ViewGroup parentLayout, String tag) {
        final int count = parentLayout.getChildCount();

        RelativeLayout targetLayout = new RelativeLayout(mContext);
        for (int i = 0; i < count; ++i) {
            final View child = parentLayout.getChildAt(i);
            if (child instanceof RelativeLayout) {
                String tagName = child.getTag().toString();
                if (tagName != null && tagName.contains(tag)) {
                    targetLayout = (RelativeLayout) child;
                }
            }
        }
        return targetLayout;
    }

    /**
     * Returns the last Switch among the direct children, or a new Switch that is not attached, so
     * checking it changes nothing on screen.
     */
    private Switch getChildSwitch(ViewGroup parentLayout) {
        final int count = parentLayout.getChildCount();

        Switch targetSwitch = new Switch(mContext);
        for (int i = 0; i < count; ++i) {
            final View child = parentLayout.getChildAt(i);
            if (child instanceof Switch) {
                targetSwitch = (Switch) child;
            }
        }

        return targetSwitch;
    }

    /**
     * The switch is ticked only when navItem equals a name from the data source; the rows are then
     * found through their tags.
     */
    private void setSwitchButton(String navItem, ViewGroup parentLayout) {
        List<String> navList;
        NavigationDataSource navigationDataSource = new NavigationDataSource(mContext);
        navigationDataSource.open();
        navList = navigationDataSource.getNavigationName();
        navigationDataSource.close();
        for (int i = 0; i < navList.size(); i++) {
            if (navItem.equals(navList.get(i))) {
                RelativeLayout rl = getLayoutByTag(parentLayout, navItem);
                Switch btnSwitch = getChildSwitch(rl);
                btnSwitch.setChecked(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_chat: {
                startChatActivity();
                return true;
            }
            case R.id.menu_notif: {
                Intent intent = new Intent(this, NotifActivity.class);
                startActivity(intent);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.img_back) {
            // The back arrow closes the screen only when the filled-slot count matches the number
            // of BottomNaviKey values.
            if (bottomNaviActive != bottomNaviSize) {
                Toast.makeText(mContext, "Please select four  items!", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }

        super.onClick(v);
    }

    /**
     * A turn-on is undone when the item already sits in a slot, or when no slot is empty, unless
     * FIRST_OPEN is set. A turn-on with a free slot fills the first empty slot and adds one. A
     * turn-off clears the item's slot and subtracts one. Example: with Promo off and one slot
     * empty, turning Promo on writes it there and raises the count. A turn-on that meets none of
     * these cases stays on with no slot change.
     */
    private void procedSwitch(boolean isChecked, String navItem, Switch btnSwitch) {
        if (isChecked && isValueAvailable(navItem) && !isFirstRun()) {
            btnSwitch.setChecked(false);
        } else if (isChecked && !isValueAvailable("") && !isFirstRun()) {
            btnSwitch.setChecked(false);
        } else if (isChecked && isValueAvailable("") && !isValueAvailable(navItem)) {
            bottomNaviActive++;
            setPrefValue("", navItem);
        } else if (!isChecked) {
            bottomNaviActive--;
            setPrefValue(navItem, "");
        }
    }

    /**
     * Writes updateItem into the first slot whose value equals compareItem and stops, so at most
     * one slot changes. If nothing matches, nothing is written, but the bottom menu is redrawn
     * either way.
     */
    private void setPrefValue(final String compareItem, final String updateItem) {
        for (BottomNaviKey key: BottomNaviKey.values()) {
            String navName = PreferenceConnector.readString(mContext, key.toString(), "");
            if (compareItem.equals(navName)) {
                PreferenceConnector.writeString(mContext, key.toString(), updateItem);
                break;
            }
        }

        setBottomNaviMenu();
    }

    /**
     * A slot that was never written reads as "", so isValueAvailable("") is also true for it.
     */
    private boolean isValueAvailable(String navItem) {
        for (BottomNaviKey key: BottomNaviKey.values()) {
            String navName = PreferenceConnector.readString(mContext, key.toString(), "");
            if (navItem.equals(navName)) {
                return true;
            }
        }
        return false;
    }

    private boolean isFirstRun() {
        return PreferenceConnector.readBoolean(mContext, "FIRST_OPEN", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        // Set on every pause and cleared only in onCreate, so it stays set when the screen resumes
        // without being recreated.
        PreferenceConnector.writeBoolean(mContext, "FIRST_OPEN", true);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same rule as the back arrow in onClick.
        if (bottomNaviActive != bottomNaviSize) {
            Toast.makeText(mContext, "Please select four  items!", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void logout() {

    }

    @Override
    protected void updateWebview() {

    }

}
