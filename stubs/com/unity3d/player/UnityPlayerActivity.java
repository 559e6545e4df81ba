/*
 * Stand-in for Unity's player activity, which can't be had here: it only makes itself the
 * current activity that UnityPlayer hands out.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unity's own activity also creates and shows a UnityPlayer; this one doesn't.
		UnityPlayer.currentActivity = this;
	}
}
