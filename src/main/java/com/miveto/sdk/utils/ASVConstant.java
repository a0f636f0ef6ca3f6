/*
 * Shared constants for the SDK; classes such as ASVAdManager, ASVConnectionUtils and
 * ASVAdStatusListener implement this interface so they can use the names without a prefix.
 */
package com.miveto.sdk.utils;

/**
 * Constants for the Mobile Ads Android SDK
 *
 */
public interface ASVConstant {
	//URL Parameters
	public static final String HTTP=						"http://";
	/**
	 * Hosts are stored without a scheme; ASVAdManager adds HTTP in front and "/ads/mobile/" after,
	 * and uses PRODURL when the request has no "env" value.
	 */
	public static final String DEVURL=						"api-dev.sampleads.example:8090";
	public static final String QAURL =						"activityqa.sampleads.example";
	public static final String STGURL =						"activitystg.sampleads.example";
	public static final String PRODURL =       				 "activity.sampleads.example";
	
	//SDK versioning
	public static final String VERSION=						"1.4";
	/**
	 * Sent as the client parameter of the ad request, next to VERSION as the version parameter.
	 */
	public static final String CLIENT=						"androidsdk";
	
	//UI (User Interface)
	public static final String DURATIONTEXT =               "Social Activity Ads by SampleAds :";
	public static final int FSVIDEODURATIONTEXTSIZE =       18;
	public static final int SSVIDEODURATIONTEXTSIZE =       12;
	/**
	 * An ARGB colour: alpha 0x70 is 112 of 255, about 44% opaque black.
	 */
	public static final String DURATIONTEXTBG =             "#70000000";
	public static final String LOADINGVIDEOTEXT =           "Loading Video ...";
	public static final String IMAGES_URL=							"http://internal.sampleads.example/sdk/may/";
	/**
	 * Built by concatenation, so IMAGES_URL must keep its trailing slash.
	 */
	public static final String SKIPDISABLED =					IMAGES_URL + "skipdisabled.png";	
	public static final String SKIPENABLED =					IMAGES_URL + "skipenabled.png";
	public static final String LEARNMORE =						IMAGES_URL + "learnmore.png"; 
	public static final String MAX =							IMAGES_URL + "max.png"; 
	//application specific request variables
	public static final String EXTENSION=					".mob?";
	
	//Result codes return to AdListener
	public static final String resultCodeOPENED=			"Ads Opened";
	public static final String resultCodeCLOSED=			"Ads Closed";
	
	/**
	 * These messages are the strings the listener receives; ASVAdManager sends NOTONLINE when the
	 * device is offline or the request JSON is null.
	 */
	public static final String resultCodeNOTONLINE=			"Your device is not online.";
	public static final String resultCodeSERVERNOTREACHABLE="Something is wrong with the server";
	public static final String resultCodeSERVERTIMEOUT=     "Oops! Server Timeout";
	public static final String resultCodeWORKING=           "Working to get Ads.";
	public static final String resultCodeNOADs=     		"Sorry! No Ads";
	
	/**
	 * Event-type codes kept as strings; NOAD is passed to EventURLType when the server reports no
	 * ad.
	 */
	public static final String VIDEO_START=                	"17";
	public static final String VIDEO_QUARTILE_1=			"18";
	public static final String VIDEO_MIDPOINT =				"19";
	public static final String VIDEO_QUARTILE_3=			"20";
	public static final String VIDEO_COMPLETE=				"21";
	
	public static final String OPENAD=						"6";
	public static final String CLICKEDAD=					"7";
	public static final String CLOSEAD=						"14";
	public static final String NOAD=						"2";
	 
	/**
	 * Compared with the response's adFormat to choose the video or web view activity; any other
	 * value starts no activity.
	 */
	public static final String VIDEO = "video";
	public static final String DISPLAY = "display";
	
	public static final String DEFAULT_VIDEO_POSTER = IMAGES_URL + "default_video_poster.png";
	
	/**
	 * Passed to HttpURLConnection.setRequestMethod.
	 */
	public static final String GET = "GET";
	public static final String SPACE = " ";
	public static final String QUOTE = "'";
	 
	//separators and patterns
	public static final String SLASH = "/";
	/**
	 * Regex-escaped form of a question mark, for use with split or replaceAll, unlike the plain
	 * "?" in EXTENSION.
	 */
	public static final String QUESTION = "\\?";
	public static final String COMMA = ",";
	/**
	 * Appended after each line of an HTTP response body.
	 */
	public static final String NEWLINECHAR = "\n";
	public static final String SEMICOLON = ";";
	public static final String HASH = "#";
	public static final String PERCENT = "%";
	
}
