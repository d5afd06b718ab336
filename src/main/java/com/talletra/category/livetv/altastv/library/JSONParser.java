/*
 * Sends a form-encoded POST and parses the whole reply body as one JSON object, returning null
 * when any step throws.
 */
package com.talletra.category.livetv.altastv.library;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * POSTs the params form-encoded to the url and returns the answer as a
	 * JSONObject, or null on any failure.
	 */
	public static JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		// One try covers connecting, writing, reading and parsing, so a network failure, an HTTP
		// error status (getInputStream throws for 4xx and 5xx) or a body that is not a JSON object
		// all give the same null.
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// Must be set before getOutputStream, which otherwise refuses to give a stream for the
			// request body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads 4096-byte chunks until read returns -1, so no Content-Length is needed.
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSONParser", "Request to " + url + " failed", e);
			return null;
		}
	}
}
