/*
 * Plays one scripted session against MainActivity: init, a login answer, then pay, share and quit,
 * printing the request Matrix recorded after each step. The steps must stay in this order because
 * share needs the login that comes before it.
 */
package com.SYREVAN.CrazyBall.Qihu360;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Unity's part, as a game would, and prints what Unity received and what the SDK
 * was asked for. Not part of the test run: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void play() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.init("GameManager");
		printRequest();
		// the player logs in on the SDK's login screen
		Matrix.lastCallback.onFinished(MainActivityTest.LOGIN);
		activity.doSdkPay("600", "100 coins", "coins100", "player", "7", "1", "42", "order-1",
				"http://localhost/notify", "level-3");
		printRequest();
		activity.doSdkShare("CrazyBall", "I beat level 3", "", "", "");
		printRequest();
		activity.doSdkQuit(false);
		printRequest();
		// Relies on the earlier login having stored a user.
		activity.onGotUserInfo(activity.mQihooUserInfo);
	}

	private static void printRequest() {
		// Throws NullPointerException if the step before sent no request, for example a share
		// refused because nobody is logged in.
		System.out.println("SDK <- " + Matrix.lastIntent.getExtras());
	}
}
