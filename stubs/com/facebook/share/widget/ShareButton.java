/*
 * Stand-in for the Facebook SDK's share button. Facebook cannot be reached here: a tap
 * ends in onCancel, unless a test has approved the next share.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {

	private static boolean approveNextShare;
	private ShareLinkContent content;
	private FacebookCallback<Sharer.Result> callback;

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback == null) {
					return;
				}
				if (approveNextShare && content != null) {
					approveNextShare = false;
					callback.onSuccess(new Sharer.Result(String.valueOf(content.hashCode())));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	/** For tests only: the next tap shares. */
	public static void approveNextShareForTest() {
		approveNextShare = true;
	}

	public void setShareContent(ShareLinkContent content) {
		this.content = content;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}
}
