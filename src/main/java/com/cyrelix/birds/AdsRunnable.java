/*
 * Fetches an ad choice from a remote config URL on whatever thread runs it and reports it through
 * an AdsListener. run() calls fetchConfig(), which builds the URL from device ID, package name,
 * version and locale, sends a GET request and reads the body as text. The first "####"-separated
 * segment is passed to onSelectAd with true; any failure passes "#" with false.
 */
package com.cyrelix.birds;

import android.content.Context;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdsRunnable implements Runnable {
	boolean testMode = true;
	Context context;
	AdsListener adl;
	String ver;
	/**
	 * String.format in fetchConfig fills the placeholders in this order: device ID, package name,
	 * version, default locale.
	 */
	public String ad_urlConfig = "https://in.adconfig.example/?id=%s&pkg=%s&v=%s&lc=%s";

	public AdsRunnable(Context ctx, AdsListener listener,String version) {
		context = ctx;
		adl = listener;
		ver=version;
	}

	public void run() {
		fetchConfig();
	}

	public String getDeviceId() {

		
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceId;
	}

	public void fetchConfig() {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// Prepare a request object
			String url=String.format(ad_urlConfig,getDeviceId(),context.getPackageName(),ver,Locale.getDefault().toString());
			HttpGet httpget = new HttpGet(url);
			// Execute the request
			HttpResponse response = httpclient.execute(httpget);
			// Get hold of the response entity
			HttpEntity entity = response.getEntity();
			// A missing body or any status other than 200 is thrown as IOException, so the catch
			// below reports failure.
			if (entity == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new IOException(response.getStatusLine().toString());

			InputStream instream = entity.getContent();
			
			String result = convertStreamToString(instream);
			// Each line gets "\n" appended when read, so a body "abc####x" yields "abc", but a
			// body "abc" yields "abc\n".
			String res[] = result.split("####");

			if (adl != null)
				adl.onSelectAd(res[0],true);  
		} catch (Exception e) {
			// A read failure makes convertStreamToString return null, so the split call throws and
			// control also ends up here.
			if (adl != null)
				adl.onSelectAd("#",false);

		} finally {
			// Runs on both success and failure, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}

		
	}
	private String convertStreamToString(InputStream is) {

		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
		try {
			while ((line = rd.readLine()) != null) {
				total.append(line + "\n");
			}
			
		} catch (IOException e) {
			return null;
		}finally{
			try {
				is.close();
			} catch (IOException e) {
				return null;
			}
					}
		return total.toString();
	}


}
