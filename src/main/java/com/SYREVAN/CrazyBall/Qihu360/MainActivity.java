/*
 * Connects a Unity game to the Qihoo 360 game-center SDK for login, payment, sharing and the quit
 * screen. Unity calls the public methods, starting with init. Each one builds an Intent for the
 * SDK's ContainerActivity and hands it to Matrix together with a callback. The callbacks report
 * back through UnityPlayer.UnitySendMessage to the GameObject named in messageHandler. The login
 * callback fills mAccessToken and mQihooUserInfo, which payment reads later. The pay callback sets
 * the static validity flags, and doSdkPay checks those flags before opening the next payment.
 */
package com.SYREVAN.CrazyBall.Qihu360;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.testdemo360.payment.QihooPayInfo;
import com.example.testdemo360.utils.ProgressUtil;
import com.example.testdemo360.utils.QihooUserInfo;
import com.example.testdemo360.utils.QihooUserInfoListener;
import com.example.testdemo360.utils.QihooUserInfoTask;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Stays null until a login result is parsed, and is copied into the pay bundle's access_token
	 * as is, even when null.
	 */
	protected String mAccessToken = null;
	/**
	 * Replaced on every login that is not cancelled, and can become null if the result lacks the
	 * nested user_me object. doSdkPay overwrites its id, and checkLoginInfo requires it to be
	 * valid.
	 */
	QihooUserInfo mQihooUserInfo;
	/**
	 * Nothing in this class sets it, so the login and pay screens open with screen_orientation
	 * false, and share gets the same value through getShareIntent.
	 */
	protected boolean isLandScape = false;
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage call. It is null until
	 * init runs.
	 */
	static String messageHandler;
	/**
	 * Cleared by mPayCallback on specific error codes and set back to true by a login that yields
	 * a token. doSdkPay refuses to open payment while either flag is false.
	 */
	protected static boolean isAccessTokenValid = true;
	protected static boolean isQTValid = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The SDK is initialised with Unity's current activity, which all later Matrix calls also
		// receive.
		Matrix.init(getActivity());

	}

	private static Activity getActivity() {
		// Returns Unity's current activity rather than this, so SDK screens and most toasts attach
		// to whatever activity Unity has in front.
		return UnityPlayer.currentActivity;
	}

	public void init(final String handler) {
		runSafelyOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Must be set before sendMessageToUnity, because every message to Unity is
				// addressed to this name.
				messageHandler = handler;
				sendMessageToUnity("Init Success:" + handler);
				// Login starts at once, so Unity gets no separate login call.
				doSdkLogin();
			}
		});
	}

	public void doSdkLogin() {
		runSafelyOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = getLoginIntent(isLandScape);
				Matrix.execute(getActivity(), intent, mLoginCallback);
			}
		});
	}

	// 启动360SDK登陆Activity
	private Intent getLoginIntent(boolean isLandScape) {
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("function_code", 257);
		intent.putExtra("screen_orientation", isLandScape);
		return intent;
	}
	// 登陆回调接口
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// Sent for every result, including a cancelled login.
			sendMessageToUnity("login_callback");
			// Parsing is skipped only for a cancel. For data that is not JSON, isCancelLogin
			// returns false, so both parsers run, log their exceptions and return null.
			if (!isCancelLogin(data)) {
				mQihooUserInfo = parseUserInfoFromLoginResult(data);
				if (mQihooUserInfo != null) {
					sendMessageToUnity("mQihooUserInfo!=null");
				} else {
					sendMessageToUnity("mQihooUserInfo==null");
				}
				mAccessToken = parseAccessTokenFromLoginResult(data);
					// The token goes to Unity even when it is null or empty. The flags are reset
					// only for a non-empty token.
					UnityPlayer.UnitySendMessage(messageHandler,
							"OnReceToken", mAccessToken);
				if (!TextUtils.isEmpty(mAccessToken)) {
					isAccessTokenValid = true;
					isQTValid = true;
				} else {
					sendMessageToUnity("get access_token failed!");
				}
				
			}
			
		}

	};

	// 获取用户信息
	private void getUserInfo(final QihooUserInfo info) {

		isAccessTokenValid = true;
		isQTValid = true;
		// If the user cancels the progress dialog, the request is cancelled. On a valid reply, the
		// id and name are copied into info and sent to Unity as two separate messages.
		final QihooUserInfoTask userInfoTask = QihooUserInfoTask.newInstance();
		final ProgressDialog progress = ProgressUtil.show(getActivity(),
				R.string.get_user_title, R.string.get_user_message,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (userInfoTask != null) {
							userInfoTask.doCancel();
						}
					}
				});
		userInfoTask.doRequest(getActivity(), mAccessToken,
				Matrix.getAppKey(getActivity()), new QihooUserInfoListener() {
					@Override
					public void onGotUserInfo(QihooUserInfo userInfo) {
						progress.dismiss();
						if (userInfo != null && userInfo.isValid()) {
							final String userID =userInfo.getId();
							final String userName = userInfo.getName();
							info.setId(userID);
							info.setName(userName);
							UnityPlayer.UnitySendMessage(messageHandler,
									"OnGetAccountID", userID);
							UnityPlayer.UnitySendMessage(messageHandler,
									"OnReceiveUserName", userName);
							
						} else {
							sendMessageToUnity("从应用服务器获取用户信息失败");
						}
					}
				});

	}
	
	public void onGotUserInfo(QihooUserInfo userInfo) {
		// userInfo must be non-null. Only the id is forwarded, under the same Unity method name
		// that getUserInfo uses.
		sendAccountIDToUnity(userInfo.getId());
	}

	private boolean isCancelLogin(String data) {
		try {
			JSONObject joRes = new JSONObject(data);
			// optInt falls back to -1 when errno is missing or not numeric. For example,
			// {"errno":0} gives false, while {} counts as a cancel and sends "qux".
			int errno = joRes.optInt("errno", -1);
			if (-1 == errno) {
				sendMessageToUnity("qux");
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	private QihooUserInfo parseUserInfoFromLoginResult(String loginRes) {
		QihooUserInfo qihooUserInfo = null;
		try {
			JSONObject joRes = new JSONObject(loginRes);
			// The path is data.user_login_res.data.accessinfo.user_me. If any level is missing,
			// getJSONObject throws, and the method returns null.
			JSONObject joData = joRes.getJSONObject("data");
			JSONObject joUserLoginRes = joData
					.getJSONObject("user_login_res");
			JSONObject joDataInner = joUserLoginRes.getJSONObject("data");
			JSONObject joaccessinfo = joDataInner.getJSONObject("accessinfo");
			JSONObject joUserMe = joaccessinfo.getJSONObject("user_me");
			qihooUserInfo = QihooUserInfo.parseUserInfo(joUserMe);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return qihooUserInfo;
	}

	private String parseAccessTokenFromLoginResult(String loginRes) {
		String accessToken = null;
		try {
			JSONObject joRes = new JSONObject(loginRes);
			JSONObject joData = joRes.getJSONObject("data");
			// Reads data.access_token. If it is missing, the exception is logged and the result
			// stays null.
			accessToken = joData.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return accessToken;
	}

	// 启动360支付Activity
	public void doSdkPay(final String moneyAmount, final String productName,
			final String productID, final String userName,
			final String userID, final String serverID, final String qihuUserID,
			final String orderID, final String callBacknotifyUri,
			final String extraInfo) {
		// Each flag check shows a toast and returns without launching anything. Only a later login
		// that yields a token sets the flags back to true.
		if (!isAccessTokenValid) {
			Toast.makeText(getActivity(), R.string.access_token_invalid,
					Toast.LENGTH_SHORT).show();
		} else if (!isQTValid) {
			Toast.makeText(getActivity(), R.string.qt_invalid,
					Toast.LENGTH_SHORT).show();
		} else {
			// The caller's qihuUserID overwrites the stored id first, because getQihooPay reads
			// the 360 user id back from mQihooUserInfo rather than taking it as an argument.
			// Without user info (no login yet) the pay goes on with no 360 user id.
			if (mQihooUserInfo != null) {
				mQihooUserInfo.setId(qihuUserID);
			}
			Intent intent = getPayIntent(moneyAmount, productName, productID,
					userName, userID, serverID, orderID, callBacknotifyUri,
					extraInfo);
			// getPayIntent puts no function_code in its bundle, so the code is added here after
			// the bundle is attached.
			intent.putExtra("function_code", 1025);
			Matrix.invokeActivity(getActivity(), intent, mPayCallback);
		}
	}

	private QihooPayInfo getQihooPay(String moneyAmount, String productName,
			String productID, String userName, String userID, String serverID,
			String orderID, String callBacknotifyUri, String extraInfo) {
		// Rate, ext2 and app name come from string resources. The other fields come from the
		// caller, and qhUserId stays null when no login info exists.
		String rate = getString(R.string.pay_rate);
		String ext2 = getString(R.string.demo_pay_app_ext2);
		String appName = getString(R.string.demo_pay_app_name);
		String qhUserId = null;
		if (null != mQihooUserInfo) {
			qhUserId = mQihooUserInfo.getId();
		}

		QihooPayInfo qihooPayInfo = new QihooPayInfo();
		qihooPayInfo.setQihooUserId(qhUserId);
		qihooPayInfo.setMoneyAmount(moneyAmount);
		qihooPayInfo.setProductName(productName);
		qihooPayInfo.setProductId(productID);
		qihooPayInfo.setAppUserName(userName);
		qihooPayInfo.setAppUserId(userID);
		qihooPayInfo.setExchangeRate(rate);
		qihooPayInfo.setNotifyUri(callBacknotifyUri);
		qihooPayInfo.setAppName(appName);
		qihooPayInfo.setAppExt1(extraInfo);
		qihooPayInfo.setAppExt2(ext2);
		qihooPayInfo.setAppOrderId(orderID);
		qihooPayInfo.setAccessToken(mAccessToken);
		return qihooPayInfo;
	}
	
	// 设定支付参数
	protected Intent getPayIntent(String moneyAmount, String productName,
			String productID, String userName, String userID, String serverID,
			String orderID, String callBacknotifyUri, String extraInfo) {

		Bundle bundle = new Bundle();
		QihooPayInfo qihooPayInfo = getQihooPay(moneyAmount, productName,
				productID, userName, userID, serverID, orderID, callBacknotifyUri,
				extraInfo);
		
		// Echoes the order id, notify URI and ext1 to Unity before the bundle is built, so the
		// values passed in can be checked there.
		sendMessageToUnity("order:" + qihooPayInfo.getAppOrderId() 
				+" NotifyUri:" +qihooPayInfo.getNotifyUri() +" ExtraInfo:" + qihooPayInfo.getAppExt1());
		/** 360SDK界面是否以横屏显示，true为横屏，false为竖屏 */
		bundle.putBoolean("screen_orientation", isLandScape);

		bundle.putString("access_token", qihooPayInfo.getAccessToken());

		/** 360账号 */
		bundle.putString("qihoo_user_id", qihooPayInfo.getQihooUserId());

		/** 支付总额 */
		bundle.putString("amount", qihooPayInfo.getMoneyAmount());

		/** 人民币兑换游戏币的比率 */
		bundle.putString("rate", qihooPayInfo.getExchangeRate());

		/** 支付货币名称 */
		bundle.putString("product_name", qihooPayInfo.getProductName());

		/** 交易类型id */
		bundle.putString("product_id", qihooPayInfo.getProductId());

		/** 通知地址 */
		bundle.putString("notify_uri", qihooPayInfo.getNotifyUri());

		/** 应用名称 */
		bundle.putString("app_name", qihooPayInfo.getAppName());

		/** 应用的用户名 */
		bundle.putString("app_user_name", qihooPayInfo.getAppUserName());

		/** 应用的用户id */
		bundle.putString("app_user_id", qihooPayInfo.getAppUserId());

		/** 订单id */
		bundle.putString("app_order_id", qihooPayInfo.getAppOrderId());

		/** 应用扩展信息1 */
		bundle.putString("app_ext_1", qihooPayInfo.getAppExt1());

		/** 应用扩展信息2 */
		bundle.putString("app_ext_2", qihooPayInfo.getAppExt2());

		// Built with an explicit ContainerActivity component, like the login and quit intents.
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// Empty or null data is ignored, with no Unity message and no toast.
			if (!TextUtils.isEmpty(data)) {
				boolean isCallbackParseOk = false;
				try {
					JSONObject json = new JSONObject(data);
					// optInt gives 0 when error_code is missing or not numeric, so such a reply is
					// treated like code 0 and marks the token valid.
					int error_code = json.optInt("error_code");
					isCallbackParseOk = true;
					// For example, 4010201 clears isAccessTokenValid, so the next doSdkPay shows
					// access_token_invalid. Codes that are not listed leave both flags unchanged.
					switch (error_code) {
					case 4009911:
						isQTValid = false;
						break;
					case 4010201:
						isAccessTokenValid = false;
						break;
					case -1:
					case -2:
					case 0:
					case 1:
						isAccessTokenValid = true;
						break;

					default:
						break;
					}
					// Every parsed code is forwarded to Unity as a decimal string, whether or not
					// it changed a flag.
					UnityPlayer.UnitySendMessage(messageHandler,
							"OnPayCallBack", "" + error_code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached only when the data is not valid JSON, because the flag is set right
				// after the parse succeeds.
				if (!isCallbackParseOk) {
					Toast.makeText(getActivity(),
							getString(R.string.data_format_error),
							Toast.LENGTH_LONG).show();
				}
			}

		}
	};

	// 启动360SDK分享Activity
	public void doSdkShare(String shareTitle, String description, String share_pic, String share_icon, String share_background) {
		// Without valid login info, checkLoginInfo shows a toast and nothing is launched. SDK
		// result text is shown as a toast.
		if (checkLoginInfo()) {
			Intent intent = getShareIntent(shareTitle, description, share_pic, share_icon, share_background, isLandScape);
			Matrix.invokeActivity(getActivity(), intent,
					new IDispatcherCallback() {

						@Override
						public void onFinished(String data) {
							if (data != null) {
								Toast.makeText(MainActivity.this, data,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	// 设定分享参数
	private Intent getShareIntent(String shareTitle, String description, String share_pic, String share_icon,
			String share_background, boolean isLandScape) {

		// Unlike the other intents, this one gets no ContainerActivity component and is handed to
		// Matrix as it is.
		Intent intent = new Intent();
		/** 调用360SDK分享功能 */
		intent.putExtra("function_code", 2069);

		/** 360SDK界面是否以横屏显示，true为横屏，false为竖屏 */
		intent.putExtra("screen_orientation", isLandScape);

		/** 360SDK界面背景 */
		if (!TextUtils.isEmpty(share_background)) {
			// The background, picture and icon extras are added only when non-empty, so the SDK
			// receives no key instead of an empty string.
			intent.putExtra("ui_background_pictrue", share_background);
		}
	

		/** 分享内容标题 */
		intent.putExtra("share_title", shareTitle);

		/** 分享内容正文 */
		intent.putExtra("share_desc", description);

		/** 分享内容图片 */
		if (!TextUtils.isEmpty(share_pic)) {
			intent.putExtra("share_pic",share_pic);
		}

		/** 游戏ICON */
		if (!TextUtils.isEmpty(share_icon)) {
			intent.putExtra("share_icon",share_icon);
		}

		return intent;
	}

	// 判断用户是否登录
	private boolean checkLoginInfo() {
		// A login that failed to parse leaves this null, and an object whose isValid() is false is
		// also rejected.
		if (mQihooUserInfo == null || !mQihooUserInfo.isValid()) {
			Toast.makeText(this, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// 启动360SDK退出界面
	public void doSdkQuit(boolean isLandScape) {
		// Uses its own orientation argument rather than the isLandScape field, and always sends an
		// empty background.
		Bundle bundle = new Bundle();

		/** 360SDK界面是否以横屏显示，true为横屏，false为竖屏 */
		bundle.putBoolean("screen_orientation", isLandScape);

		/** 360SDK界面背景 */
		bundle.putString("ui_background_pictrue", "");

		/** 调用360SDK退出功能 */
		bundle.putInt("function_code", 2050);

		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(getActivity(), intent, mQuitCallback);
	}

	// 退出回调接口
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		/** 退出数据回调 */
		@Override
		public void onFinished(String data) {
			// The quit result string is passed to Unity unchanged.
			UnityPlayer.UnitySendMessage(messageHandler,
					"OnReceQuit", data);
		}
	};

	private static void sendMessageToUnity(String message) {
		// All status and debug text goes to the handler's ShowMessage method.
		UnityPlayer.UnitySendMessage(messageHandler, "ShowMessage", message);
	}

	private static void sendAccountIDToUnity(String accountID) {
		UnityPlayer.UnitySendMessage(messageHandler, "OnGetAccountID", accountID);
	}
	
	protected static void runSafelyOnUiThread(final Runnable r) {
		// Any exception from r is turned into a ShowMessage for Unity instead of escaping on the
		// UI thread. Only init and doSdkLogin go through this wrapper.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Exception e) {
					sendMessageToUnity(e.toString());
				}
			}
		});
	}
}
