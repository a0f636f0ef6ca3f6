/*
 * Network helpers: doHttpUrlConnectionAction runs a GET and returns the body as text,
 * getDataSource copies a remote file to a local temp file and returns its path, and
 * getBitmapFromURL and drawable_from_url decode images straight from a URL. ASVAdManager calls
 * doHttpUrlConnectionAction both for the ad request and for the no-ad event URL. The methods share
 * no state, and each opens its own connection.
 */
package com.miveto.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helpers for HTTP requests and downloads.
 * 
 * 
 */
public class ASVConnectionUtils implements ASVConstant {

	/**
	 * This function will create a new HTTPURLconnection and takes the ad server respond. Each line of the
	 * respond is followed by a newline.
	 * 
	 * @param desiredUrl
	 *            URL to which connection has to be made.
	 * @return Server respond.
	 * @throws Exception
	 *             IOException
	 */
	public static String doHttpUrlConnectionAction(String desiredUrl) throws Exception {
		URL url = null;
		BufferedReader reader = null;
		StringBuilder stringBuilder;
		
		try {
			// create the HttpURLConnection
			try {
				// A malformed URL is printed and rethrown; ASVAdManager.init catches it and
				// reports resultCodeSERVERNOTREACHABLE.
				url = new URL(desiredUrl);
			}
			catch (Exception e) {
				e.printStackTrace();
				throw e;
			};
			try{
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// just want to do an HTTP GET here
			connection.setRequestMethod(GET);
			// give it 5 seconds to respond
			connection.setReadTimeout(5 * 1000);
			// Only the 5-second read timeout is set, so connecting uses the connection's default
			// connect timeout.
			connection.connect();
			// read the output from the server
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			stringBuilder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// A newline is appended after every line, including the last, so a body "a\nb"
				// comes back as "a\nb\n", and an empty body comes back as an empty string.
				stringBuilder.append(line + NEWLINECHAR);
			}
			return (stringBuilder.toString());
			}catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} finally {
			// The reader is null if the failure happened before the stream was opened, so only an
			// opened reader is closed; a failing close is printed rather than thrown.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		 
	}
	
	/**
	 * A path that is not an http or https URL, such as a local file path, is returned unchanged; a
	 * network URL is downloaded into a temp file and that file's absolute path is returned
	 * instead.
	 */
	public static String getDataSource(String path) throws IOException {
		String tempPath =path;
		if (URLUtil.isNetworkUrl(path)) {
			URL url= new URL(path);
			URLConnection cn = url.openConnection();
	        cn.connect();
	        InputStream stream = cn.getInputStream();
	        if (stream == null)
	            throw new RuntimeException("stream is null");
	        File temp = File.createTempFile("mediaplayertmp", "dat");
	        // The temp file is deleted only when the JVM exits, so each call leaves a new file in
	        // place until then.
	        temp.deleteOnExit();
	        tempPath= temp.getAbsolutePath();
	        FileOutputStream out = new FileOutputStream(temp);
	        byte buf[] = new byte[128];
	        try {
	            do {
	                // The copy runs in 128-byte chunks and stops when read returns -1 at the end
	                // of the stream.
	                int numread = stream.read(buf);
	                if (numread <= 0)
	                    break;
	                out.write(buf, 0, numread);
	            } while (true);
	        } finally {
	            // The output file is closed before the input stream, and a failing input close is
	            // logged, not thrown.
	            out.close();
	            try {
	                stream.close();
	            } catch (IOException ex) {
	                Log.e("", "error: " + ex.getMessage(), ex);
	            }
	        }
		}
		return tempPath;
	}
	
	/**
	 * Returns null when any IOException occurs, which includes a malformed URL, and also when
	 * BitmapFactory cannot decode the data.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap = null;
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.setRequestProperty(
	                "User-agent",
	                "Mozilla/4.0");
	        connection.connect();
	        InputStream input = connection.getInputStream();
	         myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return myBitmap;
	    }
	    
	}
	
	public static Drawable drawable_from_url(String url, String src_name)
	        throws java.net.MalformedURLException, java.io.IOException {
		// getContent is cast to an InputStream, and the stream is closed even if createFromStream
		// fails; src_name is only passed on as the drawable's source name.
		java.io.InputStream stream = (java.io.InputStream) new java.net.URL(url).getContent();
		try {
			return Drawable.createFromStream(stream, src_name);
		} finally {
			stream.close();
		}
	}
	
}
