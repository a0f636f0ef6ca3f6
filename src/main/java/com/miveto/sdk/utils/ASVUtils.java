package com.miveto.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class will contain all the common utility function for MiveTo SDK
 *
 */

public class ASVUtils implements ASVConstant {

	public static final String escapeUserAgent(Context ctx)
	{
		String userAgent = null;
		WebView webView = new WebView(ctx);
		userAgent = webView.getSettings().getUserAgentString();
		webView.setVisibility(View.GONE);
		
		// Creating a WebView must happen on the UI thread, so every caller of this method,
		// including EventURLType, runs there. No pattern below matches '%', so the inserted
		// escapes are never escaped again.
		Pattern p = Pattern.compile(SLASH,Pattern.CASE_INSENSITIVE);  // replaces a string
		userAgent = p.matcher(userAgent).replaceAll("%2F"); // With a string

		p = Pattern.compile(SPACE,Pattern.CASE_INSENSITIVE);  // replaces a string
		userAgent = p.matcher(userAgent).replaceAll("%20"); // With a string

		p = Pattern.compile(SEMICOLON,Pattern.CASE_INSENSITIVE);  // replaces a string
		userAgent = p.matcher(userAgent).replaceAll("%3B"); // With a string

		p = Pattern.compile(COMMA,Pattern.CASE_INSENSITIVE);  // replaces a string
		userAgent = p.matcher(userAgent).replaceAll("%2C"); // With a string

		return userAgent;
	}
	
	
	/**
	 * '%' is escaped first; escaping it later would turn the "%23", "%27" and "%3f" made here into
	 * "%2523" and so on.
	 */
	public static final String parseHTML(String html) 
	{
		Pattern p = Pattern.compile(PERCENT,Pattern.CASE_INSENSITIVE);  // replaces a string
		html = p.matcher(html).replaceAll("%25"); // With a string

		p = Pattern.compile(HASH,Pattern.CASE_INSENSITIVE);  // replaces a string
		html = p.matcher(html).replaceAll("%23"); // With a string

		p = Pattern.compile(QUOTE,Pattern.CASE_INSENSITIVE);  // replaces a string
		html = p.matcher(html).replaceAll("%27"); // With a string

		p = Pattern.compile(QUESTION,Pattern.CASE_INSENSITIVE);  // replaces a string
		html = p.matcher(html).replaceAll("%3f"); // With a string
		
		return html;
	}
	
	public static boolean isNullOrEmpty(String string){
		if (string == null || string.length() == 0)
			return true;
		return false;
	}
	
	
	/*
	 *  User Experiance Tracking Implementation
	 */
	/* Usage Example 
	* EventURLType( " your event type ", " your environment host " , " your mContext value " , " your Ads Map array with [ Asrid, cid, oid, creative type , siteart] " );
	* this function will return the complete tracking URL for the given interaction event.
	* utils.EventURLType(URL, envionementURL, c, AdMap);
	*/

	public String EventURLType(String interaction_event_type, String envionementURL, Context ctx, String[] AdMap) 
	{
		// Random cache-busting value, different on every call.
		String rendom = ""+getGaussian();

		// AdMap needs at least five elements: 0 asrId, 1 creativeId, 2 oasId, 3 act, 4 siteId.
		// Only the user agent is escaped; the other values go in as they are.
		String URL = "http://"+envionementURL+"/ads/event/track.gif?interactionEvent="+interaction_event_type+"&oasId="+AdMap[2]+"&creativeId="+AdMap[1]+"&siteId="+AdMap[4]+"&act="+AdMap[3]+"&puid="+getUniqueDeviceID(ctx)+"&asrId="+AdMap[0]+"&_r="+rendom+"&userAgent="+escapeUserAgent(ctx)+"&client=androidsdk&version=1.4";

		return URL;
	}




	/*
	* 	Description : Placing Ad Value into SDK FrameStyle 
	* 	Developer Note : Don't remove this piece of code which is intended to work with tag <!-- adResponse --> 
	*/
	public static String placeAdResponseValue(CharSequence sdkFrameStyle , String adResponse)
	{
		// Replaces every marker. With no marker the frame style comes back unchanged.
		Pattern patt = Pattern.compile("<!-- adResponse -->");
		Matcher m = patt.matcher(sdkFrameStyle);
		StringBuffer sb = new StringBuffer(sdkFrameStyle.length());

		while (m.find()) 
		{
			// quoteReplacement makes '$' and '\' in the ad markup literal rather than group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(adResponse));
		}

		m.appendTail(sb);
		return sb.toString();
	}
	
	// get Gaussian random number
	public static double  getGaussian()
	{
		final Random fRandom = new Random();
		final  double MEAN = 10.0;
		final  double VARIANCE = 5.0;
		// Centered on 10 and scaled by 5, so nextGaussian() of 1.0 gives 15.0 and -2.0 gives 0.0.
		// Negative values are possible.
		return MEAN + (VARIANCE *  fRandom.nextGaussian());
	}
	
