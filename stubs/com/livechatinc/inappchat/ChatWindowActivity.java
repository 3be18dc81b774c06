// Stand-in for the LiveChat in-app chat window (the chat service can't be had here):
// it shows the licence and visitor name it was opened with.
package com.livechatinc.inappchat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatWindowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Live chat " + getIntent().getStringExtra("KEY_LICENCE_NUMBER")
                + "\n" + getIntent().getStringExtra("KEY_VISITOR_NAME"));
        setContentView(text);
    }
}
