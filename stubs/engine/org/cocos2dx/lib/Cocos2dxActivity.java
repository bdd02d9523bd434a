package org.cocos2dx.lib;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the Cocos2d-x engine's activity, which can't be had here: a plain FrameLayout takes
 * the place of the game's GL view, and the UI thread takes the place of the engine's GL thread.
 */
public class Cocos2dxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    public void runOnGLThread(Runnable task) {
        runOnUiThread(task);
    }
}
