/*
 * Sends one HTTP request per call and turns the reply into a JSONObject. Each call builds its own
 * client through createHttpClient, reads the whole body as text, parses it, and adds the
 * "status-code" and "VTerror" entries. Any exception, including a body that is not valid JSON,
 * yields an object that holds only "status-code" 500. The client is shut down in finally, so
 * nothing is shared between calls.
 */
package com.ixranor.android.download;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequester {

	public HttpClient createHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams(); 
		// Allows 3000 ms to connect and 3000 ms between incoming data packets.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000); 
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		return new DefaultHttpClient(httpParams);
	}
	
	public JSONObject postJson(String url, JSONObject data) {
		String responseStr = "";
		JSONObject jsonObj = null;
		// Shut down once the reply is read or has failed, which also closes its stream.
		HttpClient httpClient = createHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			// With null data, the POST is sent with no body.
			if (data != null)
				post.setEntity(new StringEntity(data.toString()));
			HttpResponse response = httpClient.execute(post);
			if (response != null) {
				final int responseCode = response.getStatusLine()
						.getStatusCode();
				jsonObj = new JSONObject();
				InputStream content = response.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(content));
				String s = "";
				// readLine strips line breaks, so the lines are joined with nothing between them;
				// for example "{" and "\"a\":1}" become "{\"a\":1}".
				while ((s = buffer.readLine()) != null) {
					responseStr += s;
				}
				content.close();
				jsonObj = new JSONObject(responseStr);
				// The real HTTP status is added after parsing. A non-200 reply whose body is JSON
				// is therefore still returned with its actual code and "VTerror" set to "OK".
				jsonObj.put("status-code", responseCode);
				jsonObj.put("VTerror", "OK");
			}
			return jsonObj;
		} catch (Exception ex) {
			ex.printStackTrace();
			// A fresh object replaces anything already parsed, so callers see only status-code 500
			// after any failure.
			jsonObj = new JSONObject();
			try {
				jsonObj.put("status-code", 500);
			} catch (JSONException exc) {
				exc.printStackTrace();
			}
			return jsonObj;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Same flow as postJson but as a GET to url, with the same body reading, the same added keys
	 * and the same fallback to 500.
	 */
	public JSONObject getJson(String url, String data) {
		String responseStr = "";
		JSONObject jsonObj = null;
		HttpClient httpClient = createHttpClient();
		try {
			HttpGet get = new HttpGet(url);
			HttpResponse response = httpClient.execute(get);
			if (response != null) {
				final int responseCode = response.getStatusLine()
						.getStatusCode();
				jsonObj = new JSONObject();
				InputStream content = response.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(content));
				String s = "";
				while ((s = buffer.readLine()) != null) {
					responseStr += s;
				}
				content.close();
				jsonObj = new JSONObject(responseStr);
				jsonObj.put("status-code", responseCode);
				jsonObj.put("VTerror", "OK");
			}
			return jsonObj;
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObj = new JSONObject();
			try {
				jsonObj.put("status-code", 500);
			} catch (JSONException exc) {
				exc.printStackTrace();
			}
			return jsonObj;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
