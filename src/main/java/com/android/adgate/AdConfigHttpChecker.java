/*
 * Performs the same on/off lookup as AdConfigChecker, but through the Apache HttpClient API. Each
 * call builds a fresh DefaultHttpClient, reads the whole response entity as a string, and returns
 * false if execute or reading throws a protocol or I/O error.
 */
package com.android.adgate;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AdConfigHttpChecker {
	
	public static boolean cmp(String baoname, String vname) {
		boolean view = false;
		String url = "http://config-host.example/emuapk/nds_ad.htm";
		HttpGet getMethod = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();

		String htm;

		try {
			HttpResponse httpResponse = httpClient.execute(getMethod);
			HttpEntity httpEntity = httpResponse.getEntity();
			htm = EntityUtils.toString(httpEntity);
		} catch (ClientProtocolException e) {
			// Returns the initial false, so an unreachable server reads as off.
			return view;
		} catch (IOException e) {
			return view;
		}
		// Matching is a plain substring search for baoname+vname+"=on". A missing entry gives
		// false, and an "=on" entry overrides an "=off" one.
		if (htm.indexOf(baoname + vname + "=off") != -1) {
			view = false;
		}
		if (htm.indexOf(baoname + vname + "=on") != -1) {
			view = true;
		}
		return view;
	}
	
	// Looks up the on/off flag for the given package and version in the remote update list.
	public static boolean cmp_updata(String baoname,String vname){
		boolean cmp = false;
		String url = "http://config-host.example/emu_updata/nds_adup.htm";
		HttpGet getMethod = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();

		String htm;

		try {
			HttpResponse httpResponse = httpClient.execute(getMethod);
			HttpEntity httpEntity = httpResponse.getEntity();
			// EntityUtils.toString uses the entity's declared charset, falling back to ISO-8859-1
			// when none is given.
			htm = EntityUtils.toString(httpEntity);
		} catch (ClientProtocolException e) {
			return cmp;
		} catch (IOException e) {
			return cmp;
		}
		if(htm.indexOf(baoname+vname+"=off")!=-1){
			cmp = false;
		}
		if (htm.indexOf(baoname+vname+"=on")!=-1){
			cmp = true;
		}
		return cmp;
		
	}

}
