/*
 * Stand-in for the Unity player, which can't be had here. It only carries messages: each one is
 * printed and kept in order, so that whoever plays Unity's part can read them.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	/** Every message sent so far, as "gameObject.method: message". */
	public static final List<String> messages = new ArrayList<String>();

	/**
	 * Only records the line; Unity itself calls the named method on the game object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + ": " + message;
		System.out.println("Unity <- " + line);
		messages.add(line);
	}
}
