/*
 * A single callback through which an asynchronous user lookup delivers its result.
 */
package com.example.testdemo360.utils;

/** Hears the user that QihooUserInfoTask got, or null when it got none. */
public interface QihooUserInfoListener {
	void onGotUserInfo(QihooUserInfo userInfo);
}
