/*
 * Drives MainActivity under Robolectric while Matrix records the last intent and callback and
 * UnityPlayer records every message. Each test plays the SDK's side by calling the recorded
 * callback, then compares the Unity messages, the recorded intent's extras or the latest toast
 * with expected values. Much of this state is static and outlives a single test, so launch resets
 * it before every test.
 */
package com.SYREVAN.CrazyBall.Qihu360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A successful login answer: errno 0, token "tok", and user id 42 named ann nested under
	 * data.user_login_res.data.accessinfo.user_me; UnityExample reuses it.
	 */
	static final String LOGIN = "{\"errno\":0,\"data\":{\"access_token\":\"tok\",\"user_login_res\":"
			+ "{\"data\":{\"accessinfo\":{\"user_me\":{\"id\":\"42\",\"name\":\"ann\"}}}}}}";

	MainActivity activity;

	@Before
	public void launch() {
		// messages is a static list, so without this it would carry over from the previous test.
		UnityPlayer.messages.clear();
		// Reset because some tests set these static flags to false.
		MainActivity.isAccessTokenValid = true;
		MainActivity.isQTValid = true;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.init("Ball");
	}

	/**
	 * Answers whatever request Matrix recorded last, so it counts as a login answer only while
	 * login is still the latest request.
	 */
	private void login(String result) {
		Matrix.lastCallback.onFinished(result);
	}

	private void pay() {
		// All ten values are distinct, so each extra checked in the pay test traces back to
		// exactly one argument.
		activity.doSdkPay("600", "coins", "p1", "bob", "u1", "s1", "q9", "o1", "http://notify", "x1");
	}

	private void assertSent(String... messages) {
		// Compares the whole list in order, so an extra or missing message fails just as a wrong
		// one does; with no arguments it asserts that nothing was sent.
		assertEquals(Arrays.asList(messages), UnityPlayer.messages);
	}

	@Test
	public void initGreetsUnityAndOpensTheLoginScreen() {
		assertSent("Ball.ShowMessage: Init Success:Ball");
		assertEquals(257, Matrix.lastIntent.getIntExtra("function_code", 0));
	}

	@Test
	public void loginKeepsTheUserAndSendsTheToken() {
		// Starting both flags false lets the final assertion show that a login with a token sets
		// them back to true.
		MainActivity.isAccessTokenValid = false;
		MainActivity.isQTValid = false;
		UnityPlayer.messages.clear();
		login(LOGIN);
		assertSent("Ball.ShowMessage: login_callback", "Ball.ShowMessage: mQihooUserInfo!=null",
				"Ball.OnReceToken: tok");
		assertEquals("ann", activity.mQihooUserInfo.getName());
		assertTrue(MainActivity.isAccessTokenValid && MainActivity.isQTValid);
	}

	@Test
	public void cancelledLoginSaysQuxAndNothingMore() {
		// A nonzero errno and an answer with no errno at all are both treated as cancelled.
		for (String result : new String[] {"{\"errno\":-1}", "{}"}) {
			UnityPlayer.messages.clear();
			login(result);
			assertSent("Ball.ShowMessage: login_callback", "Ball.ShowMessage: qux");
		}
	}

	@Test
	public void loginWithoutTokenReportsTheFailure() {
		UnityPlayer.messages.clear();
		// errno 0 but no token: OnReceToken still goes out, carrying the text null, followed by a
		// failure message.
		login("{\"errno\":0,\"data\":{}}");
		assertSent("Ball.ShowMessage: login_callback", "Ball.ShowMessage: mQihooUserInfo==null",
				"Ball.OnReceToken: null", "Ball.ShowMessage: get access_token failed!");
		pay(); // with no user info the pay still reaches the SDK
		assertEquals(1025, Matrix.lastIntent.getIntExtra("function_code", 0));
	}

	@Test
	public void payAsksTheSdkWithTheOrderAndForwardsTheAnswer() {
		login(LOGIN);
		UnityPlayer.messages.clear();
		pay();
		Intent intent = Matrix.lastIntent;
		assertEquals(1025, intent.getIntExtra("function_code", 0));
		// rate, app_name and app_ext_2 are not among pay's arguments, so these values come from
		// the activity itself.
		String[][] extras = {{"amount", "600"}, {"product_name", "coins"}, {"product_id", "p1"},
				{"app_user_name", "bob"}, {"app_user_id", "u1"}, {"app_order_id", "o1"},
				{"notify_uri", "http://notify"}, {"app_ext_1", "x1"}, {"rate", "10"},
				{"app_name", "CrazyBall"}, {"app_ext_2", "CrazyBall"}, {"qihoo_user_id", "q9"},
				{"access_token", "tok"}};
		for (String[] extra : extras) {
			assertEquals(extra[0], extra[1], intent.getStringExtra(extra[0]));
		}
		assertSent("Ball.ShowMessage: order:o1 NotifyUri:http://notify ExtraInfo:x1",
				"Ball.OnPayCallBack: -1");
		UnityPlayer.messages.clear();
		Matrix.lastCallback.onFinished("{\"error_code\":0}");
		assertSent("Ball.OnPayCallBack: 0");
	}

	@Test
	public void invalidTokenOrQtStopsTheNextPay() {
		login(LOGIN);
		pay();
		int[][] cases = {{4010201, R.string.access_token_invalid}, {4009911, R.string.qt_invalid}};
		for (int[] c : cases) {
			// Both flags are reset each round, so the block has to come from the error code
			// answered just before.
			MainActivity.isAccessTokenValid = true;
			MainActivity.isQTValid = true;
			// In the second round the blocked pay recorded nothing, so lastCallback is still the
			// first pay's.
			Matrix.lastCallback.onFinished("{\"error_code\":" + c[0] + "}");
			// Cleared so that assertNull proves the next pay sent no request.
			Matrix.lastIntent = null;
			pay();
			assertNull(Matrix.lastIntent);
			assertEquals(activity.getString(c[1]), ShadowToast.getTextOfLatestToast());
		}
		// With no error answer at all, a false flag on its own also blocks pay.
		MainActivity.isAccessTokenValid = false;
		pay();
		assertEquals(activity.getString(R.string.access_token_invalid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void malformedOrEmptyPayAnswerSendsNothing() {
		login(LOGIN);
		pay();
		UnityPlayer.messages.clear();
		// An empty answer gives no toast, while non-JSON text gives the format error; neither
		// reaches Unity.
		Matrix.lastCallback.onFinished("");
		assertNull(ShadowToast.getLatestToast());
		Matrix.lastCallback.onFinished("not json");
		assertEquals(activity.getString(R.string.data_format_error), ShadowToast.getTextOfLatestToast());
		assertSent();
	}

	@Test
	public void shareNeedsALoginThenPassesOnlyGivenPictures() {
		Matrix.lastIntent = null;
		activity.doSdkShare("t", "d", "pic", "", "bg");
		assertNull(Matrix.lastIntent);
		assertEquals("需要登录才能执行此操作", ShadowToast.getTextOfLatestToast());

		login(LOGIN);
		// The empty fourth argument is left out of the intent instead of being sent as an empty
		// extra.
		activity.doSdkShare("t", "d", "pic", "", "bg");
		Intent intent = Matrix.lastIntent;
		assertEquals(2069, intent.getIntExtra("function_code", 0));
		assertEquals("t", intent.getStringExtra("share_title"));
		assertEquals("d", intent.getStringExtra("share_desc"));
		assertEquals("pic", intent.getStringExtra("share_pic"));
		assertEquals("bg", intent.getStringExtra("ui_background_pictrue"));
		assertFalse(intent.hasExtra("share_icon"));
		// The share answer is shown verbatim as a toast.
		Matrix.lastCallback.onFinished("shared");
		assertEquals("shared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitAsksTheSdkAndForwardsTheAnswer() {
		UnityPlayer.messages.clear();
		activity.doSdkQuit(true);
		Intent intent = Matrix.lastIntent;
		assertEquals(2050, intent.getIntExtra("function_code", 0));
		assertTrue(intent.getBooleanExtra("screen_orientation", false));
		// Quit sends an empty background picture, whereas share leaves empty pictures out.
		assertEquals("", intent.getStringExtra("ui_background_pictrue"));
		// The quit answer goes to Unity as the raw string, unparsed.
		Matrix.lastCallback.onFinished("{\"which\":2}");
		assertSent("Ball.OnReceQuit: {\"which\":2}");
	}

	@Test
	public void gotUserInfoSendsTheAccountId() {
		login(LOGIN);
		UnityPlayer.messages.clear();
		// Calls onGotUserInfo directly, so no HTTP lookup runs; the id 42 comes from LOGIN.
		activity.onGotUserInfo(activity.mQihooUserInfo);
		assertSent("Ball.OnGetAccountID: 42");
	}
}
