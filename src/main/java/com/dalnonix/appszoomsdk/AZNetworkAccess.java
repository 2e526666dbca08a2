package com.dalnonix.appszoomsdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * HTTP access of the SDK: plain GET requests, null on any failure.
 */
class AZNetworkAccess {

	private static final int TIMEOUT_MS = 10000;

	static String getStringfromUrl(String url, Context context) {
		byte[] body = getBytesFromUrl(url);
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	static byte[] getBytesFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DalnoNix.Log("Error: HTTP " + connection.getResponseCode() + " for " + url, 3);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			DalnoNix.LogException(e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	static JSONArray getJSONArrayfromURL(String url, Context context) {
		String response = getStringfromUrl(url, context);
		if (response == null) {
			return null;
		}
		try {
			return new JSONArray(response);
		} catch (JSONException j) {
			DalnoNix.LogException(j);
			return null;
		}
	}
}
