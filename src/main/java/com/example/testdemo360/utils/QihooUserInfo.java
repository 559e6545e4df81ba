/*
 * Holds a 360 user's id and name, built from a JSON user object by parseUserInfo and judged usable
 * only by whether the id is present.
 */
package com.example.testdemo360.utils;

import android.text.TextUtils;

import org.json.JSONObject;

/** The 360 user: id and name. */
public class QihooUserInfo {
	private String id;
	private String name;

	/** Reads id and name from a user object such as the login result's user_me. */
	public static QihooUserInfo parseUserInfo(JSONObject joUser) {
		// A null joUser throws NullPointerException at the first optString.
		QihooUserInfo info = new QihooUserInfo();
		// optString gives an empty string when the key is missing, so parsing never fails on a
		// missing field.
		info.setId(joUser.optString("id"));
		info.setName(joUser.optString("name"));
		return info;
	}

	public boolean isValid() {
		// isEmpty treats null and "" alike, so both a fresh object and one parsed without an id
		// are invalid.
		return !TextUtils.isEmpty(id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
