/*
 * Stand-in for the Facebook SDK's profile: nobody is logged in unless a profile is set.
 */
package com.facebook;

public class Profile {

	private static Profile currentProfile;
	private final String id;

	public Profile(String id) {
		this.id = id;
	}

	public static Profile getCurrentProfile() {
		return currentProfile;
	}

	public static void setCurrentProfile(Profile profile) {
		currentProfile = profile;
	}

	public String getId() {
		return id;
	}
}
