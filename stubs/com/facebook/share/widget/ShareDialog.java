/*
 * Stand-in for the Facebook SDK's share dialog. Facebook is not installed here, so
 * canShow is false; only a test may let it show and have the share succeed.
 */
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	private static boolean canShow;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Fragment fragment) {
	}

	/** For tests only: Facebook is installed and shares succeed. */
	public static void setCanShowForTest(boolean show) {
		canShow = show;
	}

	public static boolean canShow(Class<?> contentType) {
		return canShow;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareLinkContent content) {
		if (callback != null) {
			callback.onSuccess(new Sharer.Result(String.valueOf(content.hashCode())));
		}
	}
}
