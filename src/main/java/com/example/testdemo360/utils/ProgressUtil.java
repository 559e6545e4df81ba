/*
 * Wraps ProgressDialog.show so that callers pass string resource ids instead of text.
 */
package com.example.testdemo360.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {
	/** Shows a cancellable progress dialog with the given title and message strings. */
	public static ProgressDialog show(Context context, int titleRes, int messageRes,
			DialogInterface.OnCancelListener listener) {
		// The first true makes the progress indeterminate; an unknown resource id makes getString
		// throw before any dialog appears.
		return ProgressDialog.show(context, context.getString(titleRes),
				context.getString(messageRes), true, true, listener);
	}
}
