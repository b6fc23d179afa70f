/*
 * Its whole content is one TextView with fixed text, which FirstLaunch reads back as child 0 of
 * android.R.id.content.
 */
package com.lorsadex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The example game's own activity, which ChituPrivacyActivity starts at the end of the launch flow.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("游戏已启动");
        setContentView(text);
    }
}
