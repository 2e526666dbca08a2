/*
 * Stand-in for the Facebook SDK's link content: what the app would share.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

	private String contentTitle;
	private String contentDescription;
	private Uri contentUrl;

	public static class Builder {
		private final ShareLinkContent content = new ShareLinkContent();

		public Builder setContentTitle(String title) {
			content.contentTitle = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			content.contentDescription = description;
			return this;
		}

		public Builder setContentUrl(Uri url) {
			content.contentUrl = url;
			return this;
		}

		public ShareLinkContent build() {
			return content;
		}
	}
}
