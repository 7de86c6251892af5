/*
 * Stand-in for the live chat library's chat screen: the chat is an outside service that can't be
 * had here. It shows the licence, group and visitor name it was opened with.
 */
package com.livechatinc.inappchat;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ChatWindowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText("Live chat (stand-in)\nLicence: " + getIntent().getStringExtra("KEY_LICENCE_NUMBER")
                + "\nGroup: " + getIntent().getStringExtra("KEY_GROUP_ID")
                + "\nVisitor: " + getIntent().getStringExtra("KEY_VISITOR_NAME"));
        setContentView(text);
    }
}
