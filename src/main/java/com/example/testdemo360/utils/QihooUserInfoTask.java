/*
 * Fetches user info over HTTP on a new background thread, parses the JSON body into a
 * QihooUserInfo and posts the result to the main thread. doCancel only sets a flag that the posted
 * runnable checks, so the request itself still runs to the end. Every failure becomes a null
 * result.
 */
package com.example.testdemo360.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the app server, in the background, for the user that an access token belongs to. The server
 * answers with the user as JSON: {"id": ..., "name": ...}.
 */
public class QihooUserInfoTask {
	/** The app server's address. */
	public static String APP_SERVER_USER_INFO_URL = "http://localhost:8080/user_info";

	/**
	 * volatile so that a write on one thread is seen by the posted check on the main thread; it is
	 * never cleared, so after doCancel this instance delivers nothing again.
	 */
	private volatile boolean cancelled;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	/** Hands the parsed user, or null on failure, to the listener on the main thread. */
	public void doRequest(Context context, final String accessToken, final String appKey,
			final QihooUserInfoListener listener) {
		// Bound to the main looper, so the listener runs on the main thread whichever thread calls
		// doRequest.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final QihooUserInfo userInfo = request(accessToken, appKey);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled) {
							listener.onGotUserInfo(userInfo);
						}
					}
				});
			}
		}).start();
	}

	/** Drops a pending request: its listener is not called. */
	public void doCancel() {
		cancelled = true;
	}

	private static QihooUserInfo request(String accessToken, String appKey) {
		String url = Uri.parse(APP_SERVER_USER_INFO_URL).buildUpon()
				.appendQueryParameter("access_token", accessToken)
				.appendQueryParameter("app_key", appKey).build().toString();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200 returns null without reading the body.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Reads to the end in 4096-byte chunks and decodes only once every byte is in, so
				// a multibyte character split across two reads stays whole; the body size is not
				// capped.
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				return QihooUserInfo.parseUserInfo(new JSONObject(body.toString("UTF-8")));
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
