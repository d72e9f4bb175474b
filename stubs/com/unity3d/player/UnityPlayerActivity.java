/*
 * Stand-in for the Unity engine's UnityPlayerActivity (not the engine): an Activity that shows a
 * plain view where the game would draw.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View gameView = new View(this);
        gameView.setBackgroundColor(Color.BLACK);
        setContentView(gameView);
    }
}
