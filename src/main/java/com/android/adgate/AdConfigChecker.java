/*
 * Fetches a remote text page with HttpURLConnection and reports whether it holds an "=on" entry
 * for a key built from two strings. cmp and cmp_updata differ only in the page they read. Both
 * pass the response stream to readInputStream and decode the bytes, and both return false on any
 * connection or read failure.
 */
package com.android.adgate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdConfigChecker {

	public static boolean cmp(String baoname,String vname) {
		boolean tag = false;
		String url = "http://config-host.example/emuapk/nds_ad.htm";
		URL configUrl;
		String htm;
		try {
			configUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) configUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			InputStream inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			// The bytes are decoded with the platform default charset.
			htm = new String(data);
		} catch (Exception e) {
			return false;
		}
		// The key is baoname followed directly by vname, so "com.a" and "12" search for
		// "com.a12=on". The off check only keeps false, so a page holding both entries yields
		// true.
		if(htm.indexOf(baoname+vname+"=off")!=-1){
			tag = false;
		}
		if (htm.indexOf(baoname+vname+"=on")!=-1){
			tag = true;
		}
		return tag;
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes it and returns the
	 * whole body from memory.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while( (len=inStream.read(buffer)) !=-1 ){
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
		}
	
	public static boolean cmp_updata(String baoname,String vname) {
		boolean cmp = false;
		String url = "http://config-host.example/emu_updata/nds_adup.htm";
		URL configUrl;
		String updata_htm;
		try {
			configUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) configUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			InputStream inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			updata_htm = new String(data);
		} catch (Exception e) {
			return false;
		}
		if(updata_htm.indexOf(baoname+vname+"=off")!=-1){
			cmp = false;
		}
		if (updata_htm.indexOf(baoname+vname+"=on")!=-1){
			cmp = true;
		}
		return cmp;
	}
	
}
