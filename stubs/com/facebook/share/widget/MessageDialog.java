/*
 * Stand-in for the Facebook SDK's Messenger dialog: the same as the share dialog.
 */
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

public class MessageDialog extends ShareDialog {

	public MessageDialog(Fragment fragment) {
		super(fragment);
	}
}
