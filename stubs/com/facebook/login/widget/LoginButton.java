/*
 * Stand-in for the Facebook SDK's login button. Facebook cannot be reached here: a tap
 * ends in onCancel, unless a test has approved the next login, which sets a profile.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

	private static boolean approveNextLogin;
	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback == null) {
					return;
				}
				if (approveNextLogin) {
					approveNextLogin = false;
					Profile.setCurrentProfile(new Profile(Integer.toHexString(System.identityHashCode(callback))));
					callback.onSuccess(new LoginResult());
				} else {
					callback.onCancel();
				}
			}
		});
	}

	/** For tests only: the next tap logs in. */
	public static void approveNextLoginForTest() {
		approveNextLogin = true;
	}

	public void setReadPermissions(String... permissions) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}
}
