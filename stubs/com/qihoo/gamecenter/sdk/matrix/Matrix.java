/*
 * Stand-in for the game-centre SDK, a sign-in and billing service that can't be had here. It keeps
 * the last request's intent and callback, so that whoever plays the SDK's screens can read the
 * extras and answer through the callback. It signs nobody in by itself, and answers a pay request
 * at once as not paid.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	public static final int FUNCTION_PAY = 1025;
	/** The manifest's application meta-data that holds the app key. */
	public static final String APP_KEY = "game_center_app_key";

	public static Intent lastIntent;
	public static IDispatcherCallback lastCallback;

	public static void init(Activity activity) {
		lastIntent = null;
		lastCallback = null;
	}

	public static void execute(Activity activity, Intent intent, IDispatcherCallback callback) {
		lastIntent = intent;
		lastCallback = callback;
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		execute(null, intent, callback);
		if (intent.getIntExtra("function_code", 0) == FUNCTION_PAY) {
			callback.onFinished("{\"error_code\":-1,\"error_msg\":\"not paid\"}");
		}
	}

	public static String getAppKey(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(APP_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
