/* Stand-in for the game-centre SDK, which can't be had here: how the SDK answers a request. */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
