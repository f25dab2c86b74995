// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: the real one registers the app key with
// the ShareSDK service; this stand-in has no service to start or stop.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void initSDK(Context context, String appKey) {
	}

	public static void stopSDK() {
	}
}
