/*
 * Shows the page named by the intent's "loginprompt" extra in a JavaScript-enabled web view added
 * to the frame_content container. onCreate sets the context and stores this activity's simple name
 * under "ACTIVITY" before the base setup runs. updateWebview reloads whatever page the view holds.
 */
package idn.dewa.wlb2c.dash86;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

// Where a sign-in lands: the member page the login prompt names, in a web view.
public class BrowseActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both calls come before super.onCreate, so the base onCreate already has this context and
        // the ACTIVITY entry.
        setContext(this);
        updateSharedPref("ACTIVITY", getClass().getSimpleName());
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // This runs after super.onCreate, because findViewById only finds frame_content once a
        // content view containing it has been set.
        FrameLayout frameLayout = findViewById(R.id.frame_content);
        frameLayout.addView(webView);
        webView.loadUrl(getIntent().getStringExtra("loginprompt"));
    }

    @Override
    protected void onResume() {
        super.setBottomNaviMenu();
        super.onResume();
    }

    @Override
    protected void logout() {

    }

    @Override
    protected void updateWebview() {
        // webView is assigned in onCreate, so a call before onCreate would fail on null.
        webView.reload();
    }
}