	public static String getLocalIpAddress() 
	{
		String adr = null;
		try 
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					// The first non-loopback address wins and may be IPv6. Null is returned when
					// there is none or the interfaces cannot be listed.
					if (!inetAddress.isLoopbackAddress()) 
					{
						// first non-loopback address of the device
						adr = inetAddress.getHostAddress().toString();
						return adr;
					}
				}
			}
		} 
		catch (SocketException ex) 
		{

		}

		return adr;
	}

	public static String computeMD5(String m_szLongID) // this function is used to hash the pre-ID into a 32-character unique ID
	{
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(m_szLongID.getBytes(),0,m_szLongID.length());
		byte p_md5Data[] = m.digest();

		String m_szUniqueID = new String();
		for (int i=0;i<p_md5Data.length;i++) 
		{
			// Masking gives 0..255, and padding keeps two hex digits per byte, so 16 bytes always
			// give 32 characters.
			int b =  (0xFF & p_md5Data[i]);
			// if it is a single digit, make sure it have 0 in front (proper padding)
			if (b <= 0xF) m_szUniqueID+="0";
			// add number to string
			m_szUniqueID+=Integer.toHexString(b);
		}   // hex equivalent (base 16)
		m_szUniqueID = m_szUniqueID.toUpperCase();
		return m_szUniqueID;
	}


	public static String getUniqueDeviceID( Context ctx) // compute pre-ID from build information and Android ID
	{

		// Each build field adds one digit, its length mod 10; a MODEL of "Nexus One" (9 chars)
		// adds 9. The result is "35" plus 13 digits.
		String m_szDevIDShort = "35" + 
		(Build.BOARD.length()%10) + 
		(Build.BRAND.length()%10) + 
		(Build.CPU_ABI.length()%10) + 
		(Build.DEVICE.length()%10) + 
		(Build.DISPLAY.length()%10) + 
		(Build.HOST.length()%10) + 
		(Build.ID.length()%10) + 
		(Build.MANUFACTURER.length()%10) + 
		(Build.MODEL.length()%10) + 
		(Build.PRODUCT.length()%10) + 
		(Build.TAGS.length()%10) + 
		(Build.TYPE.length()%10) + 
		(Build.USER.length()%10); 

		String m_szAndroidID = Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID); 

		// The same device and Android ID always hash to the same ID.
		String m_szLongID = m_szDevIDShort + m_szAndroidID;   
		return computeMD5(m_szLongID);
	}
	
	public static boolean isOnline(Context ctx) 
	{
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online.
		return  netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public static String getNetWorkInfo(Context ctx) 
	{
		String netWorkInfo = "";
		ConnectivityManager conMan  = null;
		
		netWorkInfo = "NoNetwork";
		conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		//mobile
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // null without a mobile radio
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		//wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// Mobile is checked first, so with both mobile and wifi up the answer is "mobile".
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
		{
			netWorkInfo = "mobile";
		}
		else if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) 
		{
			netWorkInfo = "wifi";
		}
		return netWorkInfo;
	}
	/*
	 *  Description 	: Get duration string
	 * 	Developer Note  : Don't remove this piece of code which is intended to get duration string from TM part
	 */
	public static Map<String, String> getDurationString(String text)
	{
		Map<Integer, String> arrMap = new TreeMap<Integer, String>();
		Map<String, String> resultMap = new TreeMap<String, String>();
		// Delimiters are returned as tokens, so the spaces are kept. "Ends in :[TimeRemaining]
		// sec" puts the marker at index 4, giving beforeTime "Ends in " and afterTime " sec".
		StringTokenizer st = new StringTokenizer(text, " ", true);
		int index = 0, timeRemainingIndex = 0;
		StringBuilder stb = new StringBuilder();
		while (st.hasMoreTokens()) {
			String nextToken = st.nextToken();
			if(":[TimeRemaining]".equals(nextToken)){
				// The last marker wins. With no marker the index stays 0, so beforeTime is empty
				// and afterTime is everything except the first token.
				timeRemainingIndex = index;
			}
			arrMap.put(index, nextToken);
			index++;
		}
		for (int i = 0; i < timeRemainingIndex; i++) {
			stb.append(arrMap.get(i));
		}
		String beforeTime = stb.toString();
		stb = new StringBuilder();
		for (int i = timeRemainingIndex + 1; i < arrMap.size(); i++) {
			stb.append(arrMap.get(i));
		}
		String afterTime = stb.toString();
		
		resultMap.put("beforeTime", beforeTime);
		resultMap.put("afterTime", afterTime);
		resultMap.put("timeRemaining", ":[TimeRemaining]");
		
		return resultMap;

	}
	public static int getResourceID(Context ctx, String name) 
	{
		// 0 is returned when the drawable is not found.
		int id = 0;
		try 
		{
			Class<?> res = Class.forName(ctx.getPackageName() + ".R$drawable");
			Field field = res.getField(name);
			id = field.getInt(null);
		} catch (Exception e) {
			Log.e("Miveto Resource:", "Failure to load resource:" + name, e);
		} 

		return id;
	}
	public static float getScale(int displayWidth, int displayHeight) {
		int baselineH = 320;
		int baselineW = 480;
		float scalevalue;
		// Landscape-style widths over 480 scale by height: 800x480 gives 480/320 = 1.5, and
		// 320x240 gives 320/480 = 0.667.
		if (displayWidth > baselineW) {
			scalevalue = ((float)displayHeight / baselineH);
		}
		else{
			scalevalue = ((float)displayWidth / baselineW);
		}
		return scalevalue;
	}	
}
