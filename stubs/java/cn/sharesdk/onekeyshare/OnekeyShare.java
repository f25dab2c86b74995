// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the one-key share GUI): show() lists
// the custom logos' labels and a few share targets in a dialog. Picking a custom one runs its
// listener; picking a target reports onComplete with a Platform of that name and the share's
// fields; the cancel button reports onCancel.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private static final int ACTION_SHARE = 9;
	private static final String[] TARGETS = { "SinaWeibo", "Wechat", "WechatMoments", "QQ", "QZone" };
	private static final String[] TARGET_LABELS = { "新浪微博", "微信好友", "微信朋友圈", "QQ", "QQ空间" };

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private final List<String> customLabels = new ArrayList<String>();
	private final List<View.OnClickListener> customListeners = new ArrayList<View.OnClickListener>();
	private PlatformActionListener callback;

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	/** 授权走网页而非客户端 SSO；这里没有授权这一步 */
	public void disableSSOWhenAuthorize() {
	}

	/**
	 * Both bitmaps are ignored and only the label becomes a dialog row, unlike ShareSDK's
	 * OnekeyShare, which shows the logo in its share panel.
	 */
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener ocListener) {
		customLabels.add(label);
		customListeners.add(ocListener);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final int custom = customLabels.size();
		String[] items = new String[custom + TARGETS.length];
		for (int i = 0; i < custom; i++) {
			items[i] = customLabels.get(i);
		}
		System.arraycopy(TARGET_LABELS, 0, items, custom, TARGETS.length);
		final AlertDialog[] dialog = new AlertDialog[1];
		dialog[0] = new AlertDialog.Builder(context)
				.setTitle("分享")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (which < custom) {
							customListeners.get(which).onClick(dialog[0].getListView());
						} else if (callback != null) {
							// Picking a target never shares and never calls onError; res holds the
							// share's own fields, where ShareSDK passes the platform's response.
							callback.onComplete(new Platform(TARGETS[which - custom]), ACTION_SHARE, params);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (callback != null) {
							callback.onCancel(null, ACTION_SHARE);
						}
					}
				})
				.create();
		dialog[0].show();
	}
}
