package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's host Activity, which can't be had here: a plain Activity.
 */
public class UnityPlayerActivity extends Activity {
}
