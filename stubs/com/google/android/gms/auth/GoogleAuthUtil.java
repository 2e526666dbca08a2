/*
 * Stand-in for Google sign-in (Play services auth). Without a Google account on the
 * device there is no account id; with one, its id is derived from the account.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

	public static String getAccountId(Context context, String accountName) throws IOException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				return Integer.toHexString(account.name.hashCode());
			}
		}
		throw new IOException("No Google account " + accountName + " on this device");
	}
}
