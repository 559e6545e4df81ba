/* Stand-in for the game-centre SDK, which can't be had here: the activity its screens run in. */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
